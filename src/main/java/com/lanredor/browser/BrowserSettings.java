/*
 * Keeps the browser's user settings in the default SharedPreferences and pushes them onto every
 * registered WebSettings and WebSettingsExt object. The constructor queues initTask on a
 * background executor. Methods that need its derived values (default homepage, zoom step, cache
 * config, text and double-tap zoom) block in waitForInit until that task sets the static
 * initialized flag. Settings objects are held through weak references. Once initTask registers
 * this object as a preference listener, each change re-applies settings to all live instances and
 * then runs a key-specific update on the tab host. The rest covers user-agent strings, the search
 * engine, proxy, cookies, clearing stored data and an ongoing search notification.
 */
package com.lanredor.browser;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lanredor.browser.adblock.AdBlock;
import com.lanredor.browser.adblock.AdblockManager;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.bean.InputUrlEntity;
import com.lanredor.browser.compat.AndroidVersion;
import com.lanredor.browser.homepage.HomeProvider;
import com.lanredor.browser.provider.BrowserProvider;
import com.lanredor.browser.search.SearchEngine;
import com.lanredor.browser.search.SearchEngineFactory;
import com.lanredor.browser.util.AppInfo;
import com.lanredor.browser.util.BrightnessUtil;
import com.lanredor.browser.util.ChannelUtil;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.FileUtil;
import com.lanredor.browser.util.ProxyUtil;
import com.zenlarix.webkit.Zenlarix;
import com.zenlarix.webkit.WebSettingsExt;

import app.download.core.DownloadManager;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most getters read prefs on every call, so they return the latest stored value. The exceptions
 * are the cached homepage, the search engine and the Chrome token, and the values computed by
 * initTask.
 */
