/*
 * Holds the geometry and views that menu subclasses share. arrange rebuilds the item list from the
 * adapter, measureItems sizes every item to the largest, and drawItem paints one view at its
 * laid-out place. The adapter must be set before arrange.
 */
package com.lanredor.browser.view;

import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;

import java.util.ArrayList;

/**
 * A menu that its host view places and draws itself: the adapter's item views are laid out beside
 * a point by arrange, painted by drawMenu, and found again under a finger by indexAt.
 */
public abstract class MenuLayout {

    protected int menuWidth;
    protected int menuHeight;
    protected int menuLeft;
    protected int menuTop;
    protected int itemWidth;
    protected int itemHeight;
    protected ArrayList<View> itemViews;
    protected Adapter adapter;

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Takes the adapter's item views, at the opacity value (0 to 1); the subclass places the menu
     * beside (x, y), to the right of x or ending at it, above maxBottom.
     */
    public void arrange(int x, int y, boolean rightSide, float value, int maxBottom) {
        // A new list on every call, so views from an earlier opening are dropped.
        itemViews = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, null);
            view.setAlpha(value);
            itemViews.add(view);
        }
    }

    /** Every item takes the size of the largest. */
    protected void measureItems() {
        itemWidth = 0;
        itemHeight = 0;
        // UNSPECIFIED lets each item report its natural size, with no limit from the screen.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (View view : itemViews) {
            view.measure(unspecified, unspecified);
            itemWidth = Math.max(itemWidth, view.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
        }
    }

    protected void drawItem(View view, Canvas canvas) {
        canvas.save();
        // Shifting the canvas to the item's left and top draws it in menu coordinates; save and
        // restore undo the shift for the next item.
        canvas.translate(view.getLeft(), view.getTop());
        view.draw(canvas);
        canvas.restore();
    }

    public abstract void drawMenu(Canvas canvas);

    /** The item at y, counted from the menu's top. */
    protected abstract int indexAt(int y);
}
