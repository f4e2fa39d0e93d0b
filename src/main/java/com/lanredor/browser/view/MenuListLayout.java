/*
 * Lays out a menu's items as a single vertical column beside a point, and draws it as one filled
 * rectangle with each item on top.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuListLayout
    extends MenuLayout
{

    public MenuListLayout(Context context)
    {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.qcMenuBackground));
    }

    @Override
    public void arrange(int x, int y, boolean rightSide, float value, int maxBottom)
    {
        // The column is one item wide and as tall as all items stacked. It opens rightward from x,
        // or ends at x when rightSide is false.
        super.arrange(x, y, rightSide, value, maxBottom);
        measureItems();
        menuWidth = itemWidth;
        menuHeight = adapter.getCount() * itemHeight;
        // the menu opens to the right of x, or ends at x
        menuLeft = x + (rightSide ? 0 : -itemWidth);
        // Centers the column on y and clamps the top at 0. The bottom clamp runs afterward: for y
        // 300 with 5 items of 80 px, the height is 400 and the top is 100, and a maxBottom of 450
        // moves the top to 50.
        menuTop = Math.max(y - menuHeight / 2, 0);
        if (menuTop + menuHeight > maxBottom)
        {
            menuTop = maxBottom - menuHeight;
        }
        if (itemViews != null)
        {
            layoutChildren();
        }
    }

    @Override
    public void drawMenu(Canvas canvas)
    {
        canvas.drawRect(menuLeft, menuTop, menuWidth + menuLeft, menuHeight + menuTop, paint);
        if (itemViews != null)
        {
            ArrayList<View> views = itemViews;
            int count = views.size();
            for (int index = 0; index < count; index++)
            {
                View view = views.get(index);
                drawItem(view, canvas);
            }

        }
    }

    @Override
    protected int indexAt(int y)
    {
        // Maps y proportionally onto the items with integer division. For example, 5 items, a
        // height of 400 and y 250 below the top give 5 * 250 / 400 = 3.
        return itemViews.size() * (y - menuTop) / menuHeight;
    }

    /**
     * Stacks the item views top-down from menuTop, each itemHeight tall and itemWidth wide. The
     * loop ends when the iterator runs out.
     */
    protected void layoutChildren()
    {
        itemViews.size();
        int top = menuTop;
        Iterator<View> iterator = itemViews.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                return;
            }
            View view = iterator.next();
            view.layout(menuLeft, top, itemWidth + menuLeft, top + itemHeight);
            top += itemHeight;
        } while (true);
    }

    private Paint paint;
}
