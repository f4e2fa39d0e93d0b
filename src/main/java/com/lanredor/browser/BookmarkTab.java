/*
 * Holds the Activity, a TabManager and a ContentManager, and drives the UI given through setUi,
 * which must be set before start. Tabs are created by openTab and closed by closeTab, and both
 * keep TabManager's current tab and the UI in step. Page changes come back through onTabChanged,
 * which reacts only to the current tab. Menu items, intents and activity results all lead into
 * loadUrlOrSearch and loadUrl, which act on the current tab. Eye protection is a bound
 * EyeProtectService whose connection is kept here and checked again on every resume.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanredor.browser.bean.InputUrlEntity;
import com.lanredor.browser.download.DownloadManagerActivity;
import com.lanredor.browser.homepage.HomeProvider;
import com.lanredor.browser.homepage.HomepageManager;
import com.lanredor.browser.menu.DownloadFile;
import com.lanredor.browser.menu.PopupMenu;
import com.lanredor.browser.preferences.BrowserPreferencesPage;
import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.service.EyeProtectService;
import com.lanredor.browser.service.IEyeProtectService;
import com.lanredor.browser.util.IntentNavigator;
import com.lanredor.browser.video.MediaControlsPrompt;
import com.lanredor.browser.view.FindOnPageDialog;
import com.lanredor.browser.view.SharePopup;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's controller: it owns the tabs, opens pages and searches in them, and takes the
 * activity's lifecycle, intents, results and keys on to the screen (UI).
 */
public class BookmarkTab implements BrowserTab, BrowserLifecycleListener {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the bookmark
     * list, the search page and the speech recognizer apart.
     */
    public static final int REQUEST_BOOKMARK_HISTORY = 1;
    public static final int REQUEST_SEARCH = 7;
    public static final int REQUEST_VOICE_SEARCH = 4;

    private final Activity activity;
    private final TabManager tabManager = new TabManager();
    private final ContentManager contentManager = new ContentManager();
    private UI ui;
    private HomePageHelper homePageHelper;
    private FindOnPageDialog findDialog;
    /**
     * Non-null while EyeProtectService is bound. eyeProtect is set only once onServiceConnected
     * has run, and it is dropped on disconnect or after a RemoteException.
     */
    private ServiceConnection eyeProtectConnection;
    private IEyeProtectService eyeProtect;
    /**
     * The address the video prompt was last shown for, so repeated changes on the same page don't
     * show it again.
     */
    private String videoPromptUrl;

    public BookmarkTab(Activity activity) {
        this.activity = activity;
    }

    public void setUi(UI ui) {
        this.ui = ui;
    }

    public void setHomePageHelper(HomePageHelper helper) {
        homePageHelper = helper;
        // The home page manager is given the same helper.
        HomepageManager.getInstance().setHelper(helper);
    }

    public HomePageHelper getHomePageHelper() {
        return homePageHelper;
    }

    /** Opens the first tab: the page the intent names, or the home page. */
    public void start(Intent intent) {
        // The first tab starts at the home page setting, in incognito mode when the startup
        // setting asks for it. handleIntent then loads any page the intent carries into that same
        // current tab.
        openTab(BrowserSettings.getInstance().getHomepage(),
                BrowserSettings.getInstance().isEnableIncognitoStartup());
        handleIntent(intent);
    }

    /** A new tab at the given URL (or the home page), made current. */
    public Tab openTab(String url, boolean incognito) {
        Tab tab = new Tab(this, incognito);
        tabManager.addTab(tab);
        ui.attachWebView(tab, tab.getWebView());
        if (homePageHelper != null) {
            homePageHelper.attachToTab(tab);
        }
        ((BaseUi) ui).onTabCreated(tab);
        // The tab is made current before it loads, because onTabChanged drops updates from any tab
        // that isn't current.
        tabManager.setCurrentTab(tab);
        tab.loadUrl(url);
        ui.setCurrentTab(tab);
        return tab;
    }

    /** A new tab at the home page, unless the tabs are at their limit. */
    public Tab openNewTab(boolean incognito) {
        // At MAX_TABS or more, nothing opens and null is returned; the incognito search item
        // checks for that null.
        if (tabManager.getTabs().size() >= TabManager.MAX_TABS) {
            ui.showMaxTabsWarning();
            return null;
        }
        return openTab(HomeProvider.HOMEPAGE_URL, incognito);
    }

