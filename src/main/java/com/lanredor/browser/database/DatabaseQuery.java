/*
 * Groups the callback interfaces used for queries; it holds no state.
 */
package com.lanredor.browser.database;

import android.database.Cursor;

/**
 * Callbacks of DatabaseManager's queries.
 */
public class DatabaseQuery {

    /** Receives a query's cursor, which is closed when this returns. */
    public interface RowCallback {
        void onResult(Cursor cursor);
    }
}
