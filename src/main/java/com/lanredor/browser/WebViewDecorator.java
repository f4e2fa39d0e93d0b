package com.lanredor.browser;

/**
 * Decorates the current tab's web view (its scroll thumb); holds no view while the sidebar is on.
 */
public class WebViewDecorator {

    private final BaseUi ui;
    private BrowserWebView webView;

    public WebViewDecorator(BaseUi ui) {
        this.ui = ui;
    }

    public void setWebView(BrowserWebView view) {
        webView = view;
    }
}
