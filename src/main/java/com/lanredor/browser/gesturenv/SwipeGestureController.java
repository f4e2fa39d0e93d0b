/*
 * Fed by the view's gesture handling. onDown resets the state for a new gesture. onScroll decides
 * once per gesture whether it is a vertical scroll, too short, disabled or disallowed; once
 * swiping, it adds each step to the travel and moves the helper. onTouchAction ends the swipe on
 * up or cancel, and release cancels it from outside. The locked flag is only set and reported;
 * onScroll itself never reads it.
 */
package com.lanredor.browser.gesturenv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Recognises a horizontal swipe over the page: a finger moving right goes back, left goes
 * forward. Past a third of the view's width on release, the swipe navigates once: through the
 * layout's bubble when it showed, else through the callback.
 */
public class SwipeGestureController {

    public interface SwipeCallback {
        boolean canSwipe(boolean forward);

        boolean isSwipeEnabled();

        void onSwipe(boolean forward);
    }

    private final View view;
    private final SwipeCallback callback;
    private final SwipeGestureHelper helper;
    private final int touchSlop;
    private boolean swiping;
    private boolean locked;
    private boolean forward;
    private float distance;

    public SwipeGestureController(View view, SwipeCallback callback, SwipeGestureHelper helper) {
        this.view = view;
        this.callback = callback;
        this.helper = helper;
        // Travel below this many pixels is not yet treated as a swipe.
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public boolean isSwiping() {
        return swiping;
    }

    /** A vertical scroll started this gesture, so it can't turn into a swipe. */
    public boolean isSwipeLocked() {
        return locked;
    }

    public boolean onDown() {
        swiping = false;
        locked = false;
        distance = 0;
        return false;
    }

    public boolean onScroll(float startX, float dx, float dy, float x, float y) {
        if (!swiping) {
            float totalX = x - startX;
            // Locks only while horizontal travel is still under the slop. With a slop of 16,
            // totalX 10, dy 5 and dx 2, the gesture counts as vertical.
            if (Math.abs(dy) > Math.abs(dx) && Math.abs(totalX) < touchSlop) {
                locked = true;
                return false;
            }
            if (Math.abs(totalX) < touchSlop || !callback.isSwipeEnabled()) {
                return false;
            }
            // A leftward total (totalX < 0) means forward, a rightward one means back.
            forward = totalX < 0;
            if (!callback.canSwipe(forward)) {
                locked = true;
                return false;
            }
            swiping = true;
            helper.start(forward);
        }
        // Travel is counted from the step that started the swipe, not from the down point. A back
        // swipe has a negative dx, so -dx makes progress positive in both directions.
        distance += forward ? dx : -dx;
        // the bubble follows the finger's movement on screen: rightward is positive
        helper.move(-dx);
        return true;
    }

    public void onTouchAction(int action) {
        // Masking strips the pointer index bits that multi-touch actions carry.
        int masked = action & MotionEvent.ACTION_MASK;
        if (swiping && (masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_CANCEL)) {
            // Only a release navigates, never a cancel. With a width of 900 the swipe must travel
            // more than 300 pixels.
            boolean navigate = masked == MotionEvent.ACTION_UP && distance > view.getWidth() / 3f;
            swiping = false;
            // finish always runs first, ending the bubble. The callback navigates only when no
            // bubble showed, so a swipe never navigates twice.
            if (!helper.finish(navigate) && navigate) {
                callback.onSwipe(forward);
            }
        }
    }

    public void release() {
        if (swiping) {
            swiping = false;
            helper.finish(false);
        }
    }
}
