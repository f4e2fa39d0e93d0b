/*
 * Lets a quick-link item be copied into a clone. It draws itself onto the clone's canvas and gives
 * its position relative to its parent's four edges.
 */
package com.lanredor.browser.homepage.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A quick-link item that a ClonedView can copy: it draws itself into the clone and reports its
 * place in its parent as margins (left, top, right, bottom).
 */
public class CloneableRelativeLayout extends RelativeLayout implements CloneWithLayout {

    public CloneableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawClone(Canvas canvas) {
        // Draws the whole view, background included, in its own coordinates.
        draw(canvas);
    }

    @Override
    public Rect getLayout() {
        View parent = (View) getParent();
        // Right and bottom are measured from the parent's far edges. With a parent 1080 wide and a
        // view whose right is 1000, the right margin is 80. The item must be attached to a View
        // parent.
        return new Rect(getLeft(), getTop(), parent.getWidth() - getRight(), parent.getHeight() - getBottom());
    }
}
