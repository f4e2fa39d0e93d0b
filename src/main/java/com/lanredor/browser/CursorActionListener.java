package com.lanredor.browser;

import android.database.Cursor;

/**
 * Callbacks for cursor results and selected entries.
 */
interface CursorActionListener {
    /**
     * This interface is package-private, so only classes in com.lanredor.browser can implement these
     * callbacks.
     */
    boolean onEntrySelected(BookmarkItem item);
    boolean onStringsSelected(String... strings);
    boolean onCursorResult(Cursor result, boolean hasMore);
}
