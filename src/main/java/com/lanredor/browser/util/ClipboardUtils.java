package com.lanredor.browser.util;

import android.app.Activity;
import android.content.Intent;

import com.lanredor.browser.R;

/**
 * Sharing and copying text.
 */
public class ClipboardUtils {

    /** Shares a line naming the app with its store page, through the system's share sheet. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                PackageUtils.getMarketWebUrl(activity.getPackageName())));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