    /** Closes the tab; the tab beside it takes its place, or a new home tab when it was the last. */
    public void closeTab(Tab tab) {
        List<Tab> tabs = tabManager.getTabs();
        // The index is read before removal so the neighbor can be found afterwards.
        int index = tabs.indexOf(tab);
        ui.onCurrentTabClosed(tab);
        ui.removeJsInterface(tab);
        tabManager.removeTab(tab);
        tab.destroy();
        ((BaseUi) ui).onTabClosed(tab);
        // With no tabs left, a fresh home tab opens. Otherwise, if no tab is current, the tab now
        // at the old index becomes current, or the last tab when the closed one was last. For
        // example, closing C in A, B, C gives min(2, 1) = 1, which is B; closing A gives index 0,
        // which is now B.
        if (tabs.isEmpty()) {
            openTab(HomeProvider.HOMEPAGE_URL, false);
        } else if (tabManager.getCurrentTab() == null) {
            Tab next = tabs.get(Math.min(index, tabs.size() - 1));
            tabManager.setCurrentTab(next);
            ui.setCurrentTab(next);
        }
    }

    /** Loads the URL in the current tab. */
    public void loadUrl(String url) {
        Tab tab = getCurrentTab();
        // A current tab is expected here; onTabChanged then refreshes the screen for it.
        tab.loadUrl(url);
        onTabChanged(tab);
    }

    /** Text that names a page opens it; other text becomes the chosen engine's search URL. */
    public void loadUrlOrSearch(String text) {
        // Null, empty or blank text does nothing.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        // The home page's own address is kept as it is. Anything else goes through
        // UrlUtils.resolveUrl, and a null from it means the text is treated as a search.
        String url = HomeProvider.HOMEPAGE_URL.equals(text) ? text : UrlUtils.resolveUrl(activity, text);
        if (url == null) {
            // The search uses the trimmed text, so "  red fox " searches for "red fox".
            url = BrowserSettings.getInstance().getSearchEngine().getSearchUrl(text.trim());
        }
        loadUrl(url);
    }

    public void openHomePage() {
        loadUrl(HomeProvider.HOMEPAGE_URL);
    }

    /** The tab's page, title or loading state changed: the screen follows it. */
    void onTabChanged(Tab tab) {
        // Only the current tab drives the screen; changes in other tabs are ignored.
        if (tab != getCurrentTab()) {
            return;
        }
        contentManager.onTabChanged(tab);
        ((PhoneUi) ui).showHomeFor(tab);
        ((BaseUi) ui).onTabUpdated(tab);
        ui.onProgressChanged(tab);
        updateVideoPrompt(tab);
    }

    /** A page at a video's address offers it in the prompt bar, once for each new address. */
    private void updateVideoPrompt(Tab tab) {
        // The prompt gets the tab and a fresh download listener on every change, even when the
        // address is the same.
        MediaControlsPrompt prompt = activity.findViewById(R.id.media_controls_prompt);
        prompt.setTab(tab);
        prompt.setDownloadListener(new BrowserDownloadListener(this, tab));
        if (!tab.getUrl().equals(videoPromptUrl)) {
            videoPromptUrl = tab.getUrl();
            // Hiding before showing restarts the prompt for the new address.
            prompt.hide();
            prompt.show(videoPromptUrl);
        }
    }

