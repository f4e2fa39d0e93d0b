/*
 * Fires a VIEW intent on the parsed URL; with no app to handle it, startActivity throws
 * ActivityNotFoundException.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Plain intents to other apps.
 */
public class IntentUtils {

    /** A plain VIEW of the URL: the system picks the app, or asks which one. */
    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
