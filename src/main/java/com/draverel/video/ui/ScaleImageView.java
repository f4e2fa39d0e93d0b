/*
 * Turns touch drags on the image into onScaled callbacks that carry the pointer's change since the
 * previous event, so the listener can resize its container.
 */
package com.draverel.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A handle that reports how far it is dragged, to resize what holds it.
 */
public class ScaleImageView extends ImageView {

    public interface OnScaledListener {
        void onScaled(float dx, float dy);
    }

    private OnScaledListener onScaledListener;
    private float lastX;
    private float lastY;

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScaledListener(OnScaledListener listener) {
        onScaledListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // the drag resizes; the window that holds the handle must not take it as a move
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && onScaledListener != null) {
            // Raw screen coordinates keep the deltas right while the handle itself moves with the
            // resized window; for example, a touch-down at rawX 100 and then a move to 130 reports
            // dx 30.
            onScaledListener.onScaled(event.getRawX() - lastX, event.getRawY() - lastY);
        }
        // The last point is stored on every event, touch-down included, so the first move is
        // measured from where the finger landed.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
