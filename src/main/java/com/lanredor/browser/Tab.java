/*
 * Each tab owns one web view, whose settings are registered with the shared settings on creation
 * and unregistered on destroy. The home page is a url value rather than a loaded page. loadUrl
 * sets it and stops the web view, which keeps any page it holds. The homeBehind and pageUnder
 * flags let Back move between that value and the web view's history. The inner clients keep url,
 * title, progress, load and security state current and tell the controller after each change. A
 * page's window.open gets at most one sub-window at a time.
 */
package com.lanredor.browser;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanredor.browser.homepage.HomeProvider;
import com.zenlarix.webkit.WebViewExt;
import com.zenlarix.webkit.Zenlarix;

/**
 * One browser tab: its web view with the clients that report loading, titles and URL changes to
 * the screen, or the home page when the tab is at HomeProvider.HOMEPAGE_URL.
 */
public class Tab {

    public enum SecurityState {
        SECURITY_STATE_NOT_SECURE, SECURITY_STATE_SECURE
    }

    private final BookmarkTab controller;
    private final boolean incognito;
    private BrowserWebView webView;
    private WebView subWebView;
    private View container;
    private View subViewContainer;
    private FrameLayout homePageView;
    private ErrorConsoleView errorConsole;
    /**
     * A new tab starts at the home page with progress 100, which means not loading.
     */
    private String url = HomeProvider.HOMEPAGE_URL;
    private String title = "";
    private int loadProgress = 100;
    private boolean inPageLoad;
    private boolean destroyed;
    /** The tab showed the home page before its first page, so Back returns there. */
    private boolean homeBehind;
    /** The home page shows over the web view's page, which Back shows again. */
    private boolean pageUnder;
    private SecurityState securityState = SecurityState.SECURITY_STATE_NOT_SECURE;

    public Tab(BookmarkTab controller, boolean incognito) {
        this.controller = controller;
        this.incognito = incognito;
        webView = new BrowserWebView(controller.getActivity());
        BrowserSettings settings = BrowserSettings.getInstance();
        // Settings are registered before any load, so the shared settings apply from the first
        // page.
        settings.registerWebSettings(webView.getSettings());
        WebViewExt ext = Zenlarix.getInstance().getWebViewExt(webView);
        // When no extension comes back for this view, only the standard settings are registered.
        if (ext != null) {
            settings.registerExtSettings(ext.getWebSettingsExt());
        }
        applyAcceptCookies(settings.isAcceptCookies());
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        webView.setDownloadListener(new BrowserDownloadListener(controller, this));
    }

    /** Shows the home page for HomeProvider.HOMEPAGE_URL, otherwise loads the page. */
    public void loadUrl(String newUrl) {
        if (HomeProvider.HOMEPAGE_URL.equals(newUrl)) {
            url = newUrl;
            title = "";
            // Stopping ends any load still running, while the web view keeps the page it already
            // shows.
            webView.stopLoading();
            // pageUnder is true when the web view already holds a page, which Back then shows
            // again. A tab that has never loaded has no URL and so nothing under the home page.
            pageUnder = webView.getUrl() != null;
        } else {
            // homeBehind turns true when a load leaves the home page and never turns false again.
            // Script blocking is set for the target URL before the load starts.
            homeBehind = homeBehind || isHomepage();
            url = newUrl;
            BrowserSettings.getInstance().applyScriptBlock(webView.getSettings(), newUrl);
            webView.loadUrl(newUrl);
        }
    }

    /** A page under the home page, the web view's history, or the home page behind the first page. */
    public boolean canGoBack() {
        // Example: a fresh tab loads a page, so homeBehind is true and the web view has no
        // history. canGoBack is true through the last term, and goBack returns to the home page.
        return pageUnder && isHomepage() || webView.canGoBack() || homeBehind && !isHomepage();
    }

