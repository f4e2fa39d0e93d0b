/*
 * Tells whether packages are installed by asking the package manager for their info. It builds
 * store links for a package and opens them through IntentUtils. The web link also feeds the share
 * text in ClipboardUtils.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed packages and this app's store page.
 */
public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The package of the ADM download app that is installed (free or paid), or null. */
    public static String getAdmPackage(Context context) {
        // The free package is tried first, so with both installed its name is returned.
        for (String adm : new String[]{"com.dv.adm", "com.dv.adm.pay"}) {
            if (isPackageInstalled(context, adm)) {
                return adm;
            }
        }
        return null;
    }

    /** The store app's page of the package. */
    public static void openMarketPage(Activity activity, String packageName) {
        // Only a store app takes the market scheme; openMarketWebPage uses the https page instead,
        // which a browser can open.
        IntentUtils.openUrl(activity, "market://details?id=" + packageName);
    }

    public static void openMarketWebPage(Activity activity, String packageName) {
        IntentUtils.openUrl(activity, getMarketWebUrl(packageName));
    }

    public static String getMarketWebUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
