/*
 * Robolectric tests of the settings screens opened from the browser's menu, checking that each
 * change reaches the running BrowserActivity or BrowserSettings. Before every test a browser is
 * built, the menu's settings item is clicked, and the intent it starts for result is captured.
 * settings() then builds BrowserPreferencesPage from that intent. page() flushes fragment
 * transactions and returns the preference fragment shown in android.R.id.content. click() finds a
 * row on that fragment by preference key or by list index, so navigation is driven through the
 * same list rows a user taps.
 */
package com.lanredor.browser.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.service.EyeProtectService;
import com.lanredor.browser.util.PackageUtils;
import com.lanredor.browser.widget.BuilderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BrowserActivity browser;
    /**
     * Captured per test. A test may add extras to it before settings() reads it, and
     * resetToDefaultsReachesTheBrowser hands it back with receiveResult.
     */
    private Intent settingsIntent;

    /** The browser, and its settings screen as the menu's settings item opens it. */
    @Before
    public void openSettings() {
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        // A plain View carrying R.id.settings is passed to the controller's menu handler as the
        // clicked item.
        View item = new View(browser);
        item.setId(R.id.settings);
        browser.getController().onMenuItemClick(item);
        // Fails with NullPointerException if the menu click started no activity for result.
        settingsIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
    }

    private Activity settings() {
        // Every call builds a fresh page activity from the same intent; idling lets work it posts
        // during setup run.
        Activity page = Robolectric.buildActivity(BrowserPreferencesPage.class, settingsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    static BasePreferenceFragment page(Activity activity) {
        // Pending transactions are executed first, so a page pushed by the last click is the one
        // returned.
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (BasePreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the row of the preference, or of the list item at that index, on the current page. */
    static void click(Activity activity, Object row) {
        ListView list = page(activity).getPreferenceListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // row is either an Integer index or a String key. row.equals(i) autoboxes i, so a key
            // never matches an index and an index never matches a key. && binds tighter than ||,
            // so the key test runs only for Preference items.
            if (row.equals(i) || item instanceof Preference && row.equals(((Preference) item).getKey())) {
                // The row view is built fresh by the adapter rather than taken from the screen.
                // The 500 ms idle lets the click's posted work and fragment changes settle before
                // the next step.
                list.performItemClick(adapter.getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    @Test
    public void aSwitchReachesTheOpenPage() {
        // The first page is the advanced-settings list. One tap on enable_javascript turns it off
        // in both BrowserSettings and the live WebView. Eye protection is pushed two levels down,
        // so two backs return to the first page and a third finishes the activity.
        Activity activity = settings();
        assertTrue(page(activity) instanceof AdvancedSettingsPreferencesFragment);
        click(activity, "web_browsing");
        click(activity, "enable_javascript");
        assertFalse(BrowserSettings.getInstance().isEnableJavascript());
        assertFalse(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());

        click(activity, "eye_protect_settings");
        assertTrue(page(activity) instanceof EyeProtectSettingsFragment);
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(page(activity) instanceof AdvancedSettingsPreferencesFragment);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedSearchEngineServesTheNextSearch() {
        Activity activity = settings();
        click(activity, "web_browsing");
        click(activity, "search_engine");
        assertTrue(page(activity) instanceof RadioFragment);
        // Index 1 in the engine list is expected to send searches to Bing; the space in "red fox"
        // is encoded as %20.
        click(activity, 1);
        assertTrue(page(activity) instanceof WebBrowsingPreferencesFragment);
        browser.getController().loadUrlOrSearch("red fox");
        assertEquals("https://www.bing.com/search?q=red%20fox",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void clearingHistoryEmptiesIt() {
        ContentValues row = new ContentValues();
        // The raw column names "url", "title" and "date" are written, not BrowserContract
        // constants.
        row.put("url", "https://example.org/");
        row.put("title", "Example");
        row.put("date", 1L);
        browser.getContentResolver().insert(BrowserContract.History.CONTENT_URI, row);
        Activity activity = settings();
        click(activity, "privacy_security");
        click(activity, "clear_data");
        ListView list = page(activity).getPreferenceListView();
        // The clear button is reached in the view the adapter builds for row 3, not the one on
        // screen. Its click must have emptied history by the time the query runs.
        list.getAdapter().getView(3, null, list).findViewById(R.id.clear_text).performClick();
        try (Cursor c = browser.getContentResolver().query(BrowserContract.History.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void resetToDefaultsReachesTheBrowser() {
        // JavaScript is turned off before the screen opens, so the reset has a change to undo.
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("enable_javascript", false).commit();
        Activity activity = settings();
        click(activity, "reset_default_preferences");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Robolectric does not pass results between separately built activities, so the page's
        // result is handed to the browser with receiveResult, which must re-apply the defaults to
        // the WebView.
        shadowOf(browser).receiveResult(settingsIntent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        assertTrue(BrowserSettings.getInstance().isEnableJavascript());
        assertTrue(browser.getController().getCurrentWebView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void eyeProtectionShowsTheTintedOverlay() {
        EyeProtectService service = Robolectric.setupService(EyeProtectService.class);
        // The service's binder is registered for its intent, so a bindService by the settings code
        // connects to this very instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(browser, EyeProtectService.class), new ComponentName(browser, EyeProtectService.class),
                service.onBind(null));
        Activity activity = settings();
        click(activity, "web_browsing");
        click(activity, "eye_protect_settings");
        click(activity, "eye_protect");
        WindowManager windows = (WindowManager) service.getSystemService(Activity.WINDOW_SERVICE);
        View overlay = null;
        // The last view of TYPE_APPLICATION_OVERLAY in the service's window manager is taken as
        // the overlay; the test fails with NullPointerException if there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlay = view;
            }
        }
        int level30 = ((ColorDrawable) overlay.getBackground()).getColor();

        // After the dim preference changes, the same overlay's background alpha must rise above
        // its earlier value, so the service reacts to the preference without being toggled again.
        BrowserSettings.getInstance().getPreferences().edit().putInt("eye_protect_dim", 80).commit();
        ShadowLooper.idleMainLooper();
        assertTrue(((ColorDrawable) overlay.getBackground()).getAlpha() > android.graphics.Color.alpha(level30));
    }

    @Test
    public void pickersStoreTheChoiceAndShowIt() throws Exception {
        // A download folder with one subfolder under the app's files dir gives the path picker
        // something to list.
        java.io.File downloads = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "dl");
        new java.io.File(downloads, "sub").mkdirs();
        BrowserSettings.getInstance().setCustomDownloadPath(downloads.getPath());
        Activity activity = settings();
        click(activity, "web_browsing");
        click(activity, "advanced");
        click(activity, "user_agent");
        // Item 4 of the user-agent list opens an input dialog. Its text must become the WebView's
        // user agent, and the page stays on the advanced fragment.
        click(activity, 4);
        BuilderDialog dialog = (BuilderDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("MyAgent/1.0");
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("MyAgent/1.0", browser.getController().getCurrentWebView().getSettings().getUserAgentString());
        assertTrue(page(activity) instanceof AdvancedPreferencesFragment);

        click(activity, "custom_download_path");
        // Two more row taps in the folder picker must end on dl/sub, which is then both stored and
        // shown as the preference's summary.
        click(activity, 2);
        click(activity, 0);
        String chosen = new java.io.File(downloads, "sub").getPath();
        assertEquals(chosen, BrowserSettings.getInstance().getCustomDownloadPath());
        assertEquals(chosen, page(activity).findPreference("custom_download_path").getSummary());
    }

    @Test
    public void statusBarSettingHidesItInTheBrowser() {
        Activity activity = settings();
        click(activity, "tool_bar");
        click(activity, "show_status_bar");
        // Toggling show_status_bar sets FLAG_FULLSCREEN on the browser's window.
        assertTrue((browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void supportPageRatesAndHasNoAd() {
        Activity activity = settings();
        click(activity, "app_score");
        // The score row opens the market web URL for the app's package; the sponsor row only shows
        // a toast.
        page(activity).getView().findViewById(R.id.score_container).performClick();
        assertEquals(PackageUtils.getMarketWebUrl(activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getDataString());
        page(activity).getView().findViewById(R.id.sponsor_container).performClick();
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsOpenDebug() {
        Activity activity = settings();
        click(activity, "app_name");
        View about = page(activity).getView();
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("Version"));
        for (int i = 0; i < 5; i++) {
            // Five taps on the about icon push DebugFragment.
            about.findViewById(R.id.icon).performClick();
        }
        assertTrue(page(activity) instanceof DebugFragment);

        // a proxy in the hint's form, host and port, reaches the web views; Delete takes it off
        click(activity, "network_proxy");
        BuilderDialog dialog = (BuilderDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("10.0.0.2:8080");
        dialog.getPositiveButton().performClick();
        assertEquals("10.0.0.2:8080", BrowserSettings.getInstance().getNetworkProxy());
        // The host part of "host:port" ends up in the JVM's http.proxyHost property. The negative
        // button removes the proxy and clears that property.
        assertEquals("10.0.0.2", System.getProperty("http.proxyHost"));
        click(activity, "network_proxy");
        ((BuilderDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        assertEquals(null, System.getProperty("http.proxyHost"));
    }

    @Test
    public void wallpaperChoiceIsStored() {
        // The fragment extra makes the page open directly on the wallpaper list of two rows: index
        // 1 turns the wallpaper on and index 0 turns it off.
        settingsIntent.putExtra("fragment", WallpaperPreferencesFragment.class.getName());
        Activity activity = settings();
        assertEquals(2, page(activity).getPreferenceListView().getAdapter().getCount());
        click(activity, 1);
        assertTrue(BrowserSettings.getInstance().isEnableWallpaper());
        // only on or off: the home page picks the picture itself
        assertFalse(BrowserSettings.getInstance().getPreferences().contains("wallpaper"));
        click(activity, 0);
        assertFalse(BrowserSettings.getInstance().isEnableWallpaper());
    }
}
