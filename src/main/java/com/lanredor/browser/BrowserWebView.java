package com.lanredor.browser;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of a browser tab.
 */
public class BrowserWebView extends WebView {

    public BrowserWebView(Context context) {
        super(context);
    }
}
