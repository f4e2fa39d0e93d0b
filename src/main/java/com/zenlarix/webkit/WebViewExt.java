package com.zenlarix.webkit;

import android.graphics.Bitmap;
import android.view.MotionEvent;

/**
 * Extension surface for a WebView. Every method is abstract, so implementations supply all
 * behavior, including the capture scale and the intercept decision.
 */
public abstract class WebViewExt
{
    /**
     * Tag for android.util.Log messages. Keep it within 23 characters, because Log.isLoggable
     * rejects longer tags on older releases.
     */
    public static final String LOGTAG = "WebViewExt";

    /**
     * Set the WebViewClientExt that will receive various Ext callbacks.
     *
     * @param client An implementation of WebViewClientExt
     */
    public abstract void setWebViewClientExt(WebViewClientExt client);

    /**
     * Gets the current WebViewClientExt set via {@link
     * #setWebViewClientExt}.
     *
     * @return WebViewClientExt The instance currently set.
     */
    public abstract WebViewClientExt getWebViewClientExt();

    /**
     * Gets the extended WebView settings, such as the theme.
     *
     * @return WebSettingsExt The instance currently set.
     */
    public abstract WebSettingsExt getWebSettingsExt();

    /**
     * Destroy the internal state of the WebView.
     */
    public abstract void destroy();

    /**
     * Captures the content of the web page into the given bitmap.
     *
     * @param bitmap The bitmap on which to capture.
     * @param scaleX The horizontal value of the capture.
     * @param scaleY The vertical value of the capture.
     * @param left The left position of the captured area.
     * @param top The top position of the captured area.
     * @param width The width of the captured area.
     * @param height The height of the captured area.
     */
    public abstract void captureScreen(Bitmap bitmap, float scaleX,
            float scaleY, int left, int top, int width, int height);

    /**
     * Gives the WebView the chance to intercept a touch event.
     *
     * @param event the touch event
     * @return whether the event was intercepted
     */
    public abstract boolean onInterceptTouchEvent(MotionEvent event);
}
