/*
 * Gives start and repeat empty bodies, so a subclass only has to write onAnimationEnd.
 */
package com.lanredor.browser.widget;

import android.view.animation.Animation;

/**
 * An animation listener for callers that only need the end.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
