/*
 * Works only through a ContentResolver on the provider's history and searches URIs.
 * updateVisitedHistory looks the page up by exact URL and then either updates the row it finds or
 * inserts a new one.
 */
package com.lanredor.browser;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.util.BitmapUtils;

/**
 * Records visited pages and clears the browsing history and the searches kept by the browser's
 * provider.
 */
public class HistoryHelper {

    /** A visit: the page's row (added on the first visit) gets the title, the time, one more visit and the icon, if any. */
    public static void updateVisitedHistory(ContentResolver resolver, String url, String title, Bitmap favicon) {
        ContentValues values = new ContentValues();
        values.put(BrowserContract.History.TITLE, title);
        values.put(BrowserContract.History.DATE_LAST_VISITED, System.currentTimeMillis());
        if (favicon != null) {
            // The icon is stored as PNG bytes. Without an icon, an existing row keeps the icon it
            // had.
            values.put(BrowserContract.History.FAVICON, BitmapUtils.toPngBytes(favicon));
        }
        try (Cursor c = resolver.query(BrowserContract.History.CONTENT_URI,
                new String[]{"_id", BrowserContract.History.VISITS}, BrowserContract.History.URL + " = ?",
                new String[]{url}, null)) {
            // A null cursor or no match falls through to the insert. When several rows share the
            // URL, only the first one is updated.
            if (c != null && c.moveToFirst()) {
                // Column 1 is the visits column requested above, so a page seen 3 times is stored
                // with 4.
                values.put(BrowserContract.History.VISITS, c.getInt(1) + 1);
                resolver.update(ContentUris.withAppendedId(BrowserContract.History.CONTENT_URI, c.getLong(0)),
                        values, null, null);
                // Returning here skips the insert, and the try block still closes the cursor.
                return;
            }
        }
        values.put(BrowserContract.History.URL, url);
        values.put(BrowserContract.History.VISITS, 1);
        resolver.insert(BrowserContract.History.CONTENT_URI, values);
    }

    public static void clearHistory(ContentResolver resolver) {
        // A null selection deletes every row the provider exposes at that URI.
        resolver.delete(BrowserContract.History.CONTENT_URI, null, null);
    }

    public static void clearSearches(ContentResolver resolver) {
        resolver.delete(BrowserContract.Searches.CONTENT_URI, null, null);
    }
}
