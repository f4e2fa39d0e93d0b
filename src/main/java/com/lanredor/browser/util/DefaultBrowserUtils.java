/*
 * Asks the package manager which single activity would take a plain http VIEW intent.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Which app opens web links: the system chooser (package "android"), this app or another.
 */
public class DefaultBrowserUtils {

    public static ResolveInfo getDefaultBrowserInfo(Context context) {
        // A scheme-only address is enough to match web handlers. MATCH_DEFAULT_ONLY keeps to
        // activities that can act as defaults, and the result is null when none can.
        return context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** True where some app, this one at least, can open web links. */
    public static boolean canSetDefaultBrowser(Context context) {
        return getDefaultBrowserInfo(context) != null;
    }
}
