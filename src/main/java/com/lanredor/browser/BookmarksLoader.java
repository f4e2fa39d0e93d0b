/*
 * A cursor loader over the bookmarks provider URI with no projection, selection or arguments,
 * ordered by the POSITION column.
 */
package com.lanredor.browser;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.lanredor.browser.provider.BrowserContract;

/**
 * Loads the bookmarks of the browser's provider with all their columns, in folder order.
 */
public class BookmarksLoader extends CursorLoader {

    public BookmarksLoader(Context context, String accountType, String accountName) {
        // With a null projection the cursor carries every provider column in the provider's own
        // order, which index-based readers depend on.
        super(context, BrowserContract.Bookmarks.CONTENT_URI, null, null, null,
                BrowserContract.Bookmarks.POSITION);
    }
}