    /** The floating video window needs the user's leave to draw over other apps. */
    public void requestOverlayPermission() {
        // Opens the system settings screen for this package's overlay permission; no result is
        // read back here.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    private void handleIntent(Intent intent) {
        // Checked in this order: a VIEW intent with data, a web or plain search with its query,
        // and then the boolean extras for the search box and the advanced preferences. An intent
        // that matches none of these is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
            loadUrlOrSearch(intent.getDataString());
        } else if (Intent.ACTION_WEB_SEARCH.equals(action) || Intent.ACTION_SEARCH.equals(action)) {
            loadUrlOrSearch(intent.getStringExtra(SearchManager.QUERY));
        } else if (intent.getBooleanExtra("blink.action.OPEN_URL_SEARCH", false)) {
            ui.showSearchBox("", "");
        } else if (intent.getBooleanExtra("blink.action.OPEN_ADVANCED_PREFERENCES", false)) {
            BrowserPreferencesPage.startWithFragment(activity, null);
        }
    }

    /** Handles the menu's items that belong to the browser itself. */
    public void onMenuItemClick(View item) {
        int id = item.getId();
        BrowserSettings settings = BrowserSettings.getInstance();
        if (id == R.id.refresh) {
            getCurrentWebView().reload();
        } else if (id == R.id.quit) {
            activity.finish();
        } else if (id == R.id.settings) {
            BrowserPreferencesPage.startWithFragment(activity, null);
        } else if (id == R.id.translate_webpage) {
            translateSelectionOrPage();
        } else if (id == R.id.add_bookmark || id == R.id.edit_bookmark) {
            // The bookmark screen gets the page's title and favicon under the title and favicon
            // keys, which BookmarkHistoryActivity's bookmark form reads from combo_args.
            Bundle args = new Bundle();
            args.putString("title", getCurrentTab().getTitle());
            args.putParcelable("favicon", getCurrentWebView().getFavicon());
            ui.showBookmarkHistory(UI.ComboViews.Bookmarks, args);
        } else if (id == R.id.bookmark_history) {
            ui.showBookmarkHistory(UI.ComboViews.History, null);
        } else if (id == R.id.saved_pages) {
            // The saved pages list returns its pick to onActivityResult under
            // REQUEST_BOOKMARK_HISTORY.
            IntentNavigator.openBookmarks(activity, REQUEST_BOOKMARK_HISTORY, id);
        } else if (id == R.id.save_page) {
            // The archive goes to the path getSavedPage derives from the URL, which is the same
            // file isPageSaved checks.
            getCurrentWebView().saveWebArchive(getSavedPage(activity, getCurrentTab().getUrl()).getPath());
        } else if (id == R.id.download) {
            IntentNavigator.openDownloads(activity, DownloadManagerActivity.DOWNLOAD_STATE_DEFAULT);
        } else if (id == R.id.new_tab || id == R.id.new_incognito_tab) {
            openNewTab(id == R.id.new_incognito_tab);
        } else if (id == R.id.close_tab) {
            closeTab(getCurrentTab());
        } else if (id == R.id.paste_search) {
            loadUrlOrSearch(getClipboardText());
        } else if (id == R.id.search) {
            ui.showSearchBox("", "");
        } else if (id == R.id.incognito_search) {
            // The search box opens only when the incognito tab was created, which it isn't at the
            // tab limit.
            if (openNewTab(true) != null) {
                ui.showSearchBox("", "");
            }
        } else if (id == R.id.voice) {
            // onHomePageChanged starts voice search.
            onHomePageChanged();
        } else if (id == R.id.find_on_page) {
            FindOnPageDialog dialog = getFindDialog();
            // The find dialog is kept across uses, so it is pointed at the current WebView each
            // time.
            dialog.setWebView(getCurrentWebView());
            dialog.show();
        } else if (id == R.id.night_mode) {
            settings.setNightMode(!settings.isNightMode()); // the settings listener redraws
        } else if (id == R.id.request_desktop || id == R.id.request_mobile) {
            // Toggles the user agent of the top window, then reloads it so the page is fetched
            // again with the new one.
            settings.toggleDesktopUA(getCurrentTopWebView());
            getCurrentTopWebView().reload();
        } else if (id == R.id.share_page) {
            Tab tab = getCurrentTab();
            new SharePopup(activity).showSharePopup(activity.getWindow().getDecorView(), tab.getTitle(),
                    tab.getUrl(), null);
        }
    }

    /** How far above the screen's bottom the download tip shows: over the bottom toolbar. */
    public int getPopupOffset() {
        return activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
    }

    /**
     * The menu's translate item: text selected on the page goes to the translate dialog; with
     * none, the page-language picker has the whole page translated into the language it stores.
     */
    private void translateSelectionOrPage() {
        // evaluateJavascript hands back the selection as a JSON string literal, and JSONTokener
        // turns it into plain text; a value that doesn't parse leaves selection null.
        getCurrentWebView().evaluateJavascript("window.getSelection().toString()", value -> {
            Object selection = null;
            try {
                selection = new JSONTokener(value).nextValue();
            } catch (JSONException ignored) {
            }
            if (selection instanceof String && !((String) selection).isEmpty()) {
                TranslateDialog dialog = new TranslateDialog();
                dialog.init(activity);
                // shown first, so its views exist before the translation posts its result
                dialog.show(activity.getFragmentManager(), "translate");
                dialog.setSourceText((String) selection);
            } else {
                SelectLanguageDialog dialog = new SelectLanguageDialog();
                dialog.setContext(activity);
                // The chosen language code and the encoded current URL fill the
                // translate_webpage_url string, which is loaded in the current tab.
                dialog.setTranslateListener((language, code) -> loadUrl(activity.getString(
                        R.string.translate_webpage_url, code, Uri.encode(getCurrentTab().getUrl()))));
                dialog.show(activity.getFragmentManager(), "select_language");
            }
        });
    }

    /** The page menu on a page, the search menu on the home page. */
    public void showMenu(View anchor) {
        Tab tab = getCurrentTab();
        showMenu(anchor, tab != null && tab.isHomepage() ? PopupMenu.TYPE_SEARCH : PopupMenu.TYPE_PAGE);
    }

    /** Paste and search is offered while the clipboard holds text. */
    public void showMenu(View anchor, int mode) {
        PopupMenu menu = new PopupMenu(activity, this, mode);
        menu.setClickListener(v -> {
            menu.dismiss();
            onMenuItemClick(v);
        });
        menu.showWithLineTop(anchor, mode == PopupMenu.TYPE_SEARCH && !TextUtils.isEmpty(getClipboardText()));
    }

    private String getClipboardText() {
        // Only the first clip item counts, coerced to text, and an empty clipboard gives null.
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip != null && clip.getItemCount() > 0 ? String.valueOf(clip.getItemAt(0).coerceToText(activity)) : null;
    }

    /** A download started: its icon flies to the menu, where the downloads are. */
    public void onDownloadStarted() {
        // The flying icon is added to the content view once and reused for later downloads.
        ViewGroup screen = activity.findViewById(android.R.id.content);
        DownloadFile file = screen.findViewById(R.id.download_file);
        if (file == null) {
            file = (DownloadFile) LayoutInflater.from(activity).inflate(R.layout.download_file, screen, false);
            screen.addView(file);
        }
        View menu = activity.findViewById(R.id.toolbar_menu);
        int[] location = new int[2];
        menu.getLocationOnScreen(location);
        // The target is the menu button's horizontal center at its top edge; for example, a
        // 96-pixel-wide menu at x 600 gives x 648.
        file.setTarget(new Point(location[0] + menu.getWidth() / 2, location[1]));
        file.playAnimation();
    }

    public List<Tab> getTabs() {
        return tabManager.getTabs();
    }

    public boolean isBookmarked() {
        Tab tab = getCurrentTab();
        // The home page is never reported as bookmarked. For any other page, a bookmark row with
        // exactly this URL is looked for.
        if (tab == null || tab.isHomepage()) {
            return false;
        }
        try (Cursor c = activity.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"_id"}, BrowserContract.Bookmarks.URL + " = ?", new String[]{tab.getUrl()}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /** Saved pages are web archives named after their URL. */
    public boolean isPageSaved() {
        Tab tab = getCurrentTab();
        // getSavedPage creates the parent folders as it runs, even when the page is only being
        // checked.
        return tab != null && getSavedPage(activity, tab.getUrl()).exists();
    }

    public static File getSavedPagesDir(Context context) {
        return context.getDir("saved_pages", Context.MODE_PRIVATE);
    }

    /** A long name is cut into folders of 200 characters, each under the file system's limit. */
    public static File getSavedPage(Context context, String url) {
        // Uri.encode leaves no slash in the name, so the inserted slashes are the only separators.
        // For example, a 450-character encoded URL becomes two 200-character folders and a
        // 50-character file ending in .mht, which BookmarkHistoryActivity.addSavedPages joins back
        // together.
        File page = new File(getSavedPagesDir(context), Uri.encode(url).replaceAll(".{200}", "$0/") + ".mht");
        page.getParentFile().mkdirs();
        return page;
    }

    public void setJavascriptConsoleEnabled(boolean enabled) {
        // Does nothing until setUi has run.
        if (ui != null) {
            ui.setErrorConsoleVisible(getCurrentTab(), enabled);
        }
    }

    public WebView getCurrentTopWebView() {
        Tab tab = getCurrentTab();
        return tab != null ? tab.getTopWindow() : null;
    }

    /**
     * Eye protection follows the eye_protect setting within its schedule (minutes of the day; a
     * start after the end runs over midnight): EyeProtectService's tinted overlay at the dim level.
     */
    public void updateEyeProtect() {
        BrowserSettings settings = BrowserSettings.getInstance();
        Calendar now = Calendar.getInstance();
        // Bounds are inclusive. For example, with a start of 1320 (22:00) and an end of 360
        // (06:00), the start is after the end: 23:30 gives 1410 and protection is on, while 12:00
        // gives 720 and it is off.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = settings.getEyeProtectScheduleStart();
        int end = settings.getEyeProtectScheduleEnd();
        boolean on = settings.isEyeProtect() && (start <= end
                ? minute >= start && minute <= end : minute >= start || minute <= end);
        // The service is bound only once. While it is already bound, a later on result just keeps
        // it, and the dim level is applied when the connection arrives.
        if (on && eyeProtectConnection == null) {
            eyeProtectConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    eyeProtect = IEyeProtectService.EyeProtectStub.asInterface(service);
                    // The dim setting is read at the time of connection, not when binding was
                    // asked for.
                    setEyeProtectDim(BrowserSettings.getInstance().getEyeProtectDim());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    eyeProtect = null;
                }
            };
            activity.bindService(new Intent(activity, EyeProtectService.class), eyeProtectConnection,
                    Context.BIND_AUTO_CREATE);
        } else if (!on) {
            stopEyeProtect();
        }
    }

    /** Unbinding ends the service, which removes its overlay. */
    private void stopEyeProtect() {
        // Does nothing when not bound, so both onDestroy and an off schedule can call it.
        if (eyeProtectConnection != null) {
            activity.unbindService(eyeProtectConnection);
            eyeProtectConnection = null;
            eyeProtect = null;
        }
    }

    /** The overlay shows at this level (updateLevel adds it when it is not shown yet). */
    public void setEyeProtectDim(int dim) {
        try {
            // Before the service connects there is no handle, and the level is applied by
            // onServiceConnected instead.
            if (eyeProtect != null) {
                eyeProtect.updateLevel(dim);
            }
        } catch (RemoteException e) {
            // A failed call drops the handle, and later levels are skipped until
            // onServiceConnected sets it again.
            eyeProtect = null;
        }
    }

    public void setEyeProtectSchedule(int startMinute, int endMinute) {
        updateEyeProtect();
    }

    public void updateToolbarStyle() {
        ((BaseUi) ui).refreshToolbarLayout();
    }

    // BrowserTab

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public UI getUi() {
        return ui;
    }

    @Override
    public TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public ContentManager getContentManager() {
        return contentManager;
    }

    @Override
    public Tab getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    @Override
    public WebView getCurrentWebView() {
        Tab tab = getCurrentTab();
        return tab != null ? tab.getWebView() : null;
    }

    @Override
    public boolean canGoBack() {
        Tab tab = getCurrentTab();
        return tab != null && tab.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        WebView view = getCurrentWebView();
        return view != null && view.canGoForward();
    }

    @Override
    public void goBack() {
        if (canGoBack()) {
            // Going back goes through the Tab and then refreshes the screen through onTabChanged,
            // while going forward only moves the WebView.
            getCurrentTab().goBack();
            onTabChanged(getCurrentTab());
        }
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            getCurrentWebView().goForward();
        }
    }

    @Override
    public void stopLoading() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            tab.stopLoading();
            ui.showStoppingToast(tab);
        }
    }

    /**
     * Back leaves a full-screen video first; otherwise it goes back in the tab, and with nowhere to
     * go back to, the browser leaves.
     */
    @Override
    public void onBackKey() {
        if (ui.hasCustomView()) {
            ui.hideCustomView();
        } else if (canGoBack()) {
            goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onTabAttached(Tab tab) {
        // The content manager hears about a newly attached tab.
        contentManager.onTabChanged(tab);
    }

    @Override
    public void onTabDetached(Tab tab) {
    }

    @Override
    public void onViewRemoved() {
    }

    @Override
    public void updateMenuState() {
        ui.updateToolbarNavigation();
    }

    /** Voice search, from the home page's voice icon or the menu: the spoken words are searched. */
    @Override
    public void onHomePageChanged() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // Nothing starts when no app handles speech recognition. Otherwise the result comes back
        // to onActivityResult under REQUEST_VOICE_SEARCH.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_VOICE_SEARCH);
        }
    }

    @Override
    public boolean shouldShowErrorConsole() {
        return BrowserSettings.getInstance().isJavascriptConsole();
    }

    @Override
    public boolean isGestureNavigationEnabled() {
        return true;
    }

    @Override
    public FindOnPageDialog getFindDialog() {
        if (findDialog == null) {
            // Created on first use with the WebView that is current at that time; the find_on_page
            // item points it at the current one each time.
            findDialog = new FindOnPageDialog(activity, R.style.BrowserDialog, getCurrentWebView());
        }
        return findDialog;
    }

    // BrowserLifecycleListener

    /** The search page's result (request 7) opens in the current tab; typed words are kept. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results with no data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SEARCH) {
            String url = data.getStringExtra("url");
            String typed = data.getStringExtra("inputUrl");
            // When the user typed an address, the typed text is stored together with the URL it
            // led to.
            if (data.getBooleanExtra("isInputUrl", false) && !TextUtils.isEmpty(typed)) {
                DatabaseManager.getInstance().insert(new InputUrlEntity(url, typed));
            }
            loadUrlOrSearch(url);
        } else if (requestCode == REQUEST_BOOKMARK_HISTORY && data.getStringExtra("url") != null) {
            loadUrlOrSearch(data.getStringExtra("url"));
        } else if (requestCode == BrowserPreferencesPage.REQUEST_PREFERENCES
                && "reset_default_preferences".equals(data.getStringExtra(Intent.EXTRA_TEXT))) {
            // After the reset, the status bar, night mode and eye protection are applied again
            // from the restored settings.
            BrowserSettings.getInstance().resetDefaultPreferences();
            ((BaseUi) ui).updateStatusBar();
            ui.updateNightMode(BrowserSettings.getInstance().isNightMode());
            updateEyeProtect();
        } else if (requestCode == REQUEST_VOICE_SEARCH) {
            // Only the first recognition result is searched.
            ArrayList<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (words != null && !words.isEmpty()) {
                loadUrlOrSearch(words.get(0));
            }
        }
    }

    @Override
    public void onCreateContextMenuAt(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo,
                                      float x, float y) {
        Tab tab = getCurrentTab();
        // A menu shows only on the home page, and only when the helper says its view is visible
        // and ready.
        if (tab != null && tab.isHomepage() && homePageHelper.isVisibleAndReady()) {
            homePageHelper.showPopupMenu(x, y);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ui.onMenuItemClicked(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return ui.onMenuPrepared(menu);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return false;
    }

    /** While a full-screen video shows, keys go to its controls first. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are offered to the video. Up events, and any key while no
        // full-screen video shows, return false and are handled as usual.
        return ui.hasCustomView() && event.getAction() == KeyEvent.ACTION_DOWN
                && ui.onVideoKeyEvent(event.getKeyCode(), event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        return false;
    }

    @Override
    public void onSaveState(Bundle bundle) {
    }

    /** The screen's overlays first, then quick-link editing, then the tab's history. */
    @Override
    public void onBackPressed() {
        if (ui.handleBackPressed()) {
            return;
        }
        // While quick links are being edited, back does nothing here.
        if (homePageHelper != null && homePageHelper.isQuickLinkEditing()) {
            return;
        }
        onBackKey();
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ui.onConfigurationChanged(newConfig);
        // The home page helper also gets the new configuration.
        homePageHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Unbinding comes first, so the overlay goes before the UI and the tabs are torn down;
        // BrowserSettings then drops its tab host reference.
        stopEyeProtect();
        ui.onDestroy();
        for (Tab tab : tabManager.getTabs()) {
            tab.destroy();
        }
        if (BrowserSettings.getInstance() != null) {
            BrowserSettings.getInstance().setTabHost(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onPause() {
        // Only the current tab's WebView is paused and resumed.
        WebView view = getCurrentWebView();
        if (view != null) {
            view.onPause();
        }
        ui.onPause();
    }

    @Override
    public void onResume() {
        WebView view = getCurrentWebView();
        if (view != null) {
            view.onResume();
        }
        ui.onResume();
        // Eye protection is checked against the clock on every resume, so a schedule boundary
        // passed while in the background takes effect on return.
        updateEyeProtect();
    }

    @Override
    public boolean onSearchRequested() {
        // The search key opens the empty search box and reports that it was handled.
        ui.showSearchBox("", "");
        return true;
    }

    @Override
    public void onIntentChanged(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onMenuClosed(Menu menu) {
    }
}
