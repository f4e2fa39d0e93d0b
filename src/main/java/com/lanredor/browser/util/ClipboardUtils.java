/*
 * Puts plain text on the system clipboard. It also sends a share intent whose text is
 * share_app_text filled with this package's web store address.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lanredor.browser.R;

/**
 * The system clipboard, and sharing text.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and holds only the text; it replaces whatever the clipboard
        // held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Shares a line naming the app with its store page, through the system's share sheet. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                PackageUtils.getMarketWebUrl(activity.getPackageName())));
        // The chooser wrapper always lists the apps, titled by the share string, rather than going
        // straight to a remembered default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
