package com.lanredor.browser.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.browser.R;

/**
 * A screen's title bar: a back button and a title. It adds itself to the top of the activity's
 * content, so the layout under it leaves room of toolbar_height.
 */
public class ActionBarView extends LinearLayout {

    private final TextView titleView;
    private NavigationListener navigationListener;

    public interface NavigationListener {
        void onNavigationClick(View v);
    }

    public ActionBarView(Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.blue_color);
        TextView back = new TextView(activity);
        back.setText("Back");
        back.setTextSize(16);
        back.setTextColor(getResources().getColor(R.color.white));
        back.setPadding(36, 0, 36, 0);
        back.setOnClickListener(v -> {
            if (navigationListener != null) {
                navigationListener.onNavigationClick(v);
            }
        });
        addView(back);
        titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.white));
        addView(titleView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height)));
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }
}
