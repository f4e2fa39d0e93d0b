/*
 * A bubble holding an arrow and a label. Both views are looked up once inflation ends, so setIcon,
 * setExpanded and getTextView rely on that having happened. setExpanded shows or hides the label
 * and remeasures the bubble at its natural size. Every animation started on the bubble gets the
 * listener last stored; clearAnimation detaches it first.
 */
package com.lanredor.browser.gesturenv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.browser.R;

/**
 * The bubble at the screen's edge during a back or forward swipe: an arrow, and when expanded a
 * label beside it.
 */
public class NavigationBubble extends LinearLayout {

    private ImageView icon;
    private TextView text;
    private Animation.AnimationListener listener;

    public NavigationBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.navigation_icon);
        text = findViewById(R.id.navigation_text);
    }

    public TextView getTextView() {
        return text;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setExpanded(boolean expanded) {
        text.setVisibility(expanded ? VISIBLE : GONE);
        // Measuring with UNSPECIFIED at once makes the measured width reflect the label's new
        // visibility before the next layout pass.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    /** The listener set now hears this animation's start and end, as on RefreshCircleView. */
    @Override
    public void startAnimation(Animation animation) {
        // Replaces any listener the animation already had; a null stored listener leaves it with
        // none.
        animation.setAnimationListener(listener);
        super.startAnimation(animation);
    }

    /** An animation cleared before its end reports nothing. */
    @Override
    public void clearAnimation() {
        if (getAnimation() != null) {
            // The listener is detached before the super call, so clearing can no longer reach it.
            getAnimation().setAnimationListener(null);
        }
        super.clearAnimation();
    }
}
