/*
 * A ProgressBar that also paints one image centred over itself at two thirds of its laid-out width
 * and height, the stop icon by default. Each constructor keeps the indeterminate drawable the
 * superclass built from the style, so removeIndeterminate can clear it and restoreIndeterminate
 * can put that same drawable back.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lanredor.browser.R;

public class ProgressImageBar extends ProgressBar {

    /**
     * Image painted over the bar in onDraw; when null only the ProgressBar itself is drawn.
     */
    Drawable drawable;

    /**
     * Image size in pixels, set by onLayout; both are zero until the first layout, so an image
     * drawn before then has no area.
     */
    int drawWidth;
    int drawHeight;

    Drawable indeterminateDrawable;

    public ProgressImageBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle);
        initDrawables(attrs);
    }

    public ProgressImageBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables(attrs);
    }

    public ProgressImageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(attrs);
    }

    public ProgressImageBar(Context context) {
        super(context);
        initDrawables(null);
    }

    private void initDrawables(AttributeSet attrs) {
        indeterminateDrawable = getIndeterminateDrawable();

        setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_stop_holo_dark));
    }

    public void removeIndeterminate() {
        setIndeterminateDrawable(null);
    }

    public void restoreIndeterminate() {
        setIndeterminateDrawable(indeterminateDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // Centres the image: a 90 by 60 bar gets a 60 by 40 image from onLayout, placed at
            // left 15 and top 10.
            int left = (getWidth() - drawWidth) / 2;
            int top = (getHeight() - drawHeight) / 2;

            drawable.setBounds(left, top, left + drawWidth, top + drawHeight);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        drawWidth = (right - left) * 2 / 3;
        drawHeight = (bottom - top) * 2 / 3;
    }

    public void setImageDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

}
