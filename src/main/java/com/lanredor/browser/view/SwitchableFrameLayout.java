/*
 * Routes every key, pre-IME key and touch event to only one chosen child, instead of FrameLayout's
 * normal dispatch, so the other children receive no input. The target defaults to index 0.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwitchableFrameLayout extends FrameLayout {
    private int targetIndex;

    public SwitchableFrameLayout(Context context) {
        super(context);
    }

    public SwitchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If there is no child at the target index, the event is reported as unhandled.
        View targetView = getChildAt(targetIndex);
        if (targetView != null) {
            return targetView.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        View targetView = getChildAt(targetIndex);
        if (targetView != null) {
            return targetView.dispatchKeyEventPreIme(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View targetView = getChildAt(targetIndex);
        if (targetView != null) {
            // The event is passed without any coordinate offset, so the child sees the parent's
            // coordinates.
            return targetView.dispatchTouchEvent(ev);
        }
        return false;
    }

    public void setTargetChild(int index) {
        // Out-of-range indexes are ignored and leave the current target in place. A valid one also
        // moves focus to that child.
        if (index >= 0 && index < getChildCount()) {
            targetIndex = index;
            getChildAt(index).requestFocus();
        }
    }
}
