/*
 * A full-size overlay that owns its nodes. The constructor's adapter hands their views to
 * MenuListLayout, and touches drive the open flag and the selected node. A gesture starting in an
 * edge strip opens the menu at the finger, and moves pick the node under it. Lifting runs that
 * node's target, then closes the menu; onDraw paints it only while open.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick controls: a finger put down at a side edge of the screen opens the menu of nodes
 * beside it; sliding picks a node and lifting the finger runs its target. Touches elsewhere pass
 * to the views below.
 */
public class NodeLayout extends FrameLayout {

    /** What a node does when it is picked. */
    public interface Target {
        void onTarget(ViewNode node);
    }

    private final List<ViewNode> nodes = new ArrayList<>();
    private final MenuLayout menu;
    private final int edgeWidth;
    private ViewNode selected;
    private boolean open;

    public NodeLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the menu would never be painted.
        setWillNotDraw(false);
        edgeWidth = getResources().getDimensionPixelSize(R.dimen.quick_controls_edge);
        menu = new MenuListLayout(context);
        menu.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Reads the live list, so nodes added later show at the next opening.
                return nodes.size();
            }

            @Override
            public Object getItem(int position) {
                return nodes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return nodes.get(position).getView();
            }
        });
    }

    public void addNode(View view, Target target) {
        // A node's index is its list position, which matches the adapter position that indexAt
        // returns.
        ViewNode node = new ViewNode(view, nodes.size(), target);
        node.setTargetEnabled(true);
        nodes.add(node);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down within edgeWidth of either side is taken; false lets the touch reach
                // the views below. With width 1080 and edge 40, x 20 opens the menu and x 500
                // passes.
                if (x > edgeWidth && x < getWidth() - edgeWidth) {
                    return false;
                }
                open = true;
                // the gesture stays here, whichever way it slides: no pull-to-refresh takes it
                getParent().requestDisallowInterceptTouchEvent(true);
                // rightSide is true at the left edge, so the menu opens toward the middle; the
                // view's height is the lowest bottom allowed.
                menu.arrange(x, y, x <= edgeWidth, 1f, getHeight());
                select(y);
                break;
            case MotionEvent.ACTION_MOVE:
                select(y);
                break;
            case MotionEvent.ACTION_UP:
                select(y);
                if (selected != null && selected.getTarget() != null) {
                    selected.getTarget().onTarget(selected);
                }
                // fall through: the menu closes
            case MotionEvent.ACTION_CANCEL:
                open = false;
                select(-1);
                break;
        }
        invalidate();
        return true;
    }

    private void select(int y) {
        // A closed menu or y of -1 selects nothing. indexAt's result is range-checked, so a finger
        // above or below the items clears the selection.
        int index = open && y >= 0 ? menu.indexAt(y) : -1;
        ViewNode node = index >= 0 && index < nodes.size() ? nodes.get(index) : null;
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = node;
        if (node != null) {
            node.setSelected(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (open) {
            menu.drawMenu(canvas);
        }
    }
}
