package com.zenlarix.webkit;

import android.webkit.WebView;

/**
 * Every callback has an empty body. Subclasses override only the events they handle, and the rest
 * are ignored.
 */
public abstract class WebViewClientExt {
    /**
     * Notify the host application ,that the page construct the document.
     *
     * @param view The WebView that is beginning to load the page.
     * @param url The url to be loaded.
     * @param isMainFrame Whether the resource is loading into the main frame,
     * or a sub-frame.
     */
    public void onDocumentConstructed(WebView view, String url,
            boolean isMainFrame) {
    }

    /**
     * Notify the host application that the page had its first visually
     * non-empty paint.
     *
     * @param view The WebView that is beginning to load the page.
     * @param url The url of the page.
     */
    public void onFirstVisuallyNonEmptyPaint(WebView view,
            String url) {
    }

    /**
     * Notify the host application that the WebView detected a candidate media
     * source, so that it can transfer the source to an external viewer.
     *
     * @param view The WebView that is beginning to load the page..
     * @param url The url of the source that was detected.
     */
    public void onMediaSourceDetected(WebView view, String url) {
    }
}
