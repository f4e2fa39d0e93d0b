/*
 * Robolectric tests of the browser's controls: the tab menu and its tab limit, search entry points
 * including paste and voice, the page menu's actions and share sheet, the download animation,
 * edge-swipe quick controls, the first-run gesture tutorial and the search notification's entry
 * points. `openMenu` and `clickMenuItem` drive a toolbar popup, `startAt` opens a page, and
 * `BookmarksTest` reuses all three. `ShadowStoppedWebView` is installed only for the tab test,
 * where it counts stopped loads.
 */
package com.lanredor.browser;

import static com.lanredor.browser.BrowserActivityTest.loaded;
import static com.lanredor.browser.BrowserActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanredor.browser.menu.PopupMenu;
import com.lanredor.browser.preferences.BrowserPreferencesPage;
import com.lanredor.browser.util.PreferencesUtil;
import com.lanredor.browser.view.FindOnPageDialog;
import com.lanredor.browser.view.LeadPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowsingControlsTest {

    /** Counts the page loads stopped, which the test host's web view does not record. */
    @Implements(WebView.class)
    public static class ShadowStoppedWebView extends ShadowWebView {
        /**
         * How many times `stopLoading` was called on this web view's shadow.
         */
        int stops;

        @Implementation
        protected void stopLoading() {
            // Replaces the real method, so a stop only increments the count.
            stops++;
        }
    }

    static BrowserActivity startAt(String url) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the menu from the toolbar button and returns it. */
    static View openMenu(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The toolbar button shows a popup, and the shadow application records the most recent
        // one. The assertion confirms the click actually opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    static void clickMenuItem(Activity activity, int button, int item) {
        View menu = openMenu(activity, button);
        // The item must be visible before the click, because `performClick` would also fire on a
        // hidden view. The idle afterwards runs the work the click posts.
        assertEquals(View.VISIBLE, menu.findViewById(item).getVisibility());
        menu.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ShadowStoppedWebView.class)
    public void tabsOpenCountSwitchAndClose() {
        BrowserActivity activity = startAt("https://example.org/a");
        BookmarkTab controller = activity.getController();
        TextView count = activity.findViewById(R.id.toolbar_tabs);
        Tab first = controller.getCurrentTab();
        // a page still loading goes on loading when its tab is switched back to
        shadowOf(first.getWebView()).getWebViewClient().onPageStarted(first.getWebView(), "https://example.org/a", null);
        ShadowStoppedWebView page = Shadow.extract(first.getWebView());
        int stops = page.stops;

        // A new incognito tab raises the count to 2 and shows the home page.
        clickMenuItem(activity, R.id.toolbar_tabs, R.id.new_incognito_tab);
        assertEquals("2", count.getText().toString());
        assertTrue(controller.getCurrentTab().isIncognito());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homepage_container).getVisibility());

        // Closing it returns to the first tab and its web view. The stop count is unchanged, so
        // switching back did not stop the load in progress.
        clickMenuItem(activity, R.id.toolbar_tabs, R.id.close_tab);
        assertEquals("1", count.getText().toString());
        assertEquals(first, controller.getCurrentTab());
        assertEquals(View.GONE, activity.findViewById(R.id.homepage_container).getVisibility());
        assertTrue(first.getWebView().isShown());
        assertEquals(stops, page.stops);

        // One tab is already open, so 1 + (MAX_TABS − 1) new tabs brings the total to MAX_TABS.
        for (int i = 1; i < TabManager.MAX_TABS; i++) {
            clickMenuItem(activity, R.id.toolbar_tabs, R.id.new_tab);
        }
        assertEquals(String.valueOf(TabManager.MAX_TABS), count.getText().toString());
        // One tab beyond the limit is refused: the count stays the same and a toast shows the
        // max-tabs warning.
        clickMenuItem(activity, R.id.toolbar_tabs, R.id.new_tab);
        assertEquals(String.valueOf(TabManager.MAX_TABS), count.getText().toString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.max_tabs_warning), toast.getText().toString());

        // closing the last tab leaves a fresh home tab
        while (controller.getTabs().size() > 1) {
            // Closes tabs directly until one remains. Closing that last one from the menu leaves a
            // new home tab rather than the first tab.
            controller.closeTab(controller.getCurrentTab());
        }
        clickMenuItem(activity, R.id.toolbar_tabs, R.id.close_tab);
        assertEquals("1", count.getText().toString());
        assertTrue(controller.getCurrentTab().isHomepage());
        assertFalse(controller.getCurrentTab() == first);
    }

    @Test
    public void searchMenuPastesSearchesAndListens() {
        BrowserActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // With an empty clipboard the paste item is hidden. Once a clip is set, it searches the
        // clipped text.
        assertEquals(View.GONE, openMenu(activity, R.id.toolbar_menu).findViewById(R.id.paste_search).getVisibility());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "red fox"));
        clickMenuItem(activity, R.id.toolbar_menu, R.id.paste_search);
        assertEquals("https://www.google.com/search?q=red%20fox", loaded(activity));

        // From the home page, the search item opens `SearchBoxActivity` for a result.
        activity.getController().openHomePage();
        clickMenuItem(activity, R.id.toolbar_menu, R.id.search);
        assertEquals("com.lanredor.browser.SearchBoxActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Incognito search switches to an incognito tab and passes `incognito=true` to the search
        // page.
        clickMenuItem(activity, R.id.toolbar_menu, R.id.incognito_search);
        assertTrue(activity.getController().getCurrentTab().isIncognito());
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("incognito", false));

        // no recognizer installed: nothing starts
        clickMenuItem(activity, R.id.toolbar_menu, R.id.voice);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Registers a fake recognizer with a filter for the speech action. The default category is
        // added because implicit activity starts resolve only to filters that carry it.
        ComponentName recognizer = new ComponentName("com.example.speech", "Recognizer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(recognizer);
        IntentFilter speech = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(recognizer, speech);
        clickMenuItem(activity, R.id.toolbar_menu, R.id.voice);
        Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Two candidates come back, and only the first is searched.
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("blue whale", "blue wale"))));
        assertEquals("https://www.google.com/search?q=blue%20whale", loaded(activity));
    }

    @Test
    public void pageMenuActsOnThePage() throws Exception {
        BrowserActivity activity = startAt("https://example.org/a");
        BookmarkTab controller = activity.getController();

        clickMenuItem(activity, R.id.toolbar_menu, R.id.refresh);
        assertEquals(1, shadowOf(controller.getCurrentWebView()).getReloadInvocations());

        // one menu shown while the page loads, then again once it has loaded
        WebView page = controller.getCurrentWebView();
        // The menu is built directly so it can be shown once while the page loads and again after
        // it finishes. In the finished state, refresh and save are enabled.
        PopupMenu menu = new PopupMenu(activity, controller, PopupMenu.TYPE_PAGE);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.org/a", null);
        menu.showAsDropDown(activity.findViewById(R.id.toolbar_menu));
        menu.dismiss();
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.org/a");
        menu.showAsDropDown(activity.findViewById(R.id.toolbar_menu));
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(items.findViewById(R.id.refresh).isEnabled());
        assertTrue(items.findViewById(R.id.save_page).isEnabled());
        menu.dismiss();

        clickMenuItem(activity, R.id.toolbar_menu, R.id.find_on_page);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FindOnPageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Request-desktop toggles: the first click gives the X11 desktop agent, and the second
        // restores the mobile one.
        clickMenuItem(activity, R.id.toolbar_menu, R.id.request_desktop);
        assertTrue(controller.getCurrentWebView().getSettings().getUserAgentString().startsWith("Mozilla/5.0 (X11"));
        clickMenuItem(activity, R.id.toolbar_menu, R.id.request_desktop);
        assertTrue(controller.getCurrentWebView().getSettings().getUserAgentString().contains("Mobile Safari"));

        // After night mode is switched on, reopening the menu shows the day-mode label.
        clickMenuItem(activity, R.id.toolbar_menu, R.id.night_mode);
        assertTrue(BrowserSettings.getInstance().isNightMode());
        TextView label = openMenu(activity, R.id.toolbar_menu).findViewById(R.id.night_mode_desc);
        assertEquals(activity.getString(R.string.popup_menu_day_mode), label.getText().toString());

        // the share sheet lists the known apps that are installed, then copy and more
        ComponentName whatsapp = new ComponentName("com.whatsapp", "Share");
        // A fake share target with a `SEND` filter for plain text. The grid lists it first,
        // followed by copy and more.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, send);
        clickMenuItem(activity, R.id.toolbar_menu, R.id.share_page);
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.GridView grid = share.findViewById(R.id.share_app_grid);
        String[] titles = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.share_app_title_view))
                    .getText().toString();
        }
        assertEquals(Arrays.asList("WhatsApp", "Copy link", "More"), Arrays.asList(titles));
        // Position 1 is the copy entry. Clicking its parent view puts the current page's URL on
        // the clipboard.
        View copy = grid.getAdapter().getView(1, null, grid);
        copy.findViewById(R.id.share_item_parent).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clickMenuItem(activity, R.id.toolbar_menu, R.id.quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartedDownloadFliesToTheMenu() {
        BrowserActivity activity = startAt("https://example.org/a");
        // Starting a download shows the flying file icon, which is gone after 1600 ms of looper
        // time.
        activity.getController().onDownloadStarted();
        View file = activity.findViewById(R.id.download_file);
        assertEquals(View.VISIBLE, file.getVisibility());
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, file.getVisibility());
    }

    /** Puts a finger at the screen's left edge, slides it up or down and lifts it over the quick control at index. */
    private static void pickQuickControl(BrowserActivity activity, int index) {
        View screen = activity.findViewById(R.id.custom_screen);
        int item = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x = 2, y = 200, at the screen's left edge.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 200, 0));
        // the menu is centred on the finger
        float y = 200 - 7 * item / 2 + index * item + item / 2;
        for (int i = 1; i <= 5; i++) {
            // Five moves, 16 ms apart, step evenly from 200 to y before the finger lifts at 100
            // ms.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, 2, 200 + (y - 200) * i / 5, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 2, y, 0));
    }

    /** Drags the slider of the popup shown, then closes it before its own idle timer does. */
    private static void slide(int progress) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar slider = popup.getContentView().findViewById(R.id.seekbar);
        // Calls `ProgressBar`'s private setter with fromUser true and no animation, so the change
        // listener reacts as it would to a drag.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, slider, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, progress),
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        popup.dismiss();
    }

    @Test
    public void quickControlsRunFromTheScreenEdge() {
        BrowserActivity activity = startAt("https://example.org/a");
        WebView page = activity.getController().getCurrentWebView();
        // Two history entries let the web view go back, which the control at index 0 triggers.
        shadowOf(page).pushEntryToHistory("https://example.org/a");
        shadowOf(page).pushEntryToHistory("https://example.org/b");
        // The preference is committed and the looper idled so the edge gesture is active before
        // the first pick.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_quick_controls", true).commit();
        ShadowLooper.idleMainLooper();

        pickQuickControl(activity, 0);
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // refresh, or stop while the page loads
        pickQuickControl(activity, 2);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://example.org/a", null);
        // While the page loads, the same control stops instead of reloading: the reload count
        // stays at 1 and the stopping toast appears.
        pickQuickControl(activity, 2);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.stopping), toast.getText().toString());

        // brightness: the slider above the toolbar sets the window's and keeps it
        pickQuickControl(activity, 5);
        // A progress of 30 sets the window brightness and the stored brightness to 0.3.
        slide(30);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.3f, BrowserSettings.getInstance().getBrightness(), 0.001f);

        // minimum font size: the page's settings follow
        pickQuickControl(activity, 6);
        // A slider progress of 8 gives the minimum font size that `toFontSize(14)` produces.
        slide(8);
        assertEquals(BrowserSettings.toFontSize(14), page.getSettings().getMinimumFontSize());

        // off again: the edge belongs to the page
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("enable_quick_controls", false).commit();
        // With quick controls off, the same gesture no longer triggers back, so the count stays at
        // 1.
        pickQuickControl(activity, 0);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void theGestureTutorialShowsOnceOnTheFirstPage() {
        // The tutorial flag is set before the activity starts. The tutorial is then the last child
        // of the screen.
        PreferencesUtil.putPreference(PreferencesUtil.KEY_SHOW_EDUCATION_PAGE, true);
        BrowserActivity activity = startAt("https://example.org/a");
        ViewGroup screen = activity.findViewById(R.id.custom_screen);
        LeadPageView tutorial = (LeadPageView) screen.getChildAt(screen.getChildCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While the tutorial shows, Back neither finishes the activity nor leaves the page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(activity.getController().getCurrentTab().isHomepage());
        // home, back and forward, each a tap, then it closes
        for (int step = 0; step < 3; step++) {
            // Each tap is followed by a 2-second idle for its step to play out. After three taps
            // the tutorial removes itself.
            tutorial.performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertNull(tutorial.getParent());

        // A second activity shows no tutorial, so the first run cleared the flag.
        BrowserActivity again = startAt("https://example.org/b");
        ViewGroup next = again.findViewById(R.id.custom_screen);
        assertFalse(next.getChildAt(next.getChildCount() - 1) instanceof LeadPageView);
    }

    @Test
    public void theSearchNotificationOpensTheSearchPageAndSettings() {
        // Posts one ongoing search notification.
        BrowserSettings.getInstance().showSearchNotification();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(notifications.getActiveNotifications()[0].isOngoing());

        // The advanced-preferences extra makes the activity start the settings page with no
        // fragment extra.
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("blink.action.OPEN_ADVANCED_PREFERENCES", true)).setup();
        Intent settings = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(BrowserPreferencesPage.class.getName(), settings.getComponent().getClassName());
        assertNull(settings.getStringExtra("fragment")); // the settings root

        // `newIntent` with the URL-search extra opens `SearchBoxActivity` for a result from the
        // running activity.
        browser.newIntent(new Intent().putExtra("blink.action.OPEN_URL_SEARCH", true));
        assertEquals("com.lanredor.browser.SearchBoxActivity",
                shadowOf(browser.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
