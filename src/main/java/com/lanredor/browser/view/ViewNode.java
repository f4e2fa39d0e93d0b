/*
 * Holds one View together with its grid row and column, x and y position, width, selection state,
 * an optional list of child nodes and an optional NodeLayout.Target. The target is reported only
 * while targetEnabled is true.
 */
package com.lanredor.browser.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view with its grid position, optional children and target.
 */

public class ViewNode {
    private View view;
    private int index;
    private int row;
    private int column;
    private float x;
    private float y;
    private float width;
    private boolean selected;
    private List<ViewNode> children;
    private NodeLayout.Target target;
    private boolean targetEnabled = true;

    public ViewNode(View view ,int index){
        this.view = view;
        this.index = index;
        targetEnabled = true;
        this.setWidth(getWidth());
        this.setAlpha(getAlpha());
    }

    /**
     * A node built with a target starts with it disabled, so getTarget returns null until
     * setTargetEnabled(true) is called.
     */
    public ViewNode(View view ,int index, NodeLayout.Target t){
        this.view = view;
        this.index = index;
        this.target = t;
        targetEnabled = false;
    }

    /**
     * The list is created lazily, so getChildren returns null and hasChildren is false until the
     * first child is added.
     */
    public void addChild(ViewNode n) {
        if (children == null) {
            children = new ArrayList<ViewNode>();
        }
        children.add(n);
    }

    public float getAlpha() {
        // Defaults to fully opaque when there is no view.
        return view != null ? view.getAlpha() : 1.0F;
    }

    public float getWidth() {
        return width;
    }

    public int getColumn() {
        return column;
    }

    public List<ViewNode> getChildren() {
        return children;
    }

    public int getIndex() {
        return index;
    }

    public int getRow() {
        return row;
    }

    public NodeLayout.Target getTarget() {
        // hasTarget can be true while this returns null, because hasTarget ignores targetEnabled.
        return targetEnabled ? target : null;
    }

    public float getX() {
        return x;
    }

    /**
     * Width is 0 until setWidth is given another value, so the right edge equals x by default.
     */
    public float getRight() {
        return x + width;
    }

    public float getY() {
        return y;
    }

    public View getView() {
        return view;
    }

    public boolean hasChildren() {
        return children != null;
    }

    public boolean hasTarget() {
        return target != null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAlpha(float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setWidth(float w) {
        width = w;
    }

    public void setTargetEnabled(boolean enabled) {
        this.targetEnabled = enabled;
    }

    /**
     * Width is set separately.
     */
    public void setBounds(float x, float y, int column, int row) {
        this.x = x;
        this.y = y;
        this.column = column;
        this.row = row;
    }

    public void setTarget(NodeLayout.Target t) {
        target = t;
    }

    public void setSelected(boolean s) {
        selected = s;
        // The selection is mirrored to the view, so the view's selected drawable state follows it.
        if (view != null) {
            view.setSelected(s);
        }
    }
}
