/*
 * Reads and writes the current window's attributes and the resources' display metrics. Brightness
 * goes through the window's screenBrightness, and bar queries use framework resources looked up by
 * name. Orientation comes from the configuration and fullscreen from the window flags. setupWindow
 * must run before a screen sets its status bar colour, and setStatusBarVisible toggles the same
 * fullscreen flag that isFullScreen reads.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen metrics: size, status bar, orientation and fullscreen state.
 */
public class DisplayUtils {

    /** No brightness of the window's own: the system's applies. */
    public static final float DEFAULT_BRIGHTNESS = BrightnessUtil.DEFAULT_BRIGHTNESS;

    /** The window's brightness, 0 to 1; the system's while the window sets none. */
    public static float getScreenBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness == DEFAULT_BRIGHTNESS) {
            // The system setting runs 0 to 255, with 128 assumed when it is unset, so it is
            // scaled: 255 gives 1.0 and 128 about 0.5.
            brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        return brightness;
    }

    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The change takes effect only once the params go back through setAttributes. Passing
        // DEFAULT_BRIGHTNESS (-1) hands control back to the system setting.
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDimensionPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    /**
     * The framework's status_bar_height dimension, or 0 where the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no resource has that name, so the check avoids a lookup
        // that would throw.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing config resource counts as no navigation bar.
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static boolean isPortrait(Context context) {
        // Anything not landscape, an undefined orientation included, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The orientation, as Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenMode(Activity activity) {
        return isPortrait(activity) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isFullScreen(Context activity) {
        // The cast needs an Activity; any other Context throws ClassCastException.
        return (((Activity) activity).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Lets a screen colour its own status bar (ThemeUtils); called right after setContentView. */
    public static void setupWindow(Activity activity) {
        // Clearing translucency and asking the window to draw bar backgrounds is what lets a
        // status bar colour show.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Shows the status bar, or hides it with the fullscreen flag. */
    public static void setStatusBarVisible(Window window, boolean visible) {
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
