/*
 * Builds a bar in code from three parts: a square back button, a title that fills the remaining
 * width, and a square action icon that stays hidden until show is called. Every size comes from
 * R.dimen.toolbar_height. The constructor finishes by adding the bar as a top-gravity child of the
 * activity's content frame, so it draws over the screen's own content. Clicks on both icons go to
 * one onClick, which passes them to the matching listener.
 */
package com.lanredor.browser.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

/**
 * The title bar of a secondary screen: back, a title and one action icon. It adds itself over
 * the top of the activity's content (android.R.id.content), so the screen's layout keeps
 * R.dimen.toolbar_height free at its top.
 */
public class ActionBarView extends LinearLayout implements View.OnClickListener {

    public interface NavigationListener {
        void onNavigationClick(View view);
    }

    public interface OnActionListener {
        void onMenuClick(View view);

        void onActionClick(View view);
    }

    private final ImageView navigationView;
    private final TextView titleView;
    private final ImageView actionView;
    private NavigationListener navigationListener;
    private OnActionListener actionListener;

    public ActionBarView(Activity activity) {
        super(activity);
        // Night mode is read only here, so changing the setting later does not recolour a bar that
        // already exists.
        boolean night = BrowserSettings.getInstance().isNightMode();
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(activity, night ? R.color.bg_color_dark : R.color.white));
        int size = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        navigationView = new ImageView(activity);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        navigationView.setImageResource(R.drawable.ic_arrow_back_24dp);
        navigationView.setOnClickListener(this);
        // The icon gets a size x size square, so its touch area is as tall as the bar.
        addView(navigationView, size, size);
        titleView = new TextView(activity);
        titleView.setTextColor(ContextCompat.getColor(activity, night ? R.color.menu_text_color_dark
                : R.color.menu_text_color));
        // A width of 0 with weight 1 makes the title take whatever width the two squares leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new ImageView(activity);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        // GONE takes no space, so until show is called the title reaches the right edge.
        actionView.setVisibility(GONE);
        actionView.setOnClickListener(this);
        addView(actionView, size, size);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, size, Gravity.TOP));
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setActionIcon(int resId) {
        actionView.setImageResource(resId);
    }

    /** The bar with its action icon. */
    public void show() {
        // show also makes the bar itself visible again after hideAll.
        setVisibility(VISIBLE);
        actionView.setVisibility(VISIBLE);
    }

    /** The bar without its action icon. */
    public void hide() {
        // hide changes only the icon. After hideAll the whole bar stays gone.
        actionView.setVisibility(GONE);
    }

    /** No bar at all. */
    public void hideAll() {
        // hideAll leaves the action icon's visibility as it is, so a later show brings back both
        // the bar and the icon.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the two icons have this view as their click listener. A click whose listener has
        // not been set does nothing.
        if (v == navigationView && navigationListener != null) {
            navigationListener.onNavigationClick(v);
        } else if (v == actionView && actionListener != null) {
            actionListener.onActionClick(v);
        }
    }
}
