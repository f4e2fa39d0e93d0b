/*
 * Reads the night-mode flag from BrowserSettings and paints the decor view's background and the
 * status bar dark or white to match.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

/**
 * Light and dark colouring of an activity's window, following the night-mode setting.
 */
public class ThemeUtils {

    public static void applyTheme(Activity activity) {
        boolean night = BrowserSettings.getInstance().isNightMode();
        activity.getWindow().getDecorView().setBackgroundColor(
                night ? ContextCompat.getColor(activity, R.color.bg_color_dark) : Color.WHITE);
        setStatusBarColor(activity, night ? R.color.bg_color_dark : R.color.white);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // The colour shows only where the window draws system bar backgrounds, which
        // DisplayUtils.setupWindow turns on.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
