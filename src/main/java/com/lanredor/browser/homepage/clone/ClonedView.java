/*
 * A plain View that paints whatever its CloneDrawer source draws, so the look of one piece of
 * content can be shown in another place. The source is set with create or setCloneSource, and
 * refresh asks for a redraw after the source changes.
 */
package com.lanredor.browser.homepage.clone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ClonedView extends View {

    private CloneDrawer cloneSource;

    public ClonedView(Context context) {
        super(context);
    }

    public ClonedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClonedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void refresh() {
        // postInvalidate lets refresh be called from any thread, not only the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no source set, only the base View drawing happens.
        if (cloneSource != null) {
            cloneSource.drawClone(canvas);
        }
    }

    public static ClonedView create(Context context, CloneDrawer source) {
        ClonedView clonedView = new ClonedView(context);
        clonedView.setCloneSource(source);
        return clonedView;
    }

    public void setCloneSource(CloneDrawer source) {
        this.cloneSource = source;
    }
}
