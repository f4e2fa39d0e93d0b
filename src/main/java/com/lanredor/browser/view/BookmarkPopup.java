/*
 * Shows a focusable bookmark action menu in a popup window beside an on-screen anchor view, with a
 * dark or light layout chosen from the night-mode setting. The caller constructs it, passes a
 * single click listener for the update, homepage, desktop and delete entries to
 * bindClickListeners, then calls showAnchored. The listener has to tell the entries apart itself.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanredor.browser.R;
import com.lanredor.browser.util.ViewUtils;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.BrowserSettings;

public class BookmarkPopup {
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * The theme is read only here, so a later night-mode change does not restyle an existing
     * popup.
     */
    public BookmarkPopup(Context context) {
        boolean nightMode = BrowserSettings.getInstance().isNightMode();
        if (nightMode) {
            contentView = View.inflate(context, R.layout.bookmark_popwindow_dark, null);
        } else {
            contentView = View.inflate(context, R.layout.bookmark_popwindow, null);
        }

        // The window is a fixed 168 dp wide and as tall as its content, and the last argument
        // makes it focusable.
        popupWindow = new PopupWindow(contentView, ViewUtils.dpToPx(context, 168), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void bindClickListeners(View.OnClickListener listener) {
        View update_btn = contentView.findViewById(R.id.popwindow_update);
        update_btn.setOnClickListener(listener);

        View add_homepage_btn = contentView.findViewById(R.id.popwindow_add_homepage);
        add_homepage_btn.setOnClickListener(listener);

        View add_desktop_btn = contentView.findViewById(R.id.popwindow_add_desktop);
        add_desktop_btn.setOnClickListener(listener);

        View delete_btn = contentView.findViewById(R.id.popwindow_delete);
        delete_btn.setOnClickListener(listener);

        // This closes the window if it is already on screen; binding never shows it.
        dismiss();
    }

    public void showAnchored(View anchor) {
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);

        int popupHeight = ViewUtils.measureHeight(popupWindow.getContentView());

        int x = xy[0];
        int y = xy[1];

        // Flip above the anchor when the popup would run off the bottom of the screen
        int screenHeight = DisplayUtils.getScreenHeight(anchor.getContext());
        // Example: screen 2000 px, anchor top 1800 and 100 high, popup 400. 1800 + 400 = 2200
        // overflows, so the popup's bottom is aligned with the anchor's bottom at y 1500. If even
        // that overflows, the popup is pinned to the bottom edge of the screen.
        if ((y + popupHeight) > screenHeight) {
            y = xy[1] - popupHeight + anchor.getHeight();
            if ((y + popupHeight) > screenHeight) {
                y = screenHeight - popupHeight;
            }
        }

        // This puts the 168 dp popup's right edge 12 dp inside the anchor's right edge. If that
        // would leave less than 16 dp on the left, the popup instead starts 16 dp right of the
        // anchor's left edge.
        int rightAlignedX = x + anchor.getWidth() - ViewUtils.dpToPx(anchor.getContext(), 180);

        if (rightAlignedX <= ViewUtils.dpToPx(anchor.getContext(), 16)) {
            x = ViewUtils.dpToPx(anchor.getContext(), 16) + x;
        } else {
            x = rightAlignedX;
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
