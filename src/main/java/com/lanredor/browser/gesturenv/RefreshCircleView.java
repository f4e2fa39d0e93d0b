/*
 * A disc for the spinner, with an oval drawn in the given colour as the view's background. Any
 * listener stored by setAnimationListener is attached to each animation started on the view.
 * clearAnimation detaches it first, exactly as on NavigationBubble.
 */
package com.lanredor.browser.gesturenv;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * The round disc that carries the pull-to-refresh spinner; each animation reports to the listener
 * set when it starts.
 */
public class RefreshCircleView extends ImageView {

    private Animation.AnimationListener listener;

    public RefreshCircleView(Context context, int color) {
        super(context);
        // The oval fills the view's bounds behind whatever image is set, so the disc keeps the
        // view's size.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackground(circle);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    /** The listener set now hears this animation's start and end. */
    @Override
    public void startAnimation(Animation animation) {
        // Overwrites the animation's own listener, even with null.
        animation.setAnimationListener(listener);
        super.startAnimation(animation);
    }

    /** An animation cleared before its end reports nothing. */
    @Override
    public void clearAnimation() {
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(null);
        }
        super.clearAnimation();
    }
}
