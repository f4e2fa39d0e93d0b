/*
 * Inflates the tip layout once, keeps its message and action views, and wraps it in a full-width
 * PopupWindow. setMessage returns this, so text can be chained before show.
 */
package com.lanredor.browser.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanredor.browser.R;

/**
 * A bar over the bottom toolbar telling that a download started or finished, with a button that
 * opens the downloads screen.
 */
public class DownloadTipPopup {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final TextView messageView;
    private final View actionView;

    public DownloadTipPopup(Activity activity) {
        this.activity = activity;
        View contentView = View.inflate(activity, R.layout.download_tip_popup, null);
        messageView = contentView.findViewById(R.id.tip_message);
        actionView = contentView.findViewById(R.id.tip_action);
        // Full width with wrapped height, so the bar spans the screen and is as tall as its
        // message.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DownloadTipPopup setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public void setOnActionClickListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    /** Shows it yOffset pixels above the bottom of the anchor's window (the activity's without an anchor). */
    public void show(View anchor, int yOffset) {
        // The parent serves only to find the window, so any view in the activity works. With
        // Gravity.BOTTOM, yOffset counts upward from the bottom edge.
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, yOffset);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
