/*
 * Looks the page up in the history provider by exact URL and decodes the first matching row's
 * favicon blob through BitmapUtils.
 */
package com.lanredor.browser.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.lanredor.browser.provider.BrowserContract;

/**
 * Page icons the browser already holds: the favicon stored with the page's history row.
 */
public class ImageUtils {

    /** The stored favicon of the page, or null when none was recorded. */
    public static Bitmap loadIcon(Activity activity, String url) {
        try (Cursor c = activity.getContentResolver().query(BrowserContract.History.CONTENT_URI,
                new String[]{BrowserContract.History.FAVICON}, BrowserContract.History.URL + " = ?",
                new String[]{url}, null)) {
            // A null cursor or no matching row both give null; try-with-resources closes the
            // cursor on every path.
            if (c != null && c.moveToFirst()) {
                return BitmapUtils.decodeIntoBitmap(c.getBlob(0), null);
            }
        }
        return null;
    }
}