public class BrowserSettings implements SharedPreferences.OnSharedPreferenceChangeListener,
        SettingsHost {

    /**
     * Set by init and returned unchanged by getInstance, so getInstance returns null until init
     * has run.
     */
    private static BrowserSettings INSTANCE;

    /**
     * Zoom step that maps to 100% in toZoomPercent. It is also the percent added per step there
     * and the zoomStep value initTask picks above Jelly Bean.
     */
    private static final int DEFAULT_ZOOM_STEP_OFFSET = 5;

    /**
     * Stored double-tap step meaning 100%, and the default step read by getDoubleTapZoomValue.
     */
    private static final int DEFAULT_DOUBLE_TAP_OFFSET = 5;

    /**
     * Percent per step in toTextZoomPercent and toStoredTextZoom, and the base added in
     * toFontSize.
     */
    private static final int DEFAULT_FONT_STEP_OFFSET = 5;

    /**
     * Base of the desktop agent. toggleDesktopUA and applyUserAgent append the Chrome token and
     * the browser suffix to it, so the trailing space keeps the parts apart.
     */
    private static final String DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) ";

    private static final String IPHONE_USER_AGENT =
            "Mozilla/5.0 (iPhone; U; CPU iPhone OS 5_1_1 like Mac OS X; en-us)"
                    + " AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1"
                    + " Mobile/9B206 Safari/7534.48.3";

    private static final String IPAD_USER_AGENT =
            "Mozilla/5.0 (iPad; U; CPU OS 6_0_1 like Mac OS X)"
                    + " AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0"
                    + " Mobile/10A523 Safari/8536.25";

    /**
     * Index 0 of USER_AGENTS. For stored value 0, applyUserAgent builds a device-specific string
     * instead of sending this one.
     */
    private static final String ANDROID_USER_AGENT =
            "Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91)"
                    + " AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile"
                    + " Safari/533.1";

    /**
     * Used by ANDROID_VERSION when the release string does not start with a digit.
     */
    private static final String FALLBACK_ANDROID_VERSION = "4.0.4";

    /**
     * Marker that hasBrowserSuffix looks for, so the app version is appended to an agent at most
     * once.
     */
    private static final String BROWSER_SUFFIX = " Browser/";

    /**
     * Shared by showSearchNotification and hideSearchNotification, so posting again replaces the
     * one notification and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1000;

    /**
     * Key read from Settings.Secure by getPreloadSetting, not from the app preferences.
     */
    private static final String PRELOAD_SETTING_KEY = "browser_default_preload_setting";


    /**
     * Key read from Settings.Secure by getPrefetchSetting, with the same wifi-only fallback as the
     * preload key.
     */
    private static final String PREFETCH_SETTING_KEY = "browser_default_link_prefetch_setting";

    /**
     * Indexed by the stored user_agent value in applyUserAgent. Only indices 1 and 2 are read from
     * here, since values 0, 3 and 4 have their own branches.
     */
    public static final String[] USER_AGENTS = new String[]{
            ANDROID_USER_AGENT,
            IPHONE_USER_AGENT,
            IPAD_USER_AGENT,
            DESKTOP_USER_AGENT
    };

    /**
     * Filled on the first getHomepage and replaced by setHomepage. setHomepage also compares new
     * values against it to set homepage_changed.
     */
    private String cachedHomepage;

    private Context appContext;
    private String appCachePath;
    private SharedPreferences prefs;
    /**
     * Weak references let a WebView's settings be collected even if never unregistered.
     * refreshWebSettings prunes cleared entries, and the list itself is the lock for adding and
     * refreshing.
     */
    private LinkedList<WeakReference<WebSettings>> webSettingsRefs;
    /**
     * Same scheme as webSettingsRefs; refreshExtSettings prunes the cleared entries.
     */
    private LinkedList<WeakReference<WebSettingsExt>> extSettingsRefs;
    /**
     * Filled by toggleDesktopUA. A weak map, so entries vanish with their WebSettings, and a
     * non-null entry is what isDesktopUserAgent reports as desktop mode.
     */
    private WeakHashMap<WebSettings, String> userAgentOverrides;
    /** The address each page's script setting is chosen for, kept for later settings changes. */
    private WeakHashMap<WebSettings, String> scriptBlockUrls;
    /**
     * Null until setTabHost is called. Each method here that reaches tabs or the current WebView
     * checks it for null first.
     */
    private BookmarkTab tabHost;
    /**
     * Cached engine; updateSearchEngine replaces it only when forced, missing, or when the stored
     * name differs from its name.
     */
    private SearchEngine searchEngine;

    /**
     * Keeps the application context, not the caller's, since the singleton outlives any activity.
     * Field initializers such as initTask and cookieHelper run before this body, so initTask
     * exists when it is queued and cookieHelper's own lookup has already started.
     */
    private BrowserSettings(Context context) {
        this.appContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        webSettingsRefs = new LinkedList<WeakReference<WebSettings>>();
        extSettingsRefs = new LinkedList<WeakReference<WebSettingsExt>>();
        userAgentOverrides = new WeakHashMap<WebSettings, String>();
        scriptBlockUrls = new WeakHashMap<WebSettings, String>();

        // Setup runs off the caller's thread. Anything that needs its results waits in
        // waitForInit.
        BackgroundExecutor.execute(initTask);
    }

    /**
     * Maps old language codes to current ones for the user agent: iw becomes he, in becomes id, ji
     * becomes yi. Other codes and null pass through unchanged.
     */
    private static String normalizeLocale(String language) {
        if (language == null) {
            return null;
        } else if (
                "iw".equals(language)) { // Map deprecated language codes to the new ones.
            return "he";
        } else if ("in".equals(language)) {
            return "id";
        } else {
            return "ji".equals(language) ? "yi" : language;
        }
    }

    // 视频播放选择多进程
    public boolean isMultiprocessMediaPlayer() {
        return prefs.getBoolean("multiprocess_mediaplayer", true);
    }

    public boolean isAdBlock() {
        return prefs.getBoolean("ad_block", true);
    }

    public void setAdBlock(boolean value) {
        prefs.edit().putBoolean("ad_block", value).apply();
    }

    public boolean isEasyList() {
        // The fallback for each filter-list flag comes from a boolean resource, so defaults can
        // vary by resource configuration while stored choices win.
        return prefs.getBoolean("easy_list", appContext.getResources().getBoolean(R.bool.ab_list_easy));
    }

    public boolean isEasyPrivacy() {
        return prefs.getBoolean("easy_privacy", appContext.getResources().getBoolean(R.bool.ab_list_privacy));
    }

    public boolean isUboAssets() {
        return prefs.getBoolean("ubo_assets", true);
    }

    public boolean isFanboyList() {
        return prefs.getBoolean("fanboy_list", appContext.getResources().getBoolean(R.bool.ab_list_fanboy));
    }

    public boolean isAdguardList() {
        return prefs.getBoolean("adguard_list", appContext.getResources().getBoolean(R.bool.ab_list_adguard));
    }

    public boolean isListDe() {
        return prefs.getBoolean("list_de", appContext.getResources().getBoolean(R.bool.ab_list_de));
    }

    public boolean isListFr() {
        return prefs.getBoolean("list_fr", appContext.getResources().getBoolean(R.bool.ab_list_fr));
    }

    public boolean isListEn() {
        return prefs.getBoolean("list_en", appContext.getResources().getBoolean(R.bool.ab_list_en));
    }

    public boolean isListEs() {
        return prefs.getBoolean("list_es", appContext.getResources().getBoolean(R.bool.ab_list_es));
    }

    public boolean isListIndo() {
        return prefs.getBoolean("list_indo", appContext.getResources().getBoolean(R.bool.ab_list_indo));
    }

    public boolean isListPt() {
        return prefs.getBoolean("list_pt", appContext.getResources().getBoolean(R.bool.ab_list_pt));
    }

    public boolean isListRu() {
        return prefs.getBoolean("list_ru", appContext.getResources().getBoolean(R.bool.ab_list_ru));
    }

    public boolean isListZh() {
        return prefs.getBoolean("list_zh", appContext.getResources().getBoolean(R.bool.ab_list_zh));
    }

    public boolean isListAr() {
        return prefs.getBoolean("list_ar", appContext.getResources().getBoolean(R.bool.ab_list_ar));
    }

    /**
     * Sum of the two stored counters. Both default to 0, so the total is 0 before any block is
     * recorded or after clearAdBlockCounts.
     */
    public int getAdBlockTotal() {
        return this.getImgAdBlockCount() + this.getJsAdBlockCount();
    }

    public int getImgAdBlockCount() {
        return prefs.getInt("img_ad_block_count", 0);
    }

    public void setImgAdBlockCount(int value) {
        prefs.edit().putInt("img_ad_block_count", value).apply();
    }

    public int getJsAdBlockCount() {
        return prefs.getInt("js_ad_block_count", 0);
    }

    public void setJsAdBlockCount(int value) {
        prefs.edit().putInt("js_ad_block_count", value).apply();
    }

    /**
     * Each key is removed through its own editor; afterwards both getters fall back to 0.
     */
    public void clearAdBlockCounts() {
        prefs.edit().remove("img_ad_block_count").apply();
        prefs.edit().remove("js_ad_block_count").apply();
    }

    public boolean isEyeProtect() {
        return prefs.getBoolean("eye_protect", false);
    }


    public int getEyeProtectDim() {
        return prefs.getInt("eye_protect_dim", 30);
    }

    public int getEyeProtectScheduleStart() {
        return prefs.getInt("eye_protect_schedule_start", 0);
    }

    public void setEyeProtectScheduleStart(int eye_protect_schedule_start) {
        prefs.edit().putInt("eye_protect_schedule_start", eye_protect_schedule_start).apply();
    }

    public int getEyeProtectScheduleEnd() {
        // Default 24*60-1 = 1439, one below the number of minutes in a day. With the start default
        // of 0, the default window spans the whole day in minute terms.
        return prefs.getInt("eye_protect_schedule_end", 24 * 60 - 1);
    }

    public void setEyeProtectScheduleEnd(int eye_protect_schedule_end) {
        prefs.edit().putInt("eye_protect_schedule_end", eye_protect_schedule_end).apply();
    }

    public int getBrightRatio() {
        return prefs.getInt("bright_ratio", 100);
    }

    // Opens downloads in ADM
    public boolean isDownloadAdm() {
        return prefs.getBoolean("download_adm", false);
    }


    /**
     * Blocks until initTask has built homepageUrl, then returns it; the context argument is not
     * read.
     */
    public static String getDefaultHomepage(Context context) {
        waitForInit();
        return homepageUrl;
    }


    // 获取工具栏样式。
    public int getToolbarStyle() {
        return prefs.getInt("toolbar_style", 1);
    }

    public void setToolbarStyle(int style) {
        prefs.edit().putInt("toolbar_style", style).apply();
    }


    public boolean isAutofitPages() {
        return prefs.getBoolean("autofit_pages", true);
    }

    public boolean isLoadImages() {
        return prefs.getBoolean("load_images", true);
    }

    /**
     * commit writes to storage on the calling thread before returning, unlike the apply calls used
     * by most setters here.
     */
    public void setLoadImages(boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("load_images", value);
        ed.commit();
    }

    public boolean isSmartLoadImage() {
        return prefs.getBoolean("smart_load_image", false);
    }

    /**
     * isAdvancedEnabled returns false, so this and the other gated getters return their fallback
     * without reading prefs.
     */
    public boolean isJavascriptConsole() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("javascript_console", true);
    }

    public boolean isLightTouchEnabled() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_light_touch", false);
    }

    public boolean isMiscellaneousPage() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("normal_layout", false);
    }

    public boolean isNavDump() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_nav_dump", false);
    }

    public boolean isEnableTracing() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_tracing", false);
    }

    /**
     * Fixed at false. It gates the debug getters, and it makes toggleDebugSettings store true.
     */
    public boolean isAdvancedEnabled() {
        return false;
    }


    public boolean isEnableGeolocation() {
        return prefs.getBoolean("enable_geolocation", true);
    }

    public Set<String> getPrivacyClearData() {
        // When the key is absent, the default set holds the array indices of the cache and history
        // entries, built by getDefaultClearDataSet.
        return prefs.getStringSet("privacy_clear_data", getDefaultClearDataSet());
    }

    public void setPrivacyClearData(Set<String> value) {
        prefs.edit().putStringSet("privacy_clear_data", value).apply();
    }

    public boolean isClearHistoryCacheExiting() {
        return prefs.getBoolean("clear_history_cache_exiting", false);
    }

    public void setClearHistoryCacheExiting(boolean value) {
        prefs.edit().putBoolean("clear_history_cache_exiting", value).apply();
    }

    public boolean isDownloadDialogShow() {
        return prefs.getBoolean("download_dialog_show", true);
    }

    /**
     * value must be non-null, because putBoolean takes a primitive and unboxing a null Boolean
     * throws.
     */
    public void setDownloadDialogShow(Boolean value) {
        prefs.edit().putBoolean("download_dialog_show", value).apply();
    }

    public boolean isDarkMode() {
        return prefs.getBoolean("dark_mode", false);
    }

    public boolean isForceEnableZoom() {
        return prefs.getBoolean("force_enable_zoom", false);
    }
    public String getJsEngineFlags() {
        if (!isAdvancedEnabled())
            return "";
        return prefs.getString("js_engine_flags", "");
    }

    public boolean isEnableJavascript() {
        return prefs.getBoolean("enable_javascript", true);
    }

    public boolean isBlockPopupWindows() {
        return prefs.getBoolean("block_popup_windows", true);
    }

    public boolean isBlockAll3pScripts() {
        return prefs.getBoolean("block_all_3p_scripts", false);
    }

    public boolean isBlockAllScripts() {
        return prefs.getBoolean("block_all_scripts", false);
    }

    /**
     * Scripts run on the page unless JavaScript is off, all scripts are blocked, or its host is on
     * the script-block list (sub-domains included). Blocking third-party scripts is the engine's.
     */
    public void applyScriptBlock(WebSettings settings, String url) {
        scriptBlockUrls.put(settings, url);
        // Only the host is compared against the list entries; the scheme and path play no part.
        String host = Uri.parse(url).getHost();
        boolean listed = false;
        for (String entry : AdblockManager.getInstance().getDisabledHosts()) {
            // The |= keeps scanning every entry, and a single match is enough to turn scripts off.
            listed |= UrlUtils.hostMatches(host, entry);
        }
        // For a host that is not listed, the global JavaScript switch and the block-all switch
        // still decide.
        settings.setJavaScriptEnabled(isEnableJavascript() && !isBlockAllScripts() && !listed);
    }

    public boolean isShowBravoLogo() {
        return prefs.getBoolean("show_bravo_logo", true);
    }

    public boolean isShowSecurityWarnings() {
        return prefs.getBoolean("show_security_warnings", false);
    }

    public boolean isAcceptCookies() {
        return prefs.getBoolean("accept_cookies", true);
    }

    /**
     * Returns true while advanced settings are off, so wide viewport stays on whatever is stored.
     */
    public boolean isWideViewport() {
        if (!isAdvancedEnabled())
            return true;
        return prefs.getBoolean("wide_viewport", true);
    }

    public boolean isSearchSuggestions() {
        return prefs.getBoolean("search_suggestions", true);
    }

    public boolean isDoNotTrack() {
        return prefs.getBoolean("do_not_track", false);
    }

    public boolean isEnableCookiesIncognito() {
        return prefs.getBoolean("enable_cookies_incognito", true);
    }

    public boolean isRememberPasswords() {
        return prefs.getBoolean("remember_passwords", true);
    }

    public boolean isSaveFormData() {
        return prefs.getBoolean("save_formdata", true);
    }

    public boolean isPullToRefresh() {
        return prefs.getBoolean("pull_to_refresh", true);
    }

    public void setFirstCreateEngines(boolean firstCreate) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("is_first_create_engines", firstCreate);
        ed.commit();
    }

    public boolean isFirstCreateEngines() {
        if (prefs == null) {
            return true;
        }
        return prefs.getBoolean("is_first_create_engines", true);
    }

    /**
     * Read-and-reset: returns the flag set by setHomepage and clears it, so a second call returns
     * false until the homepage is set again.
     */
    public boolean consumeHomepageChanged() {
        boolean res = prefs.getBoolean("homepage_changed", false);
        prefs.edit().putBoolean("homepage_changed", false).apply();
        return res;
    }

    public String getUserAgentCustomise() {
        return prefs.getString("user_agent_customise", "");
    }

    public void setUserAgentCustomise(String value) {
        prefs.edit().putString("user_agent_customise", value).apply();
    }

    /**
     * Stored as a string. A non-numeric value falls back to 0, the built device agent.
     */
    public int getUserAgent() {
        int agent = 0;
        try {
            agent = Integer.parseInt(prefs.getString("user_agent", "0"));
        } catch (NumberFormatException ex) {
        }
        return agent;
    }

    public void setUserAgent(String value) {
        prefs.edit().putString("user_agent", value).apply();
    }

    public WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        // TEXT_AUTOSIZING is used from KitKat and NARROW_COLUMNS below it. Either applies only
        // when autofit or forced zoom is on; otherwise NORMAL is returned.
        WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
        }
        if (isAutofitPages() || isForceEnableZoom())
            return layoutAlgorithm;
        return WebSettings.LayoutAlgorithm.NORMAL;
    }

    public int getMinFontSize() {
        // The default step 0 gives toFontSize(0) = 1.
        return toFontSize(prefs.getInt("min_font_size", 0));
    }


    public int getDoubleTapZoomValue() {
        // Waits for initTask because densityScale, set there, scales the result; the default step
        // 5 gives 100 * densityScale.
        waitForInit();
        return toZoomPercent(prefs.getInt("double_tap_zoom", DEFAULT_DOUBLE_TAP_OFFSET));
    }

    public boolean shouldShowDownload() {
        // True when the download flag is set or the device language code lacks "en". For example,
        // de always shows it, while en depends on the flag.
        return prefs.getBoolean("download", false)
                || !Locale.getDefault().getLanguage().contains("en");
    }

    // Switches the view between the desktop user agent and the configured one
    public void toggleDesktopUA(WebView currentTopView) {
        if (currentTopView == null) {
            return;
        }
        WebSettings settings = currentTopView.getSettings();
        // Resolves the Chrome token before the desktop string is built from it.
        updateChromeVersion(settings);
        // An existing override means desktop mode is on, so removing it and reapplying restores
        // the configured agent.
        if (userAgentOverrides.get(settings) != null) {
            userAgentOverrides.remove(settings);
            applyUserAgent(settings);
        } else {
            // Only the bare desktop base is stored. applyWebSettings appends the browser suffix
            // when it later re-applies this override.
            userAgentOverrides.put(settings, DESKTOP_USER_AGENT);
            settings.setUserAgentString(DESKTOP_USER_AGENT + chromeVersion
                    + " Safari/534.24 " + getBrowserSuffix());
        }
    }

    public boolean isDesktopUserAgent(WebView view) {
        return view != null && userAgentOverrides.get(view.getSettings()) != null;
    }

    public String getSearchEngineName() {
        String searchEngine;
        // The first read stores the resource default, so later reads and contains see an explicit
        // value. That write can reach onSharedPreferenceChanged once the listener is registered.
        if (prefs.contains("search_engine")) {
            searchEngine = prefs.getString("search_engine",
                    appContext.getResources().getString(
                            R.string.default_search_engine_value));
        } else {
            searchEngine = appContext.getResources().getString(R.string.default_search_engine_value);
            prefs.edit().putString("search_engine", searchEngine)
                    .apply();
        }
        return searchEngine;
    }

    public void setSearchEngineName(String name) {
        prefs.edit().putString("search_engine", name).apply();
        // apply updates the in-memory prefs at once, so updateSearchEngine already sees the new
        // name and loads the matching engine here.
        refreshSearchEngine();
    }

    public void setSearchEngineLoadTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("search_engine_load_time", time);
        editor.commit();
    }

    public long getSearchEngineLoadTime() {
        return prefs.getLong("search_engine_load_time", 0);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getCustomDownloadPath() {
        return prefs.getString("custom_download_path", FileUtils.getDefaultDownloadPath());

    }

    public void setCustomDownloadPath(String value) {
        prefs.edit().putString("custom_download_path", value).apply();
        // Also points the download manager's cache directory at the new path, so downloads use it
        // without a restart.
        DownloadManager.getInstance().getOptions().setCacheDir(value);
        Analytics.logEvent("advanced_events", "customdownloadpath");
    }


    public SearchEngine getSearchEngine() {
        // Lazily loaded on first request; with searchEngine null, updateSearchEngine builds one
        // even without forcing.
        if (searchEngine == null) {
            updateSearchEngine(false);
        }
        return searchEngine;
    }

    public String getTranslateCountry() {
        return prefs.getString("translate_country", Locale.getDefault().getDisplayCountry());
    }

    public void setTranslateCountry(String value) {
        prefs.edit().putString("translate_country", value).apply();
    }

    public String getTranslateLanguage() {
        return prefs.getString("translate_language", Locale.getDefault().getDisplayLanguage());
    }

    public void setTranslateLanguage(String value) {
        prefs.edit().putString("translate_language", value).apply();
    }

    /** The translation service; the translate_api setting can point it elsewhere (the stand-in). */
    public String getTranslateApi() {
        return prefs.getString("translate_api", appContext.getString(R.string.translate_api));
    }

    public void registerWebSettings(WebSettings s) {
        // pendingRefresh starts true, so the first registration also runs refreshAll.
        // applyDefaults calls getCacheConfig, which blocks until initTask has finished.
        if (pendingRefresh) {
            refreshAll();
        }
        synchronized (webSettingsRefs) {
            // Fixed defaults are set only here, at registration; later refreshes call only
            // applyWebSettings.
            applyDefaults(s);
            applyWebSettings(s);
            // Held weakly, so a settings object that is never unregistered is still dropped after
            // garbage collection.
            webSettingsRefs.add(new WeakReference<WebSettings>(s));
        }
    }

    public void unregisterWebSettings(WebSettings s) {
        // Removes only the first reference to the same object, compared by identity.
        Iterator<WeakReference<WebSettings>> iter = webSettingsRefs.iterator();
        while (iter.hasNext()) {
            WeakReference<WebSettings> ref = iter.next();
            if (ref.get() == s) {
                iter.remove();
                break;
            }
        }
    }

    public void registerExtSettings(WebSettingsExt settingsExt) {
        synchronized (extSettingsRefs) {
            // Theme and fingerprinting values are applied at once, then a weak reference is kept
            // for refreshExtSettings.
            applyExtSettings(settingsExt);
            extSettingsRefs.add(new WeakReference<WebSettingsExt>(settingsExt));
        }
    }

    public void unregisterExtSettings(WebSettingsExt settingsExt) {
        Iterator<WeakReference<WebSettingsExt>> iter = extSettingsRefs.iterator();
        while (iter.hasNext()) {
            WeakReference<WebSettingsExt> ref = iter.next();
            if (ref.get() == settingsExt) {
                iter.remove();
                break;
            }
        }
    }

    public static void init(Context context) {
        // Must run before getInstance is used; it replaces any earlier instance and queues a new
        // initTask.
        INSTANCE = new BrowserSettings(context);
    }

    public static BrowserSettings getInstance() {
        return INSTANCE;
    }

    public String getHomepage() {
        // Cached after the first read, and an empty cached value reads prefs again. The default
        // argument is evaluated on every such read, so it waits for initTask even when a homepage
        // is stored.
        if (TextUtils.isEmpty(cachedHomepage)) {
            cachedHomepage = prefs.getString("homepage",
                    getDefaultHomepage(appContext));
        }
        return cachedHomepage;
    }

    public String getHomepageOrDefault() {
        // Reads prefs each time and bypasses the cache. Like getHomepage, it evaluates the default
        // eagerly and so waits for initTask.
        return prefs.getString("homepage",
                getDefaultHomepage(appContext));
    }

    public void setHomepage(String value) {
        // value must be non-null. The cached value is null until getHomepage or setHomepage fills
        // it, so the first set after launch marks a change even when the stored address is equal.
        if (value.equals(cachedHomepage)) {
            prefs.edit().putBoolean("homepage_changed", false).apply();
        } else {
            prefs.edit().putBoolean("homepage_changed", true).apply();
        }
        prefs.edit().putString("homepage", value).apply();
        cachedHomepage = value;
    }

    public boolean isHomepageDefault() {
        // True only when the current homepage equals the provider's fixed homepage URL.
        return HomeProvider.HOMEPAGE_URL.equals(getHomepage());
    }

    public void toggleDebugSettings() {
        // isAdvancedEnabled is fixed at false, so this stores debug_menu as true.
        setDebugMenu(!isAdvancedEnabled());
    }

    public boolean isEnableQuickControls() {
        return prefs.getBoolean("enable_quick_controls", false);
    }

    public void setDebugMenu(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("debug_menu", value);
        // Turning the debug menu off also clears the Skia acceleration flag in the same edit.
        if (!value) {
            editor.putBoolean("enable_hardware_accel_skia", false);
        }
        editor.apply();
    }

    public boolean isSwipeUpToHome() {
        return prefs.getBoolean("swipe_up_to_home", true);
    }

    public void setNightMode(boolean value) {
        prefs.edit().putBoolean("night_mode", value).apply();
    }

    public int getZoomStep() {
        // Waits for initTask, which raises zoomStep from 1 to DEFAULT_ZOOM_STEP_OFFSET (5) above
        // Jelly Bean.
        waitForInit();
        return zoomStep;
    }

    public CacheConfig getCacheConfig() {
        waitForInit();
        return cacheConfig;
    }

    public boolean isNightModeFollowSystem() {
        return prefs.getBoolean("night_mode_follow_system", true);
    }

    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    public boolean isEnableVisualIndicator() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_visual_indicator", false);
    }

    public boolean isNotificationToolShow() {
        // Shown by default unless ChannelUtil.isChannel8000 reports true.
        return prefs.getBoolean("notification_tool_show",
                !ChannelUtil.isChannel8000());
    }

    public boolean isEnableHardwareAccel() {
        if (!isAdvancedEnabled())
            return true;
        return prefs.getBoolean("enable_hardware_accel", true);
    }

    public boolean isEnableHardwareAccelSkia() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_hardware_accel_skia", false);
    }

    public boolean isEnableCpuUploadPath() {
        if (!isAdvancedEnabled())
            return false;
        return prefs.getBoolean("enable_cpu_upload_path", false);
    }

    public boolean isEnableIncognitoStartup() {
        return prefs.getBoolean("enable_incognito_startup", false);
    }

    public int getTextZoom() {
        waitForInit();
        // The default step 10 equals TEXT_ZOOM_OFFSET, i.e. 100%. Forced zoom returns a fixed 130
        // instead, which is not scaled by densityScale.
        int percent = prefs.getInt("text_zoom", 10);// 10代表100%
        if (isForceEnableZoom())
            return 130;
        return toTextZoomPercent(percent);
    }

    public float getBrightness() {
        return prefs.getFloat("brightness", BrightnessUtil.DEFAULT_BRIGHTNESS);
    }

    public void setBrightness(float value) {
        prefs.edit().putFloat("brightness", value).apply();
    }

    public boolean isEnableWallpaper() {
        return prefs.getBoolean("enable_wallpaper", false);
    }

    public boolean isLogoShownOnWallpaper() {
        return prefs.getBoolean("logo_shown_on_wallpaper", false);
    }

    // 判断是否显示状态栏
    public boolean isShowStatusBar() {
        return prefs.getBoolean("show_status_bar", true);
    }

    // 设置是否显示状态栏
    public void setShowStatusBar(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_status_bar", value);
        editor.commit();
    }

    public boolean isLockToolbar() {
        return prefs.getBoolean("lock_toolbar", true);
    }

    public void setLockToolbar(boolean lockToolbar) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("lock_toolbar", lockToolbar);
        editor.commit();
    }

    public boolean isConfirmOnExit() {
        return prefs.getBoolean("confirm_on_exit", true);
    }

    public boolean setConfirmOnExit(boolean value) {
        return prefs.edit().putBoolean("confirm_on_exit", value).commit();
    }

    public String getNetworkProxy() {
        return prefs.getString("network_proxy",
                "127.0.0.1:80");
    }

    public void setNetworkProxy(String value) {
        prefs.edit().putString("network_proxy", value).apply();
        // Applied straight to the current WebView. The preference listener applies it again
        // through refreshAll.
        applyProxy();
    }

    public String getPreloadSetting() {
        // Read from the system secure settings; when the key is absent, the wifi-only label from
        // resources is returned.
        String value = Settings.Secure.
                getString(appContext.getContentResolver(), PRELOAD_SETTING_KEY);
        if (null == value) {
            value = appContext.getResources().getString(R.string.pref_wifi_only);
        }
        return value;
    }

    public String getPrefetchSetting() {
        String value = Settings.Secure.
                getString(appContext.getContentResolver(), PREFETCH_SETTING_KEY);
        if (null == value) {
            value = appContext.getResources().getString(R.string.pref_wifi_only);
        }
        return value;
    }

    private static void waitForInit() {
        // Waits on the class monitor, which initTask notifies after setting initialized. An
        // interrupt is swallowed and the loop waits again, so this returns only after init has
        // finished.
        synchronized (BrowserSettings.class) {
            while (!initialized) {
                try {
                    BrowserSettings.class.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public boolean isAutofillEnabled() {
        return prefs.getBoolean("autofill_enabled", true);
    }

    public void setAutofillEnabled(boolean value) {
        prefs.edit().putBoolean("autofill_enabled", value).apply();
    }


    /**
     * Obtains CookieManager on the background executor. Calls that arrive earlier are queued as
     * Runnables and replayed once it is ready.
     */
    static class CookieHelper {

        private CookieManager manager;
        /**
         * Copy-on-write, so the drain loop iterates a snapshot. It is set to null after draining,
         * when manager is already non-null.
         */
        private CopyOnWriteArrayList<Runnable> pendingTasks;

        public CookieHelper() {
            pendingTasks = new CopyOnWriteArrayList<>();
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        CookieManager cookieManager = CookieManager.getInstance();
                        // Same monitor as the synchronized methods, so a call either sees manager
                        // set and acts directly, or queues before this block drains the list.
                        synchronized (CookieHelper.this) {
                            manager = cookieManager;
                            for (Runnable r : pendingTasks) {
                                // Queued work runs later on the executor's handler, not inside
                                // this lock.
                                BackgroundExecutor.getHandler().post(r);
                            }
                            pendingTasks.clear();
                            pendingTasks = null;
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }

        /**
         * Calls the legacy removeAllCookie at once if the manager exists, or through the queue
         * before that.
         */
        public synchronized void clearAllCookies() {
            if (manager != null) {
                manager.removeAllCookie();
            } else {
                pendingTasks.add(new Runnable() {

                    @Override
                    public void run() {
                        manager.removeAllCookie();
                    }
                });
            }
        }

        public synchronized void setAcceptCookies(final boolean accept) {
            if (manager != null) {
                manager.setAcceptCookie(accept);
            } else {
                pendingTasks.add(new Runnable() {

                    @Override
                    public void run() {
                        manager.setAcceptCookie(accept);
                    }
                });
            }
        }
    }

    /**
     * OS release string for the agent: "11" stays "11", a value starting with a letter becomes
     * 4.0.4, and an empty one becomes 1.0.
     */
    private static final String ANDROID_VERSION =
            Build.VERSION.RELEASE.length() > 0
                    ? (Character.isDigit(Build.VERSION.RELEASE.charAt(0))
                    ? Build.VERSION.RELEASE : FALLBACK_ANDROID_VERSION)
                    : "1.0";

    /**
     * Percent per step used by toStoredDoubleTapZoom.
     */
    private static final int DOUBLE_TAP_ZOOM_OFFSET = 5;

    /**
     * Stored text-zoom step meaning 100%; it equals the default of 10 read in getTextZoom.
     */
    private static final int TEXT_ZOOM_OFFSET = 10;

    /**
     * Runs once per instance on the background executor. Everything it computes is read through
     * waitForInit or after initialized is set.
     */
    private Runnable initTask = new Runnable() {

        @Override
        public void run() {
            // The search notification is posted before any other setup in this task.
            if (isNotificationToolShow()) {
                showSearchNotification();
            }
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            // scaledDensity divided by density is the system font scale, e.g. 1.15 for a larger
            // font setting, and it multiplies every zoom percent.
            densityScale = dm.scaledDensity / dm.density;
            // At Jelly Bean and below, zoomStep keeps its initial 1.
            if (AndroidVersion.getSdkInt() > Build.VERSION_CODES.JELLY_BEAN) {
                zoomStep = DEFAULT_ZOOM_STEP_OFFSET;
            }
            cacheConfig = new CacheConfig(appContext,
                    new CacheConfig.AppCachePath(getAppCachePath()),
                    new CacheConfig.DatabasePath(getAppCachePath()));

            // Registered before the writes below, so those writes can reach
            // onSharedPreferenceChanged.
            prefs.registerOnSharedPreferenceChangeListener(BrowserSettings.this);

            // On release builds the debug menu and Skia flag are switched off at every start.
            if (android.os.Build.VERSION.CODENAME.equals("REL")) {
                setDebugMenu(false);
            }



            // One-time migration of the old text_size enum to text_zoom steps. SMALLEST (50%)
            // stores (50-100)/5+10 = 0 and LARGEST (200%) stores 30, while NORMAL leaves text_zoom
            // alone. The old key is then removed, so this does not run again.
            if (prefs.contains("text_size")) {
                switch (getTextSizePref()) {
                    case SMALLEST:
                        setTextZoom(50);
                        break;

                    case SMALLER:
                        setTextZoom(75);
                        break;

                    case LARGER:
                        setTextZoom(150);
                        break;

                    case LARGEST:
                        setTextZoom(200);
                        break;

                    default:
                        break;
                }
                prefs.edit().remove("text_size").apply();
            }

            homepageUrl = appContext.getResources().getString(R.string.homepage_base);
            // A {CID} placeholder in the homepage resource is replaced with the provider's client
            // id; a resource without it is used as is.
            if (homepageUrl.indexOf("{CID}") != -1) {
                String cid = BrowserProvider.getClientId(appContext.getContentResolver());
                homepageUrl = homepageUrl.replace("{CID}", cid);
            }

            // Set and notified under the class monitor, the same one waitForInit waits on.
            synchronized (BrowserSettings.class) {
                initialized = true;
                BrowserSettings.class.notifyAll();
            }
        }

    };

    /**
     * Creates the app's private appcache directory on first use and reuses the path.
     */
    private String getAppCachePath() {
        if (appCachePath == null) {
            appCachePath = appContext.getDir("appcache", Context.MODE_PRIVATE).getPath();
        }
        return appCachePath;
    }

    /**
     * Created with the instance, so its CookieManager lookup runs alongside initTask.
     */
    private CookieHelper cookieHelper = new CookieHelper();
    /**
     * 1.0 until initTask sets it to the system font scale.
     */
    private float densityScale = 1.0f;
    /**
     * Empty until updateChromeVersion fills it. The agent builders append it as is, so an empty
     * token leaves only the surrounding text.
     */
    private String chromeVersion = "";
    /**
     * %s receives the platform, locale, model and build part from buildUserAgent. The trailing
     * space separates it from the appended Chrome token.
     */
    private String userAgentFormat = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 ";
    /**
     * True until the first refreshAll; registerWebSettings uses it to run refreshAll once before
     * the first WebView is set up.
     */
    private boolean pendingRefresh = true;
    private CacheConfig cacheConfig;


    /**
     * Raised to 5 by initTask on versions above Jelly Bean.
     */
    private int zoomStep = 1;

    /**
     * Global state (cookies, console, proxy) is refreshed first, then each live WebSettings.
     * Cleared references are removed in the same pass.
     */
    private void refreshWebSettings() {
        refreshAll();
        synchronized (webSettingsRefs) {
            Iterator<WeakReference<WebSettings>> iter = webSettingsRefs.iterator();
            while (iter.hasNext()) {
                WebSettings s = iter.next().get();
                if (s == null) {
                    iter.remove();
                } else {
                    applyWebSettings(s);
                }
            }
        }
    }

    /**
     * The Chrome token is resolved once and cached in chromeVersion. Later calls return early
     * because it is non-empty. With Zenlarix enabled a fixed value is used and the system agent is
     * not read.
     */
    private void updateChromeVersion(WebSettings settings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Zenlarix.getInstance().getEnabled() && TextUtils.isEmpty(chromeVersion)) {
                chromeVersion = "87.0.4280.118";
                return;
            }
            // 获取Android系统下webview的user-agent中包含的chrome版本号
            if (settings != null && TextUtils.isEmpty(chromeVersion)) {
                String ua = WebSettings.getDefaultUserAgent(appContext);
                if (!TextUtils.isEmpty(ua)) {
                    // The token runs from the start of Chrome/ (or WebKit/ when Chrome/ is absent)
                    // to the next space, prefix included: "... Chrome/91.0.1 Mobile ..." yields
                    // "Chrome/91.0.1".
                    int pos = ua.indexOf("Chrome/");
                    if (pos < 0) {
                        pos = ua.indexOf("WebKit/");
                    }
                    // When neither marker is found, the cache stays empty, so the next call reads
                    // the default agent again.
                    if (pos > 0) {
                        int end = ua.indexOf(' ', pos);
                        if (end < 0) {
                            chromeVersion = ua.substring(pos);
                        } else {
                            chromeVersion = ua.substring(pos, end);
                        }
                    }
                }
            }
        }
    }

    private void applyWebSettings(WebSettings settings) {
        settings.setGeolocationEnabled(isEnableGeolocation());
        // Settings that have a recorded page address go through the host-list check; others use
        // only the two global script switches.
        if (scriptBlockUrls.containsKey(settings)) {
            applyScriptBlock(settings, scriptBlockUrls.get(settings));
        } else {
            settings.setJavaScriptEnabled(isEnableJavascript() && !isBlockAllScripts());
        }
        settings.setLightTouchEnabled(isLightTouchEnabled());
        settings.setDefaultTextEncodingName(getDefaultTextEncoding());
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setMinimumFontSize(getMinFontSize());
        settings.setMinimumLogicalFontSize(getMinFontSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setTextZoom(getTextZoom());
        }
        // A failure to set the layout algorithm is logged, and the remaining settings are still
        // applied.
        try {
            settings.setLayoutAlgorithm(getLayoutAlgorithm());
        } catch (Exception ex) {
            FileUtil.e("BrowserSettings", "Problem setting LayoutAlgorithm to TEXT_AUTOSIZING");
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(!isBlockPopupWindows());

        // With smart image loading on, the automatic image flag is left as it is; the
        // smart_load_image handler sets it instead.
        if (!isSmartLoadImage())
            settings.setLoadsImagesAutomatically(isLoadImages());
        settings.setSavePassword(isRememberPasswords());
        settings.setSaveFormData(isSaveFormData());
        settings.setUseWideViewPort(isWideViewport());
        // Overview mode is always on, while wide viewport follows isWideViewport.
        settings.setLoadWithOverviewMode(true);
        updateChromeVersion(settings);
        // A desktop override wins over the configured agent, and the suffix is added when missing,
        // so the stored bare base gets the app version.
        String userAgent = userAgentOverrides.get(settings);
        if (userAgent != null) {
            if (!hasBrowserSuffix(userAgent)) {
                userAgent += getBrowserSuffix();
            }
            settings.setUserAgentString(userAgent);
        } else {
            applyUserAgent(settings);
        }
    }

    private void applyExtSettings(WebSettingsExt ext) {
        if (ext == null)
            return;
        int style = getWebThemeStyle();
        // A positive web_theme_style replaces dark mode. A value of 0 or the default -1 turns
        // theme styling off and lets night mode drive dark mode.
        if (style > 0) {
            ext.setDarkModeEnabled(false);
            ext.setWebThemeStyle(style);
        } else {
            ext.setWebThemeStyle(0);
            ext.setDarkModeEnabled(isNightMode());
        }
        // Inverted: turning protection on disallows fingerprinting.
        ext.setAllowFingerprintingEnabled(!isFingerprintingProtect());
    }

    public boolean isFingerprintingProtect() {
        return prefs.getBoolean("fingerprinting_protect", false);
    }

    public int getWebThemeStyle() {
        return prefs.getInt("web_theme_style", -1);
    }

    public void setWebThemeStyle(int value) {
        prefs.edit().putInt("web_theme_style", value).apply();
    }

    public void reinitWebSettings() {
        // Public entry to the full refresh: global state plus every registered WebSettings.
        refreshWebSettings();
    }

    public void refreshExtSettings() {
        synchronized (extSettingsRefs) {
            Iterator<WeakReference<WebSettingsExt>> iter = extSettingsRefs.iterator();
            while (iter.hasNext()) {
                WebSettingsExt ext = iter.next().get();
                if (ext == null) {
                    iter.remove();
                } else {
                    applyExtSettings(ext);
                }
            }
        }
    }

    public void resetDefaultPreferences() {
        // apply updates memory before writing, so the refresh calls below already see default
        // values.
        prefs.edit().clear().apply();
        refreshSearchEngine();
        refreshWebSettings();
        refreshExtSettings();
    }

    private void refreshAll() {
        // Cleared first, so registerWebSettings does not run this again. Cookie acceptance goes to
        // the shared CookieManager through cookieHelper and to each tab.
        pendingRefresh = false;
        cookieHelper.setAcceptCookies(isAcceptCookies());
        if (tabHost != null) {
            for (Tab tab : tabHost.getTabs()) {
                tab.applyAcceptCookies(isAcceptCookies());
            }
            tabHost.setJavascriptConsoleEnabled(isJavascriptConsole());
        }
        applyProxy();
    }

    // Points the current WebView at the configured proxy; 127.0.0.1 means no proxy
    private void applyProxy() {
        String proxy = getNetworkProxy();
        String host;
        int port;
        try {
            URL url = new URL(proxy.contains("://") ? proxy : "http://" + proxy);
            host = url.getHost();
            port = url.getPort();
        } catch (MalformedURLException e) {
            return;
        }
        boolean isLocal = host.equals("127.0.0.1");
        if (tabHost != null) {
            // Only the current WebView gets the change; views of other tabs are not touched here.
            WebView view = tabHost.getCurrentWebView();
            if (view != null) {
                ProxyUtil.clearProxy(view);
                if (!isLocal) {
                    ProxyUtil.setProxy(view, host, port);
                }
            }
        }
    }

    private void applyDefaults(WebSettings settings) {
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(13);
        settings.setBuiltInZoomControls(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP subresources do not load on HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setEnableSmoothTransition(true);
        settings.setAllowContentAccess(true);
        // Cached resources are used when present, even if expired, before going to the network.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        // getCacheConfig waits for initTask, so this call can block the caller until init
        // finishes.
        settings.setAppCacheMaxSize(getCacheConfig().getAppCacheMaxSize());
        settings.setAppCachePath(getAppCachePath());
        String databasePath = appContext.getDir("databases", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databasePath);

        String geoDatabasePath = appContext.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geoDatabasePath);

        // From Jelly Bean, file pages may not reach other file or web URLs, while plain file
        // access stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        // saved pages open from the app's files
        settings.setAllowFileAccess(true);

    }

    public void setTabHost(BookmarkTab tabHost) {
        // Before initialization ends the global refresh is skipped; registerWebSettings runs it
        // later through pendingRefresh.
        this.tabHost = tabHost;
        if (initialized) {
            refreshAll();
        }
    }

    // Preference Helper functions

    public void putPreference(String key, Object value) {
        SharedPreferences.Editor edit = prefs.edit();
        if (value instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Float) {
            edit.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Integer) {
            edit.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            edit.putLong(key, ((Long) value).longValue());
        } else {
            // Any other type is cast to String, so a non-String object throws ClassCastException,
            // and null is passed to putString as null.
            edit.putString(key, (String) value);
        }
        // Synchronous commit, so the value is stored before this returns.
        edit.commit();
    }


    @Deprecated
    private WebSettings.TextSize getTextSizePref() {
        // Legacy enum preference, read only by the initTask migration; valueOf throws for a name
        // that is not a TextSize constant.
        return WebSettings.TextSize.valueOf(prefs.getString("text_size", "NORMAL"));
    }

    private Set<String> getDefaultClearDataSet() {
        // Stores positions, not keys: if cache and history sit at indices 2 and 4 of the array,
        // the set is {"2","4"}. Reordering the resource therefore changes which entries are
        // selected.
        String[] clearDataList = appContext.getResources().getStringArray(R.array.pref_clear_data_values);
        Set<String> defSet = new HashSet<>();
        for (int i = 0; i < clearDataList.length; i++) {
            switch (clearDataList[i]) {
                case "privacy_clear_cache":
                case "privacy_clear_history":
                    defSet.add(i + "");
                    break;
            }
        }
        return defSet;
    }

    public void setTextZoom(int percent) {
        // convert linear percentage back into steps
        int step = toStoredTextZoom(percent);
        prefs.edit().putInt("text_zoom", step).apply();
    }

    /**
     * Inverse of toTextZoomPercent, ignoring densityScale: 100 maps to 10 and 50 to 0. Below 100,
     * Java division rounds toward zero, so 97 also gives 10.
     */
    static int toStoredTextZoom(int percent) {
        return (percent - 100) / DEFAULT_FONT_STEP_OFFSET + TEXT_ZOOM_OFFSET;
    }

    /**
     * Step 5 gives 100 and each step adds 5, so step 10 gives 125. That is scaled by densityScale,
     * e.g. 125 * 1.15 truncates to 143.
     */
    public int toZoomPercent(int step) {
        // Linear conversion from preference steps to zoom percentage
        return (int) ((100 + (step - DEFAULT_ZOOM_STEP_OFFSET) * DEFAULT_ZOOM_STEP_OFFSET) * densityScale);
    }

    /**
     * Step 10 gives 100 and step 20 gives 150; at densityScale 1.15 the latter becomes 172 after
     * truncation.
     */
    public int toTextZoomPercent(int step) {
        // Linear conversion from preference steps to text zoom percentage
        return (int) ((100 + (step - TEXT_ZOOM_OFFSET) * DEFAULT_FONT_STEP_OFFSET) * densityScale);
    }

    /**
     * For example, 125% stores 25/5+5 = 10, which toZoomPercent reads back as 125 before density
     * scaling.
     */
    static int toStoredDoubleTapZoom(int percent) {
        return (percent - 100) / DOUBLE_TAP_ZOOM_OFFSET + DEFAULT_DOUBLE_TAP_OFFSET;
    }

    public void setDoubleTapZoom(int percent) {
        // convert linear percentage back into steps
        int step = toStoredDoubleTapZoom(percent);
        prefs.edit().putInt("double_tap_zoom", step).apply();
    }

    private boolean hasBrowserSuffix(String userAgent) {
        return userAgent != null && userAgent.contains(BROWSER_SUFFIX);
    }

    /**
     * Value 0 builds a device agent with the Chrome token, 3 uses the desktop base, 4 uses the
     * user's own string, and 1 or 2 use the fixed iPhone or iPad entry. Each getUserAgent call is
     * a fresh preference read.
     */
    private void applyUserAgent(WebSettings settings) {
        if (getUserAgent() == 0) {
            String userAgent = buildUserAgent();
            if (!hasBrowserSuffix(userAgent)) {
                // buildUserAgent does not add the browser marker itself, so the Chrome token, the
                // Mobile Safari part and the suffix are appended here.
                userAgent += chromeVersion + " Mobile Safari/537.36 " + getBrowserSuffix();
            }
            settings.setUserAgentString(userAgent);
        } else if (getUserAgent() == 3) {
            settings.setUserAgentString(DESKTOP_USER_AGENT + chromeVersion + getBrowserSuffix());
        } else if (getUserAgent() == 4) {
            // The custom string is sent unchanged, without the browser suffix; an empty value is
            // passed on as is.
            settings.setUserAgentString(getUserAgentCustomise());
        } else {
            if (hasBrowserSuffix(USER_AGENTS[getUserAgent()])) {
                settings.setUserAgentString(USER_AGENTS[getUserAgent()]);
            } else {
                settings.setUserAgentString(USER_AGENTS[getUserAgent()] + getBrowserSuffix());
            }
        }
    }

    private String getBrowserSuffix() {
        return BROWSER_SUFFIX + AppInfo.getVersionName(appContext);
    }

    private boolean pendingRestoreTabs = true;

    public boolean isRestoreTabsOnStartup() {
        return prefs.getBoolean("restore_tabs_on_startup", false);
    }

    public void setRestoreTabsOnStartup(boolean value) {
        prefs.edit().putBoolean("restore_tabs_on_startup", value).apply();
    }

    // 应用程序打开广告上次显示时间
    public long getAppOpenAdLastShow() {
        return prefs.getLong("app_open_ad_last_show", 0L);
    }

    // 设置应用程序打开广告上次显示时间
    public void setAppOpenAdLastShow(long tm) {
        prefs.edit().putLong("app_open_ad_last_show", tm).apply();
    }


    public String getDefaultLanguage() {
        return prefs.getString("default_language", Locale.getDefault().getDisplayName());
    }

    public void setDefaultLanguage(String value) {
        prefs.edit().putString("default_language", value).apply();
    }

    public String getDefaultCountry() {
        return prefs.getString("default_country", Locale.getDefault().getLanguage());
    }

    public void setDefaultCountry(String value) {
        prefs.edit().putString("default_country", value).apply();
    }

    public static int toFontSize(int progress) {
        // Linear conversion from preference steps to text size in sp
        int fontSize = progress + 1;
        if (fontSize > 1) {
            fontSize = fontSize + DEFAULT_FONT_STEP_OFFSET - 2;
        }
        return fontSize;
    }

    public String getDefaultTextEncoding() {
        return prefs.getString("default_text_encoding", appContext.getResources().getString(R.string.pref_default_text_encoding_default));
    }

    public void setDefaultTextEncoding(String value) {
        prefs.edit().putString("default_text_encoding", value).apply();
    }

    public static String getAlwaysOption(Context context) {
        return context.getResources().getString(R.string.pref_always);
    }

    public static String getWifiOnlyOption(Context context) {
        return context.getResources().getString(R.string.pref_wifi_only);
    }

    /**
     * The labels read the same resources as the options above, so each option value equals its
     * label.
     */
    public static String getAlwaysLabel(Context context) {
        return context.getResources().getString(R.string.pref_always);
    }

    public static String getWifiOnlyLabel(Context context) {
        return context.getResources().getString(R.string.pref_wifi_only);
    }

    public String buildUserAgent() {
        Locale l = Locale.getDefault();
        StringBuffer b = new StringBuffer();
        b.append(ANDROID_VERSION);
        b.append("; ");
        String language = l.getLanguage();
        if (language != null) {
            // The language is normalized and joined with the lowercased country, so iw with IL
            // gives he-il.
            b.append(normalizeLocale(language));
            String country = l.getCountry();
            if (country != null) {
                b.append("-");
                b.append(country.toLowerCase());
            }
        } else {
            // default to English
            b.append("en");
        }
        b.append(";");
        String model = Build.MODEL;
        // The model is included only on release builds and only when it is non-empty.
        if (android.os.Build.VERSION.CODENAME.equals("REL") && model.length() > 0) {
            b.append(" ");
            b.append(model);
        }
        String id = Build.ID;
        if (id.length() > 0) {
            b.append(" Build/");
            b.append(id);
        }
        // The result reads "Mozilla/5.0 (Linux; U; Android 11; en-us; MODEL Build/ID)
        // AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 ", ending in a space.
        return String.format(userAgentFormat, b);
    }


    /**
     * Rebuilds when forced, when none is cached, or when the stored name differs from the cached
     * engine's name.
     */
    private void updateSearchEngine(boolean forceUpdate) {
        String name = getSearchEngineName();
        if (forceUpdate || searchEngine == null
                || !searchEngine.getName().equals(name)) {
            searchEngine = SearchEngineFactory.getInstance(appContext)
                    .getEngine(appContext, name);
        }
    }

    private void refreshSearchEngine() {
        // Not forced, so an unchanged name keeps the current engine object.
        updateSearchEngine(false);
    }

    /**
     * Both are set by initTask and are static, so waitForInit and getDefaultHomepage can read them
     * without an instance.
     */
    private static String homepageUrl;
    private static boolean initialized;

    public void clearAllData() {
        // Runs every clearer, including databases, unlike clearData, which handles one key at a
        // time.
        clearCache();
        clearDatabases();
        clearHistory();
        clearCookies();
        clearFormData();
        clearPasswords();
        clearGeolocation();
    }

    public void clearData(String key) {
        // Keys are the privacy_clear_* values, and the cache key also deletes web storage. An
        // unknown key does nothing and logs no event.
        switch (key) {
            case "privacy_clear_form_data":
                clearFormData();
                Analytics.logEvent("cleardata_events", "forms");
                break;
            case "privacy_clear_passwords":
                clearPasswords();
                Analytics.logEvent("cleardata_events", "password");
                break;
            case "privacy_clear_geolocation_access":
                clearGeolocation();
                Analytics.logEvent("cleardata_events", "location");
                break;
            case "privacy_clear_cache":
                clearCache();
                clearDatabases();
                Analytics.logEvent("cleardata_events", "cache");
                break;
            case "privacy_clear_history":
                clearHistory();
                Analytics.logEvent("cleardata_events", "clearhistory");
                break;
            case "privacy_clear_cookies":
                clearCookies();
                Analytics.logEvent("cleardata_events", "cookies");
                break;
            default:
                break;
        }
    }

    public void clearCache() {
        // Only the current WebView's cache is cleared, disk files included; nothing happens
        // without a tab host or view.
        if (tabHost != null) {
            WebView view = tabHost.getCurrentWebView();
            if (view != null) {
                view.clearCache(true);
            }
        }
    }

    public void clearCookies() {
        // Goes through cookieHelper, so a request made before the CookieManager is ready is
        // queued.
        cookieHelper.clearAllCookies();
    }

    public void clearDatabases() {
        // Deletes all Web Storage data held by WebStorage, for every origin.
        WebStorage.getInstance().deleteAllData();
    }

    public void clearFormData() {
        // Clears the shared form database and the top WebView's form data.
        WebViewDatabase.getInstance(appContext).clearFormData();
        if (tabHost != null) {
            WebView view = tabHost.getCurrentTopWebView();
            if (view != null) {
                view.clearFormData();
            }
        }
    }

    public void clearHistory() {
        ContentResolver resolver = appContext.getContentResolver();
        HistoryHelper.clearHistory(resolver);
        HistoryHelper.clearSearches(resolver);
        // Also deletes every stored InputUrlEntity row through the database manager.
        DatabaseManager.getInstance().deleteAll(InputUrlEntity.class);
    }

    public void clearGeolocation() {
        GeolocationPermissions.getInstance().clearAll();
    }

    public void clearPasswords() {
        WebViewDatabase db = WebViewDatabase.getInstance(appContext);
        // Removes both saved site passwords and HTTP auth credentials.
        db.clearUsernamePassword();
        db.clearHttpAuthUsernamePassword();
    }

    public void showSearchNotification() {
        String channelId = "channel_ID";
        // From Android O a channel is required, so one is created with low importance and no
        // lights or vibration. Earlier versions pass a null channel id to the compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("channel_ID", "channel_NAME",
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        } else {
            channelId = null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId);
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.notification_search);
        Intent searchIntent = new Intent(appContext, BrowserActivity.class);
        // The two intents differ only in which boolean extra they set, and both start a new task.
        searchIntent.putExtra("blink.action.OPEN_URL_SEARCH", true);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Millisecond time cast to int gives a fresh request code for each post; the settings
        // intent uses +1 so the two PendingIntents stay distinct.
        int requestCode = (int) System.currentTimeMillis();
        views.setOnClickPendingIntent(R.id.notification_search_input,
                PendingIntent.getActivity(appContext, requestCode, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent settingsIntent = new Intent(appContext, BrowserActivity.class);
        settingsIntent.putExtra("blink.action.OPEN_ADVANCED_PREFERENCES", true);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.notification_search_setting_image,
                PendingIntent.getActivity(appContext, requestCode + 1, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Ongoing, so the user cannot swipe it away; hideSearchNotification cancels it by the
        // shared id.
        builder.setSmallIcon(R.drawable.ic_browser_logo).setContent(views).setOngoing(true).setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, builder.build());
    }

    public void hideSearchNotification() {
        ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        reportPreferenceEvent(key, preferences);
        // Every change, whatever the key, re-applies all web and extension settings before the
        // key-specific step.
        refreshWebSettings();
        refreshExtSettings();
        if ("search_engine".equals(key)) {
            updateSearchEngine(false);
        } else if ("enable_quick_controls".equals(key)) {
            if (tabHost != null && tabHost.getUi() != null) {
                tabHost.getUi().setUseQuickControls(preferences.getBoolean(key, false));
            }
        } else if ("ad_block".equals(key)) {
            // With the Zenlarix engine enabled, the flag goes to its shared statics; otherwise it
            // goes to the built-in AdBlock.
            if (Zenlarix.getInstance().getEnabled()) {
                Zenlarix.getInstance().getSharedStatics().setAdBlockEnabled(isAdBlock());
            } else {
                AdBlock.getInstance().setEnabled(isAdBlock());
            }
        } else if ("block_all_3p_scripts".equals(key)) {
            if (Zenlarix.getInstance().getEnabled() && Zenlarix.getInstance().getSharedStatics() != null) {
                Zenlarix.getInstance().getSharedStatics().setScriptBlockEnabled(isBlockAll3pScripts());
            }
        } else if ("show_status_bar".equals(key)) {
            if (tabHost != null && tabHost.getUi() != null) {
                ((BaseUi) tabHost.getUi()).updateStatusBar();
            }
        } else if ("smart_load_image".equals(key)) {
            if (tabHost != null) {
                for (Tab tab : tabHost.getTabs()) {
                    if (!tab.isDestroyed()) {
                        // Images load automatically when either smart loading or plain image
                        // loading is on; destroyed tabs are skipped.
                        tab.getWebView().getSettings().setLoadsImagesAutomatically(isSmartLoadImage() || isLoadImages());
                    }
                }
            }
        } else if ("eye_protect".equals(key)) {
            if (tabHost != null) {
                tabHost.updateEyeProtect();
            }
        } else if ("eye_protect_dim".equals(key)) {
            if (tabHost != null) {
                tabHost.setEyeProtectDim(getEyeProtectDim());
            }
        } else if (!"eye_protect_schedule_start".equals(key) && !"eye_protect_schedule_end".equals(key)) {
            if ("multiprocess_mediaplayer".equals(key)) {
                if (Zenlarix.getInstance().getEnabled() && Zenlarix.getInstance().getSharedStatics() != null) {
                    Zenlarix.getInstance().getSharedStatics().setFfmpegEnabled(isMultiprocessMediaPlayer());
                }
            } else if ("toolbar_style".equals(key)) {
                if (tabHost != null) {
                    tabHost.updateToolbarStyle();
                }
            } else if ("bright_ratio".equals(key) || "dark_mode".equals(key) || "night_mode".equals(key)
                    || "enable_wallpaper".equals(key)) {
                if (tabHost != null) {
                    tabHost.getUi().updateNightMode(isNightMode());
                }
            }
        } else {
            if (tabHost != null) {
                tabHost.setEyeProtectSchedule(getEyeProtectScheduleStart(), getEyeProtectScheduleEnd());
            }
        }
    }

    private void reportPreferenceEvent(String key, SharedPreferences prefs) {
        // Logs an on or off label for a fixed set of boolean keys, and nothing for other keys, an
        // empty key or null prefs. Each label reads the new stored value with its own fallback.
        if (TextUtils.isEmpty(key) || prefs == null) {
            return;
        }
        switch (key) {
            case "force_enable_zoom":
                Analytics.logEventWithLabel("advanced_events", "forcezoom", prefs.getBoolean(key, false) ? "on" : "off");
                break;
            case "enable_javascript":
                Analytics.logEventWithLabel("advanced_events", "enableJS", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "block_popup_windows":
                Analytics.logEventWithLabel("advanced_events", "blockpopups", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "enable_geolocation":
                Analytics.logEventWithLabel("privacysecurity_events", "enableloacation", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "remember_passwords":
                Analytics.logEventWithLabel("privacysecurity_events", "rememberpasswords", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "save_formdata":
                Analytics.logEventWithLabel("privacysecurity_events", "rememberdata", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "show_security_warnings":
                Analytics.logEventWithLabel("privacysecurity_events", "securitywarning", prefs.getBoolean(key, false) ? "on" : "off");
                break;
            case "accept_cookies":
                Analytics.logEventWithLabel("privacysecurity_events", "acceptcookies", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "enable_cookies_incognito":
                Analytics.logEventWithLabel("advanced_events", "cookiesincognito", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "download_dialog_show":
                Analytics.logEventWithLabel("download_events", "downloaddialog", prefs.getBoolean(key, false) ? "on" : "off");
                break;
            case "autofit_pages":
                Analytics.logEventWithLabel("advanced_events", "auto_fitpages", prefs.getBoolean(key, true) ? "on" : "off");
                break;
            case "download_adm":
                Analytics.logEventWithLabel("download_events", "ADMdownload", prefs.getBoolean(key, false) ? "on" : "off");
                break;
            case "restore_tabs_on_startup":
                Analytics.logEventWithLabel("advanced_events", "restoretabs", prefs.getBoolean(key, true) ? "on" : "off");
                break;
        }
    }


}
