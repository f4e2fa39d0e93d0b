/*
 * Extends the platform web view so that an optional decorator can paint over each frame and see
 * touches before the page does.
 */
package com.lanredor.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view of a browser tab; the current tab's draws and touches pass its decorator.
 */
public class BrowserWebView extends WebView {

    private WebViewDecorator decorator;

    public BrowserWebView(Context context) {
        super(context);
    }

    void setDecorator(WebViewDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (decorator != null) {
            // The decorator draws after the page has drawn, so its marks lie on top.
            decorator.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the decorator consumes never reaches the web view. With no decorator, or with
        // one that returns false, the web view handles the touch as usual.
        return decorator != null && decorator.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
