/*
 * Shows a focusable menu of copy-link, rename, delete and share actions for one download, in a
 * popup window placed beside an anchor view. The caller sets the download with setRequest and the
 * rename state with setRenameDisabled, binds one shared click listener, then calls showAnchored.
 * The listener reads the download back through getRequest. The rename state controls two things:
 * whether the rename entry gets the listener at bind time, and which colour its label gets each
 * time the popup is shown.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ViewUtils;
import com.draverel.swan.request.DownloadInfo;

public class DownloadPopup {
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * When true, the rename entry gets no listener and its label uses the item text colour.
     */
    private boolean renameDisabled;

    /**
     * Only stored and returned, for the click listener to act on; the popup never reads it.
     */
    private DownloadInfo request;

    public DownloadPopup(Context context) {
        boolean nightMode = BrowserSettings.getInstance().isNightMode();
        if (nightMode) {
            contentView = View.inflate(context, R.layout.download_popwindow_dark, null);
        } else {
            contentView = View.inflate(context, R.layout.download_popwindow, null);
        }

        // The window is a fixed 168 dp wide and content-tall, like the bookmark popup, and it is
        // focusable.
        popupWindow = new PopupWindow(contentView, ViewUtils.dpToPx(context, 168), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public DownloadInfo getRequest() {
        return request;
    }

    public void bindClickListeners(View.OnClickListener listener) {
        View copylink_btn = contentView.findViewById(R.id.popwindow_copylink);
        copylink_btn.setOnClickListener(listener);

        // Because of this check, setRenameDisabled must be called before binding for the rename
        // entry to be skipped. Setting it afterwards does not remove a listener that is already
        // attached.
        if (!renameDisabled) {
            View rename_btn = contentView.findViewById(R.id.popwindow_rename);
            rename_btn.setOnClickListener(listener);
        }

        View delete_btn = contentView.findViewById(R.id.popwindow_delete);
        delete_btn.setOnClickListener(listener);

        View share_btn = contentView.findViewById(R.id.popwindow_share);
        share_btn.setOnClickListener(listener);

        dismiss();
    }

    public void setRequest(DownloadInfo request) {
        this.request = request;
    }

    /**
     * The argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setRenameDisabled(Boolean renameDisabled) {
        this.renameDisabled = renameDisabled;
    }

    public void showAnchored(View anchor) {
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);

        int popupHeight = ViewUtils.measureHeight(popupWindow.getContentView());

        int x = xy[0];
        int y = xy[1];

        // Flip above the anchor when the popup would run off the bottom of the screen
        int screenHeight = DisplayUtils.getScreenHeight(anchor.getContext());
        // If the popup would pass the screen bottom, its bottom is aligned with the anchor's
        // bottom. If it still overflows, it is clamped to the screen's bottom edge.
        if ((y + popupHeight) > screenHeight) {
            y = xy[1] - popupHeight + anchor.getHeight();
            if ((y + popupHeight) > screenHeight) {
                y = screenHeight - popupHeight;
            }
        }


        // The label colour is recomputed on every show, so a rename state changed between shows is
        // reflected. When enabled, the colour is white in night mode and the normal title colour
        // otherwise.
        TextView rename_tv = (TextView) contentView.findViewById(R.id.rename);
        if (renameDisabled) {
            rename_tv.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.item_text_color));
        } else {
            boolean nightMode = BrowserSettings.getInstance().isNightMode();
            if (nightMode) {
                rename_tv.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.white));
            } else {
                rename_tv.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.settings_item_title_normal_color));
            }
        }

        // The popup is right-aligned 12 dp inside the anchor. It falls back to 16 dp right of the
        // anchor's left edge when the aligned left edge would be within 16 dp of the screen's
        // left.
        int rightAlignedX = x + anchor.getWidth() - ViewUtils.dpToPx(anchor.getContext(), 180);

        if (rightAlignedX <= ViewUtils.dpToPx(anchor.getContext(), 16)) {
            x = ViewUtils.dpToPx(anchor.getContext(), 16) + x;
        } else {
            x = rightAlignedX;
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
