/*
 * Gives views and the screen one handle on the controller. It covers the context and activity, the
 * tab and content managers, the current tab and web view, navigation, tab attach and detach
 * events, and queries for the menu, console and gestures.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.lanredor.browser.view.FindOnPageDialog;

/**
 * The browser's controller as the screen and its views reach it.
 */
public interface BrowserTab {

    Context getContext();

    Activity getActivity();

    UI getUi();

    TabManager getTabManager();

    ContentManager getContentManager();

    Tab getCurrentTab();

    WebView getCurrentWebView();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void stopLoading();

    /** Back pressed with nothing else to close: the tab goes back, or the app leaves. */
    void onBackKey();

    void onTabAttached(Tab tab);

    void onTabDetached(Tab tab);

    void onViewRemoved();

    void updateMenuState();

    /** The home page asks for voice search. */
    void onHomePageChanged();

    boolean shouldShowErrorConsole();

    boolean isGestureNavigationEnabled();

    FindOnPageDialog getFindDialog();
}
