/*
 * Reads the running package's version name from the package manager. A missing name or a missing
 * package both become an empty string, so callers never get null.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This app's package information.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
