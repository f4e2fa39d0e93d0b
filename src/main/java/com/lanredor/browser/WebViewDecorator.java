/*
 * Attaches to one BrowserWebView at a time. That view calls back into onDraw and onTouchEvent, and
 * each touch goes both to a gesture detector, to catch flings, and to the scroll thumb, for drags.
 * setWebView detaches the previous view and creates a new thumb controller with the current
 * night-mode setting. onDraw and onTouchEvent need a view to have been set first, since
 * scrollThumb is null until then.
 */
package com.lanredor.browser;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanredor.browser.view.ScrollThumbController;

/**
 * Decorates the current tab's web view with its fast-scroll thumb: a fling over a long page shows
 * the thumb, and dragging it scrolls the page. It holds no view while the sidebar is on.
 */
public class WebViewDecorator extends GestureDetector.SimpleOnGestureListener {

    private final BaseUi ui;
    private final GestureDetector flingDetector;
    private BrowserWebView webView;
    private ScrollThumbController scrollThumb;

    public WebViewDecorator(BaseUi ui) {
        this.ui = ui;
        flingDetector = new GestureDetector(ui.getActivity(), this);
    }

    /**
     * Passing null detaches the old view, but scrollThumb still holds its old controller.
     */
    public void setWebView(BrowserWebView view) {
        if (webView != null) {
            webView.setDecorator(null);
        }
        webView = view;
        if (view != null) {
            scrollThumb = new ScrollThumbController(view, ui.getActivity(), BrowserSettings.getInstance().isNightMode());
            scrollThumb.setEnabled(true);
            view.setDecorator(this);
        }
    }

    void onDraw(Canvas canvas) {
        scrollThumb.drawThumb(canvas);
    }

    /** True when the thumb takes the touch from the page. */
    boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a fling registers even when the thumb takes the
        // touch.
        flingDetector.onTouchEvent(event);
        boolean pressed = scrollThumb.isPressed();
        boolean taken = scrollThumb.handleDrag(event) || scrollThumb.onTouch(event);
        // The thumb was pressed before this event and is not pressed after it, which marks the end
        // of a drag.
        if (pressed && !scrollThumb.isPressed()) {
            // a drag keeps the thumb shown; once let go it fades again
            scrollThumb.setAlwaysShown(true);
            scrollThumb.showDefault();
        }
        return taken;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Whether to show the thumb is left to ScrollThumbController, based on the vertical speed.
        // Returning false leaves the fling unconsumed.
        if (ScrollThumbController.shouldShow(webView, (ViewGroup) webView.getParent(), velocityY)) {
            scrollThumb.showLong();
        }
        return false;
    }
}
