/*
 * Records whether the layout agreed to show its navigation bubble. Only then do move and finish
 * reach the layout. finish resets the flag, so the next start begins clean.
 */
package com.lanredor.browser.gesturenv;

import com.lanredor.browser.R;
import com.lanredor.browser.view.SwipeFrameLayout;

/**
 * Shows a swipe on the layout's navigation bubble: it enters from the swiped edge, follows the
 * finger and leaves when the swipe ends.
 */
public class SwipeGestureHelper {

    private final SwipeFrameLayout layout;
    private boolean shown;

    public SwipeGestureHelper(SwipeFrameLayout layout) {
        this.layout = layout;
    }

    void start(boolean forward) {
        layout.setDirection(forward);
        // The layout's answer decides whether this swipe is shown at all.
        shown = layout.startNavigation();
    }

    void move(float delta) {
        if (shown) {
            layout.moveOverscroll(delta);
        }
    }

    /** True when the bubble showed the swipe: the layout's navigation listener then navigates. */
    boolean finish(boolean navigated) {
        boolean wasShown = shown;
        if (shown) {
            // Passes on whether the swipe travelled far enough to navigate.
            layout.finishNavigation(navigated);
            shown = false;
        }
        return wasShown;
    }
}
