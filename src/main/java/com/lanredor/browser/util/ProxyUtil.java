/*
 * Sets or removes the http and https proxyHost and proxyPort system properties in one loop over
 * SCHEMES, so both schemes always change together.
 */
package com.lanredor.browser.util;

import android.webkit.WebView;

/**
 * Points the web views' network stack at an HTTP proxy, or back at a direct connection,
 * through the process's proxy properties.
 */
public class ProxyUtil {

    private static final String[] SCHEMES = {"http", "https"};

    public static void setProxy(WebView view, String host, int port) {
        for (String scheme : SCHEMES) {
            System.setProperty(scheme + ".proxyHost", host);
            // A port of zero or less becomes 80: setProxy(v, host, 0) stores "80".
            System.setProperty(scheme + ".proxyPort", String.valueOf(port > 0 ? port : 80));
        }
    }

    public static void clearProxy(WebView view) {
        for (String scheme : SCHEMES) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }
}
