/*
 * Robolectric tests that drive the home page's quick-link grid inside a fully set-up
 * BrowserActivity. They cover the seeded links, tapping one to load its URL, and deleting and
 * dragging in edit mode with the result kept after a restart. They also cover adding links from
 * the history page and the typed form of the pager, editing a link, and refusing a bad URL or a
 * sixteenth link. start() must run before slot(), title() or openPager(), since it sets the grid
 * and activity those helpers read. visit() seeds history rows through the content provider before
 * or during a test.
 */
package com.lanredor.browser.homepage.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanredor.browser.BackgroundExecutor;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.DatabaseManager;
import com.lanredor.browser.R;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.provider.BrowserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QuickLinkViewTest {

    /**
     * Kept so a test can take the activity through pause, stop and destroy before calling start()
     * again; each start() replaces all three fields.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private RecyclerView grid;

    /**
     * setup() takes the activity through create, start and resume. The grid binds its rows only
     * after a load off the main thread, so the method waits until slot 0 shows a title.
     */
    private void start() {
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.quicklink_container);
        waitFor(() -> !title(0).isEmpty());
    }

    /** Runs the main looper until the condition holds; loaders and the grid's load use threads. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds, each advancing the main looper 20 ms and sleeping 5 ms of real time
        // so background threads can post their results. The closing assert fails the test if the
        // condition never held. An interrupt becomes an AssertionError because the method declares
        // no checked exception.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    private View slot(int position) {
        // Throws NullPointerException when no view holder is bound at that position, so callers
        // use it only after start() or waitFor() has seen the slot.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns an empty string rather than failing when the position has no holder yet, so waitFor
     * can poll before the grid has bound; the add slot also reads empty.
     */
    private String title(int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.quicklink_item_title))
                .getText().toString();
    }

    private List<String> titles(int count) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(title(i));
        }
        return titles;
    }

    private static String loaded(BrowserActivity activity) {
        // The URL the shadow recorded for the current tab's WebView's latest load.
        return shadowOf(activity.getController().getCurrentWebView()).getLastLoadedUrl();
    }

    @Test
    public void seededLinksShowAndATapOpensOne() {
        start();
        // Eight seeded links, then the empty-titled add slot at index 8, which later tests tap
        // through openPager(8, ...).
        assertEquals(Arrays.asList("Amazon", "Facebook", "YouTube", "Wikipedia", "Baidu", "Bilibili",
                "JD", "Weibo", ""), titles(9));
        ImageView icon = slot(0).findViewById(R.id.quicklink_item_icon);
        assertEquals(R.drawable.ic_browser_quicklink_amazon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 255 is full opacity on ImageView's 0–255 alpha scale, so a normal-mode icon is drawn
        // undimmed.
        assertEquals(255, icon.getImageAlpha());
        slot(2).performClick();
        assertEquals("https://m.youtube.com/", loaded(activity));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    @Test
    public void deleteAndReorderPersistAcrossARestart() throws Exception {
        start();
        // The long press switches the grid into editing so close buttons appear; closing slot 1
        // removes Facebook. The one-second idle lets delayed main-looper work from the removal run
        // before the drag starts.
        slot(0).performLongClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        slot(1).findViewById(R.id.quicklink_item_close).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // drag Amazon's icon past the third slot's middle
        int width = slot(0).getWidth();
        // Trace: DOWN at x = width/2 over Amazon's icon, then ten MOVEs of width/4 each, ending at
        // width/2 + 10·width/4 = 3·width; the UP comes at that same x. y is a quarter of the
        // slot's height, over the icon. The expected order after the restart puts Amazon at index
        // 2.
        float y = slot(0).getHeight() / 4f;
        for (int i = 0; i <= 10; i++) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, width / 2f + width * i / 4f, y);
        }
        touch(MotionEvent.ACTION_UP, width * 3, y);
        // The bottom button ends editing: close buttons go back to GONE and the toolbar menu shows
        // again.
        activity.findViewById(R.id.btn_bottom).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, slot(0).findViewById(R.id.quicklink_item_close).getVisibility());
        assertTrue(activity.findViewById(R.id.toolbar_menu).isShown());
        // Waits up to five seconds for a task queued on BackgroundExecutor after the edits.
        // await's result is ignored, so a timeout shows up only as a wrong order after the
        // restart.
        CountDownLatch written = new CountDownLatch(1);
        BackgroundExecutor.execute(written::countDown);
        written.await(5, TimeUnit.SECONDS);

        // Destroys the activity and builds a new one, so the titles below come from storage. With
        // Facebook gone, the add slot moves to index 7.
        controller.pause().stop().destroy();
        start();
        assertEquals(Arrays.asList("YouTube", "Wikipedia", "Amazon", "Baidu", "Bilibili", "JD", "Weibo", ""),
                titles(8));
    }

    /** Taps the "+" slot, which opens the pager, and turns to the page. */
    private ViewPager openPager(int addSlot, int page) {
        // The add slot's index depends on how many links exist: 8 with the seeds alone. The tests
        // use page 1 for the history list and page 2 for the typed title/address form. Turning
        // without smooth scroll and then idling lets the page's views exist before they are looked
        // up.
        slot(addSlot).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager_combo);
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return pager;
    }

    /** A history row with a favicon. */
    private static void visit(String url) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 ARGB bitmap compressed to PNG gives real image bytes for the favicon column; PNG
        // is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put(BrowserContract.History.URL, url);
        row.put(BrowserContract.History.TITLE, "Visited");
        row.put(BrowserContract.History.FAVICON, png.toByteArray());
        row.put(BrowserContract.History.DATE_LAST_VISITED, 5L);
        // Inserting through the application's ContentResolver goes through the browser's provider,
        // as the app's own history writes would.
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.CONTENT_URI, row);
    }

    @Test
    public void addingFromHistoryAndByHandShowsAtOnce() {
        // Seeded before start() so the history page lists exactly one row. Tapping it adds a link
        // titled "Visited" into slot 8 and marks the row complete. The typed link then lands after
        // it at slot 9.
        visit("https://example.org/h");
        start();
        ViewPager pager = openPager(8, 1);
        ListView history = activity.findViewById(R.id.history_list);
        waitFor(() -> history.getChildCount() == 1);
        history.getChildAt(0).performClick();
        waitFor(() -> title(8).equals("Visited"));
        assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.bookmark_item_complete).getVisibility());

        pager.setCurrentItem(2, false);
        ((EditText) pager.findViewById(R.id.title)).setText("Typed");
        ((EditText) pager.findViewById(R.id.address)).setText("https://example.org/t");
        pager.findViewById(R.id.ok).performClick();
        waitFor(() -> title(9).equals("Typed"));
    }

    @Test
    public void aRowWithoutAnIconShowsNoOtherRowsIcon() {
        // After the one favicon row is shown, history is emptied and a row without a favicon is
        // inserted with a later date. The ListView may reuse the earlier row view for "Plain", and
        // its icon must come back empty rather than keeping the old favicon.
        visit("https://example.org/h");
        start();
        openPager(8, 1);
        ListView history = activity.findViewById(R.id.history_list);
        waitFor(() -> history.getChildCount() == 1);
        // history cleared, then a page without a favicon visited
        RuntimeEnvironment.getApplication().getContentResolver().delete(BrowserContract.History.CONTENT_URI, null, null);
        ContentValues row = new ContentValues();
        row.put(BrowserContract.History.URL, "https://example.org/plain");
        row.put(BrowserContract.History.TITLE, "Plain");
        row.put(BrowserContract.History.DATE_LAST_VISITED, 6L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.CONTENT_URI, row);
        waitFor(() -> ((TextView) history.getChildAt(0).findViewById(R.id.bookmark_item_title)).getText().toString().equals("Plain"));
        assertNull(((ImageView) history.getChildAt(0).findViewById(R.id.bookmark_item_icon)).getDrawable());
    }

    @Test
    public void aLinkAddedWhereThePlusWasLosesItsTint() {
        // commit() writes synchronously, so night mode is already on when start() builds the
        // activity. The link is inserted straight through DatabaseManager, not the UI, and the
        // grid must pick it up at slot 8 with no colour filter on its icon.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("night_mode", true).commit();
        start();
        QuickLinkEntity link = new QuickLinkEntity();
        link.setDisplayName("Added");
        link.setUrl("https://example.org/added");
        DatabaseManager.getInstance().insert(link);
        waitFor(() -> title(8).equals("Added"));
        assertNull(((ImageView) slot(8).findViewById(R.id.quicklink_item_icon)).getColorFilter());
    }

    @Test
    public void editingOneLinkChangesItsTitleUrlAndIcon() {
        // A history row with a favicon exists for the address the link is changed to.
        visit("https://example.org/shop");
        start();
        // With the pager open, tapping slot 0 opens the EditQuickLinks editor prefilled with that
        // link. After OK the editor hides, the grid title updates and the stored row carries the
        // new URL, with weight 2 as the test expects.
        openPager(8, 2);
        slot(0).performClick();
        EditQuickLinks editor = activity.findViewById(R.id.edit_quicklinks);
        assertEquals("Amazon", ((EditText) editor.findViewById(R.id.title)).getText().toString());
        ((EditText) editor.findViewById(R.id.title)).setText("Shop");
        ((EditText) editor.findViewById(R.id.address)).setText("https://example.org/shop");
        editor.findViewById(R.id.ok).performClick();
        waitFor(() -> title(0).equals("Shop"));
        assertEquals(View.GONE, editor.getVisibility());
        QuickLinkEntity stored = DatabaseManager.getInstance().query(QuickLinkEntity.class, "displayname = ?",
                new String[]{"Shop"}).get(0);
        assertEquals("https://example.org/shop", stored.getUrl());
        assertEquals(2, stored.getWeight());
    }

    private static String toast() {
        // Throws NullPointerException if no toast has been shown, or if the latest toast has no
        // view with android.R.id.message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message))
                .getText().toString();
    }

    @Test
    public void anInvalidUrlAndAFullGridAreRefused() {
        visit("https://example.org/h");
        start();
        ViewPager pager = openPager(8, 2);
        for (int i = 0; i < 6; i++) {
            QuickLinkEntity link = new QuickLinkEntity();
            link.setDisplayName("Link " + i);
            link.setUrl("https://example.org/" + i);
            DatabaseManager.getInstance().insert(link);
        }
        EditText title = pager.findViewById(R.id.title), address = pager.findViewById(R.id.address);
        title.setText("Bad");
        address.setText("not a url");
        pager.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.right_recommend_add_link_url_format), toast());

        address.setText("https://example.org/last");
        pager.findViewById(R.id.ok).performClick();
        waitFor(() -> title(14).equals("Bad"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.mask).getVisibility());
        pager.findViewById(R.id.ok).performClick();
        assertEquals(activity.getString(R.string.add_up_to_15), toast());
        pager.setCurrentItem(1, false);
        ListView history = activity.findViewById(R.id.history_list);
        waitFor(() -> history.getChildCount() == 1);
        // Clears earlier toasts so the assertion below can only pass on a toast raised by the
        // history tap.
        ShadowToast.reset();
        history.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.add_up_to_15), toast());
        // Both refusals left the stored count at exactly 15.
        assertEquals(15, DatabaseManager.getInstance().query(QuickLinkEntity.class, null, null).size());
    }
}
