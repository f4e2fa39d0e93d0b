/*
 * The contract through which the controller drives the screen. It covers lifecycle forwarding, tab
 * attach, switch and destroy notices, loading progress and navigation state, full-screen custom
 * views, JavaScript interfaces, menus, and the sidebar, incognito, privacy and night toggles. As
 * an interface it enforces no order between calls; that is up to each implementation.
 */
package com.lanredor.browser;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanredor.browser.view.SwipeFrameLayout;

import java.util.List;

/**
 * The browser's screen as the controller drives it.
 */
public interface UI {

    /** The pages of the bookmarks and history screen. */
    enum ComboViews {
        /**
         * The page to open first when showBookmarkHistory is called.
         */
        Bookmarks, History
    }

    /** What the home page shows. */
    enum ComboHomeViews {
        VIEW_NAV_SCREEN, VIEW_EDIT_QUICKLINKS, VIEW_NATIVE_PAGER
    }

    void onPause();

    void onResume();

    void onDestroy();

    void onConfigurationChanged(Configuration config);

    void onBackRequested(boolean enable);

    boolean handleBackPressed();

    boolean isBackEnabled();

    void addContentView(View view);

    void onRemoveView(View view);

    void attachWebView(Tab tab, WebView webView);

    void setCurrentTab(Tab tab);

    void onTabSwitched(Tab tab);

    void onTabDestroyed(Tab tab);

    void onCurrentTabClosed(Tab tab);

    void onTabPaused(Tab tab);

    void onTabStopped(Tab tab);

    void onTabListChanged(List<Tab> tabs);

    void onTabsUpdated();

    void updateForTab(Tab tab);

    void onProgressChanged(Tab tab);

    void onUrlChanged(String url);

    void onNavigationChanged(boolean isLoading);

    void onPageLoaded();

    void onRefreshRequested();

    void onRefreshStarted();

    void showStoppingToast(Tab tab);

    void showMaxTabsWarning();

    boolean isSwitchingTab();

    void updateToolbarNavigation();

    boolean isToolbarHidden();

    boolean isUrlBarFocused();

    void setFullscreenMode(boolean enable);

    /**
     * The arguments match WebChromeClient's onShowCustomView. The callback is the platform's
     * handle for ending the custom view.
     */
    void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    boolean hasCustomView();

    boolean isCustomViewHidden();

    /**
     * The key code and event come as in View and Activity key handling.
     */
    boolean onVideoKeyEvent(int keyCode, KeyEvent event);

    View getLoadingView();

    Bitmap getPlaceholderBitmap();

    void onCreateSubwindow(Tab tab, WebView subView);

    void registerJsInterface(JsInterfaceInject jsInterface, boolean replace);

    void removeJsInterface(Tab tab);

    void setErrorConsoleVisible(Tab tab, boolean show);

    void showBookmarkHistory(ComboViews startWith, Bundle extras);

    /**
     * Toolbar passes the current tab's title and its URL, or an empty string on the home page.
     */
    void showSearchBox(String title, String content);

    void setSidebarEnabled(boolean enable);

    void onSidebarToggled(boolean enable);

    void onIncognitoToggled(boolean enable);

    void onPrivacyToggled(boolean enable);

    /**
     * Toolbar.isTouchInside measures positions in this layout's coordinates.
     */
    SwipeFrameLayout getSwipeLayout();

    void releaseContent();

    boolean onMenuItemClicked(MenuItem item);

    boolean onMenuPrepared(Menu menu);

    void onTabMenuCreated(Tab tab, Menu menu);

    void onMenuVisibilityChanged(Menu menu, boolean visible);

    void onMenuUpdated(Menu menu);

    boolean isOverlayShowing();

    boolean isInputMode();

    void setUseQuickControls(boolean enable);

    void updateNightMode(boolean night);
}
