/*
 * Static helpers for the player that mostly pass through to the browser's DisplayUtils and
 * ViewUtils, plus a system WindowManager lookup and parent removal.
 */
package com.draverel.video.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ViewUtils;

/**
 * Sizes, the window manager, and taking a player view out of its parent.
 */
public class PlayerUtils {

    public static int dpToPx(Context context, float dp) {
        return ViewUtils.dpToPx(context, dp);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The screen's width, with the navigation bar when asked. */
    public static int getScreenWidth(Context context, boolean withNavigationBar) {
        if (!withNavigationBar) {
            return DisplayUtils.getScreenWidth(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, system decorations included, unlike the
        // DisplayUtils width used when the navigation bar is left out.
        getWindowManager(context).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static void removeFromParent(View view) {
        // A null view, a detached view, or a view whose parent isn't a ViewGroup is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
