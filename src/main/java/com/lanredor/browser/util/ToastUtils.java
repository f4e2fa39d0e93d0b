/*
 * Builds toasts from the browser_toast layout and places them at the bottom, raised above the
 * toolbar height. makeToast resolves a string resource and passes the text to makeToastText. The
 * show methods build and show in one call, while the make methods return the toast unshown.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.lanredor.browser.R;

/**
 * Toast 工具类
 */

public class ToastUtils {
    /**
     * 显示一个长期时间的 toast
     */
    public static void showLong(Context context, int resourceId) {
        makeToast(context, resourceId, Toast.LENGTH_LONG).show();
    }
    public static void showLongText(Context context, String text) {
        makeToastText(context, text, Toast.LENGTH_LONG).show();
    }
    /**
     * 显示一小段时间的 toast
     */
    public static void showShort(Context context, int resourceId) {
        makeToast(context, resourceId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortText(Context context, String text) {
        makeToastText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static Toast makeToast(Context context, @StringRes int resourceId, int duration) {
        return makeToastText(context, context.getResources().getText(resourceId), duration);
    }
    /**
     * 创建一个 toast
     */
    public static Toast makeToastText(Context context, CharSequence text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.browser_toast, null);
        // The layout must contain a TextView with id android.R.id.message, otherwise setText fails
        // on null.
        TextView message = (TextView) view.findViewById(android.R.id.message);
        message.setText(text);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        // getDimension returns pixels as a float, which is truncated here, and then 10 raw pixels
        // are added. For example, a 56dp toolbar at density 3 gives 168 + 10 = 178 pixels above
        // the bottom.
        toast.setGravity(Gravity.BOTTOM, 0, (int)context.getResources().getDimension(R.dimen.toolbar_height) + 10);
        return toast;
    }


}
