package com.lanredor.browser.util;

/**
 * Screen brightness values.
 */
public class BrightnessUtil {

    /** No brightness of the app's own: the window follows the system (WindowManager's -1). */
    public static final float DEFAULT_BRIGHTNESS = -1f;
}
