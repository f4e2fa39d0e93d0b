/*
 * Robolectric tests of browsing history, bookmarks added from the page menu, the launcher shortcut
 * picker and saved pages. `start` launches an activity from an intent captured from another
 * activity, `bookmarkList` waits for the asynchronous loader to fill a list, `history` queries the
 * provider for one URL, and `load` simulates a finished page load. Menu clicks go through
 * `clickMenuItem` and `startAt` from `BrowsingControlsTest`. The tests share the application's
 * content resolver and singletons such as `BrowserSettings` and `DatabaseManager`, so rows one
 * step writes are what the next step reads.
 */
package com.lanredor.browser;

import static com.lanredor.browser.BrowsingControlsTest.clickMenuItem;
import static com.lanredor.browser.BrowsingControlsTest.startAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.homepage.HomeProvider;
import com.lanredor.browser.menu.PopupMenu;
import com.lanredor.browser.provider.BrowserContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * The application's resolver, through which the tests insert rows into the browser's provider
     * and query them back.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static PopupWindow popup() {
        // The popup window shown most recently, as recorded by the shadow application. It is
        // meaningful only right after a popup is shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Sets the component on the given intent, changing that intent, so that an intent captured
        // from `startActivityForResult` can launch the target class. `setup` takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
    }

    /** The bookmarks loader works off the main thread: waits until the list shows the rows. */
    private static ListView bookmarkList(Activity activity, int rows) throws InterruptedException {
        ListView list = activity.findViewById(R.id.bookmark_list);
        // Polls up to 300 times with a 10 ms sleep, about three seconds in all, and idles the main
        // looper on each pass so the loader's posted results reach the list. It stops as soon as
        // the count matches. If the count never matches, the assertion below fails.
        for (int i = 0; i < 300 && list.getCount() != rows; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(rows, list.getCount());
        return list;
    }

    private Cursor history(String url) {
        // Returns the rows whose URL equals the given one exactly. The caller must close the
        // cursor, and the tests read columns 1 and 5 of the projection.
        return resolver.query(BrowserContract.History.CONTENT_URI, QueryProjections.History.PROJECTION,
                "url = ?", new String[]{url}, null);
    }

    /** Loads the page in the current tab, whose web view reports it started and finished. */
    private static void load(BookmarkTab controller, String url) {
        // This is called before `loadUrl` so that the load itself runs the client's page-started
        // and page-finished callbacks, which is what records history.
        shadowOf(controller.getCurrentWebView()).performSuccessfulPageLoadClientCallbacks();
        controller.loadUrl(url);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void finishedPagesAreRecordedOutsideIncognitoAndCleared() {
        BookmarkTab controller = Robolectric.buildActivity(BrowserActivity.class).setup().get().getController();
        // Loading the same URL twice gives a single history row whose column 5 holds 2 and whose
        // column 1 holds a positive value.
        load(controller, "https://example.org/a");
        load(controller, "https://example.org/a");
        try (Cursor c = history("https://example.org/a")) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(5));
            assertTrue(c.getLong(1) > 0);
        }

        // The tab opened with `true` is the incognito case: the page loaded there leaves no
        // history row.
        controller.openTab(HomeProvider.HOMEPAGE_URL, true);
        load(controller, "https://example.org/private");
        try (Cursor c = history("https://example.org/private")) {
            assertEquals(0, c.getCount());
        }

        // Clearing with the history key removes the rows recorded earlier.
        BrowserSettings.getInstance().clearData("privacy_clear_history");
        try (Cursor c = history("https://example.org/a")) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void menuBookmarkShowsOnTheScreenOpensAndIsDeleted() throws Exception {
        BrowserActivity browser = startAt("https://example.org/a");
        assertFalse(browser.getController().isBookmarked());
        clickMenuItem(browser, R.id.toolbar_menu, R.id.add_bookmark);
        // The menu item only asks for the bookmarks screen to start for a result. The test
        // launches that screen itself from the captured intent.
        Intent screen = shadowOf(browser).getNextStartedActivityForResult().intent;
        BookmarkHistoryActivity bookmarks = start(BookmarkHistoryActivity.class, screen);
        // Confirming the latest dialog saves the bookmark, after which the controller reports the
        // current page as bookmarked.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(browser.getController().isBookmarked());

        ListView list = bookmarkList(bookmarks, 1);
        // Clicking the row sets the screen's result to the bookmark's URL. The browser has
        // meanwhile moved to page b, so delivering the result must load page a again in the
        // current tab.
        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(bookmarks).getResultIntent();
        assertEquals("https://example.org/a", result.getStringExtra("url"));
        browser.getController().loadUrl("https://example.org/b");
        shadowOf(browser).receiveResult(screen, Activity.RESULT_OK, result);
        assertEquals("https://example.org/a", browser.getController().getCurrentTab().getUrl());

        // a long press: add to the home page, then delete
        View row = list.getChildAt(0);
        // The long-press listener is called directly for row 0 to show the popup. Adding to the
        // home page stores exactly one `QuickLinkEntity` row for the URL.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        popup().getContentView().findViewById(R.id.popwindow_add_homepage).performClick();
        assertEquals(1, DatabaseManager.getInstance().query(QuickLinkEntity.class, "url = ?",
                new String[]{"https://example.org/a"}).size());
        // A second long press, this time choosing delete. The list drops to zero rows and the
        // controller stops reporting the page as bookmarked.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        popup().getContentView()
                .findViewById(R.id.popwindow_delete).performClick();
        bookmarkList(bookmarks, 0);
        assertFalse(browser.getController().isBookmarked());
    }

    @Test
    public void shortcutPickerReturnsABookmarkAndRefusesAFolder() throws Exception {
        // A folder row without a URL and a page row are inserted straight through the provider, so
        // the picker lists both, with the folder first.
        ContentValues folder = new ContentValues();
        folder.put("title", "Folder");
        folder.put("folder", 1);
        resolver.insert(BrowserContract.Bookmarks.CONTENT_URI, folder);
        ContentValues page = new ContentValues();
        page.put("title", "Example");
        page.put("url", "https://example.org/");
        resolver.insert(BrowserContract.Bookmarks.CONTENT_URI, page);

        ShortcutActivity picker = start(ShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        ListView list = bookmarkList(picker, 2);
        // Clicking the folder leaves the picker open. Clicking the page finishes it with a result
        // that names the shortcut and nests a view intent for the page, aimed at
        // `BrowserActivity`.
        shadowOf(list).performItemClick(0);
        assertFalse(picker.isFinishing());
        shadowOf(list).performItemClick(1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Example", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://example.org/", shortcut.getDataString());
        assertEquals(BrowserActivity.class.getName(), shortcut.getComponent().getClassName());
    }

    @Test
    public void savedPageIsListedAndOpens() throws Exception {
        // an address whose encoded form is longer than a file name may be
        String address = "https://example.org/a?q=" + "word+".repeat(36);
        BrowserActivity browser = startAt(address);
        assertFalse(browser.getController().isPageSaved());
        clickMenuItem(browser, R.id.toolbar_menu, R.id.save_page);
        // Robolectric's web view writes no archive: the engine's file stands in
        assertTrue(BookmarkTab.getSavedPage(browser, address).createNewFile());
        assertTrue(browser.getController().isPageSaved());

        clickMenuItem(browser, R.id.toolbar_menu, R.id.saved_pages);
        Intent screen = shadowOf(browser).getNextStartedActivityForResult().intent;
        BookmarkHistoryActivity pages = start(BookmarkHistoryActivity.class, screen);
        ListView list = pages.findViewById(R.id.history_list);
        assertEquals(address, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        String url = shadowOf(pages).getResultIntent().getStringExtra("url");
        assertTrue(url.startsWith("file:///") && new File(Uri.parse(url).getPath()).exists());

        // one menu shown on the saved page, then on a page not saved
        PopupMenu menu = new PopupMenu(browser, browser.getController(), PopupMenu.TYPE_PAGE);
        // The same menu instance is shown on the saved page, dismissed, and shown again after page
        // b loads. Page b has no saved file, so the save icon must then be the indicator drawable,
        // which is checked by the resource id the shadow drawable records.
        menu.showAsDropDown(browser.findViewById(R.id.toolbar_menu));
        menu.dismiss();
        browser.getController().loadUrl("https://example.org/b");
        menu.showAsDropDown(browser.findViewById(R.id.toolbar_menu));
        ImageView icon = popup().getContentView().findViewById(R.id.save_page_img);
        assertEquals(R.drawable.ic_browser_indicator, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
