/*
 * Builds an empty vertical panel once and lets the caller add it to or remove it from a
 * FrameLayout. A view that still has a parent can't be added again, so detach must come before
 * attaching elsewhere.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A narrow panel at the side of the page content.
 */
public class Sidebar {

    private final LinearLayout panel;

    public Sidebar(Activity activity, BrowserTab controller, BaseUi ui) {
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
    }

    public void attach(FrameLayout parent) {
        // The panel is as wide as the toolbar_height dimension, pinned to the end edge at full
        // height.
        int width = parent.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        parent.addView(panel, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void detach(FrameLayout parent) {
        parent.removeView(panel);
    }
}
