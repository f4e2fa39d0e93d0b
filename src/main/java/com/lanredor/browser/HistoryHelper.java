package com.lanredor.browser;

import android.content.ContentResolver;

import com.lanredor.browser.provider.BrowserContract;

/**
 * Clears the browsing history and the searches kept by the browser's provider.
 */
public class HistoryHelper {

    public static void clearHistory(ContentResolver resolver) {
        resolver.delete(BrowserContract.History.CONTENT_URI, null, null);
    }

    public static void clearSearches(ContentResolver resolver) {
        resolver.delete(BrowserContract.Searches.CONTENT_URI, null, null);
    }
}
