/*
 * Content provider over one SQLite database holding the bookmarks, history and searches tables
 * plus a private key-value settings table. A static UriMatcher gives each table URI an even code
 * and each table/id URI the next odd code; table, where and whereArgs turn that code into the
 * table name and an optional _id filter, shared by query, update and delete. Writes notify
 * observers of the URI used, and query ties its cursor to that URI, so open lists learn of
 * changes. call serves only the client id, which is kept in the settings table.
 */
package com.lanredor.browser.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

/**
 * The browser's own store of bookmarks, history and searches, plus the install's client id.
 * A URI names a table, optionally followed by a row id.
 */
public class BrowserProvider extends ContentProvider {

    /**
     * Order matters: the table at index i gets matcher codes 2i and 2i+1, and table() maps back by
     * dividing by two.
     */
    private static final String[] TABLES = {
            BrowserContract.Bookmarks.TABLE, BrowserContract.History.TABLE, BrowserContract.Searches.TABLE};
    private static final String METHOD_CLIENT_ID = "client_id";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // E.g. history, index 1, gets code 2 for its table URI and 3 for history/42; # matches
            // only a numeric segment.
            MATCHER.addURI(BrowserContract.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(BrowserContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper helper;

    /** The id this install sends to the home page server; created on first use. */
    public static String getClientId(ContentResolver resolver) {
        // The resolver reaches call below, which always returns a Bundle for this method name.
        Bundle result = resolver.call(BrowserContract.AUTHORITY_URI, METHOD_CLIENT_ID, null, null);
        return result.getString(METHOD_CLIENT_ID);
    }

    @Override
    public boolean onCreate() {
        // The helper opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase, and runs onCreate once when the file is new.
        helper = new SQLiteOpenHelper(getContext(), "browser2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                        + " title TEXT, touch_icon BLOB, parent INTEGER DEFAULT 0, favicon BLOB,"
                        + " folder INTEGER NOT NULL DEFAULT 0, position INTEGER NOT NULL DEFAULT 0,"
                        + " created INTEGER, type INTEGER NOT NULL DEFAULT 1, visits INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
                        + " title TEXT, date INTEGER, visits INTEGER NOT NULL DEFAULT 0, favicon BLOB)");
                db.execSQL("CREATE TABLE searches (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " search TEXT UNIQUE, date INTEGER)");
                // settings is not in TABLES, so no URI reaches it; only call reads and writes it.
                db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every other method name gets null.
        if (!METHOD_CLIENT_ID.equals(method)) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String id;
        // key is the primary key, so at most one row comes back.
        try (Cursor c = db.query("settings", new String[]{"value"}, "key = ?",
                new String[]{METHOD_CLIENT_ID}, null, null, null)) {
            id = c.moveToFirst() ? c.getString(0) : null;
        }
        // On first use a random UUID is stored, so later calls return the same id for as long as
        // this database exists.
        if (id == null) {
            id = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("key", METHOD_CLIENT_ID);
            values.put("value", id);
            db.insert("settings", null, values);
        }
        Bundle result = new Bundle();
        result.putString(METHOD_CLIENT_ID, id);
        return result;
    }

    /** The table a URI names; a row id, if given, is added to the selection as a parameter. */
    private String table(Uri uri) {
        int match = MATCHER.match(uri);
        // NO_MATCH is -1, so an unknown URI is rejected here before it can index TABLES.
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match / 2];
    }

    private static String where(Uri uri, String selection) {
        // Even codes are table URIs without an id, so the caller's selection passes through
        // unchanged. In query, update and delete, table(uri) is evaluated first, so an unknown URI
        // has already thrown.
        if (MATCHER.match(uri) % 2 == 0) {
            return selection;
        }
        // The caller's selection is bracketed so an OR inside it cannot escape the id filter; e.g.
        // "a = 1 OR b = 2" becomes "(a = 1 OR b = 2) AND _id = ?".
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (MATCHER.match(uri) % 2 == 0) {
            return args;
        }
        // The id's placeholder comes last in where's text, so the id goes last in the arguments;
        // e.g. args {"x"} on bookmarks/7 become {"x", "7"}.
        String id = uri.getLastPathSegment();
        if (args == null) {
            return new String[]{id};
        }
        String[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = id;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Ties the cursor to this URI, so the notifyChange calls in the write methods reach its
        // observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate word in searches;
        // nothing is notified then.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // E.g. a new row 12 inserted through the bookmarks URI returns that URI followed by /12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        // Observers are notified whatever the count, including 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