    public void goBack() {
        if (pageUnder && isHomepage()) {
            // Only url and title change. The web view never stopped showing its page, so nothing
            // reloads.
            url = webView.getUrl();
            title = webView.getTitle();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else if (canGoBack()) {
            // loadUrl sets pageUnder from the page the web view holds, and it is then cleared, so
            // Back pressed again from the home page does not return to the page just left.
            loadUrl(HomeProvider.HOMEPAGE_URL);
            pageUnder = false;
        }
    }

    public boolean isHomepage() {
        return HomeProvider.HOMEPAGE_URL.equals(url);
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    /** The sub-window opened by the page, if any, else the tab's own web view. */
    public WebView getTopWindow() {
        return subWebView != null ? subWebView : webView;
    }

    public void setSubWebView(WebView view) {
        subWebView = view;
    }

    public void setSubViewContainer(View view) {
        subViewContainer = view;
    }

    public View getViewContainer() {
        return container;
    }

    public void setViewContainer(View view) {
        container = view;
    }

    public void setHomePageView(FrameLayout view) {
        homePageView = view;
    }

    public ErrorConsoleView getErrorConsole(boolean create) {
        // With create false no console is ever made, so callers can check for a console without
        // adding one.
        if (errorConsole == null && create) {
            errorConsole = new ErrorConsoleView(controller.getActivity());
        }
        return errorConsole;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIncognito() {
        return incognito;
    }

    /** Pages of the browser's own, not from the web. */
    public boolean isSpecial() {
        // The home page value counts, and so does any URL starting with about:.
        return isHomepage() || url.startsWith("about:");
    }

    public boolean inForeground() {
        // Compares by identity with the controller's current tab.
        return controller.getCurrentTab() == this;
    }

    public boolean inPageLoad() {
        return inPageLoad;
    }

    public boolean isPageLoaded() {
        return !inPageLoad;
    }

    public BookmarkTab getController() {
        return controller;
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    public SecurityState getSecurityState() {
        return securityState;
    }

    public void stopLoading() {
        // Only a load in progress is stopped.
        if (inPageLoad) {
            webView.stopLoading();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void applyAcceptCookies(boolean accept) {
        // Covers third-party cookies for this web view only; acceptance of first-party cookies is
        // not touched here.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
    }

    /** Puts the page back under a toolbar that is fully shown. */
    public void resetTitleBarState() {
        webView.setTranslationY(0);
    }

    public void destroy() {
        // Settings are unregistered before the view is destroyed, and the web view must not be
        // used after this.
        BrowserSettings.getInstance().unregisterWebSettings(webView.getSettings());
        webView.destroy();
        destroyed = true;
    }

    private class TabWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            // A start resets progress to 0, and the started URL replaces url whatever url held
            // before.
            inPageLoad = true;
            loadProgress = 0;
            url = pageUrl;
            BrowserSettings.getInstance().applyScriptBlock(view.getSettings(), pageUrl);
            // Only the scheme is checked: https: counts as secure, and anything else, including
            // about: and data:, counts as not secure.
            securityState = pageUrl.startsWith("https:") ? SecurityState.SECURITY_STATE_SECURE
                    : SecurityState.SECURITY_STATE_NOT_SECURE;
            if (inForeground()) {
                // zoom forced on the last page does not carry over
                controller.getUi().getSwipeLayout().resetZoom();
            }
            // The controller is told after every field has been set, so it reads the new page's
            // state.
            controller.onTabChanged(Tab.this);
        }

        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            inPageLoad = false;
            loadProgress = 100;
            // If the home page was shown while this page loaded, url stays at the home page and
            // the visit is not recorded.
            if (!isHomepage()) {
                url = pageUrl;
                // Incognito tabs never write history.
                if (!incognito) {
                    HistoryHelper.updateVisitedHistory(view.getContext().getContentResolver(), pageUrl,
                            view.getTitle(), view.getFavicon());
                }
            }
            controller.onTabChanged(Tab.this);
        }

        /** The page asks for a sign-in: the dialog's credentials go to the request, cancel refuses it. */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            HttpAuthDialog dialog = new HttpAuthDialog(controller.getActivity(), host, realm);
            // The typed credentials go to the handler; the host and realm passed to the listener
            // are not used.
            dialog.setCredentialListener((h, r, username, password) -> handler.proceed(username, password));
            dialog.setCancelListener(handler::cancel);
            dialog.show();
        }
    }

    /** The page's window.open: a sub-window over the tab, with a close button. */
    private void openSubWindow(Message resultMsg) {
        BrowserWebView window = new BrowserWebView(controller.getActivity());
        BrowserSettings.getInstance().registerWebSettings(window.getSettings());
        window.setWebViewClient(new WebViewClient());
        window.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView closed) {
                ((ViewGroup) subViewContainer.getParent()).removeView(subViewContainer);
                // Settings are unregistered before the destroy, as in destroy(). Clearing
                // subWebView lets onCreateWindow accept the next window.
                BrowserSettings.getInstance().unregisterWebSettings(closed.getSettings());
                closed.destroy();
                subWebView = null;
                subViewContainer = null;
            }
        });
        // subViewContainer is read right after this call returns, so it must be set through
        // setSubViewContainer by then, because ViewGroup.addView throws on a null child.
        controller.getUi().onCreateSubwindow(this, window);
        ((ViewGroup) container).addView(subViewContainer);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
        // The new view goes into the transport the message carries, and sending the message hands
        // the window to the page that asked for it.
        resultMsg.sendToTarget();
    }

    private class TabChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Returning false tells the web view that no window was made, so a second window.open
            // gets none while one is open.
            if (subWebView != null) {
                return false;
            }
            openSubWindow(resultMsg);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadProgress = newProgress;
            // Only the screen is told about progress, not the controller.
            controller.getUi().onProgressChanged(Tab.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            title = pageTitle;
            // The controller is told every time the title arrives, whether that is before or after
            // the page finishes.
            controller.onTabChanged(Tab.this);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The activity's requested orientation is passed along with the full-screen view and
            // its callback.
            controller.getUi().showCustomView(view, controller.getActivity().getRequestedOrientation(), callback);
        }

        @Override
        public void onHideCustomView() {
            controller.getUi().hideCustomView();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return controller.getUi().getLoadingView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return controller.getUi().getPlaceholderBitmap();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Messages are kept only after getErrorConsole(true) has created the console; earlier
            // ones are dropped.
            if (errorConsole != null) {
                errorConsole.addErrorMessage(message);
            }
            // Returning false also leaves the message to the web view's default handling.
            return false;
        }
    }
}
