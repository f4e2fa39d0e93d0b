/*
 * Gives the API level of the running device.
 */
package com.lanredor.browser.compat;

import android.os.Build;

/**
 * The platform version the app runs on.
 */
public class AndroidVersion {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
