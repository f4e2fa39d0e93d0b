/*
 * Constants shared by BrowserProvider and its callers: the provider authority, and for each table
 * its name, content URI and column names. Each content URI is the authority URI plus the table
 * name, the same path BrowserProvider's matcher registers, so a table name and its URI stay in
 * step.
 */
package com.lanredor.browser.provider;

import android.net.Uri;

/**
 * The tables of the browser's own provider (BrowserProvider) and their columns.
 */
public class BrowserContract {

    public static final String AUTHORITY = "com.lanredor.browser.provider";
    /**
     * Every CONTENT_URI below appends its table name to this, and a row URI appends a numeric id
     * after that.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /** Bookmarks and bookmark folders; the columns are in the order readers index them. */
    public static final class Bookmarks {
        public static final String TABLE = "bookmarks";
        /**
         * Column names must match the CREATE TABLE statements in BrowserProvider.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String TOUCH_ICON = "touch_icon";
        public static final String PARENT = "parent";
        public static final String FAVICON = "favicon";
        /**
         * IS_FOLDER names the column folder, an integer flag that defaults to 0 in the schema.
         */
        public static final String IS_FOLDER = "folder";
        public static final String POSITION = "position";
        public static final String DATE_CREATED = "created";
        public static final String TYPE = "type";
        public static final String VISITS = "visits";
    }

    /** Visited pages. */
    public static final class History {
        public static final String TABLE = "history";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        public static final String URL = "url";
        public static final String TITLE = "title";
        /**
         * The column is called date and is an INTEGER in the schema.
         */
        public static final String DATE_LAST_VISITED = "date";
        public static final String VISITS = "visits";
        public static final String FAVICON = "favicon";
    }

    /** Searched words. */
    public static final class Searches {
        public static final String TABLE = "searches";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE);
        /**
         * The schema makes this column UNIQUE, so inserting a word already stored fails and the
         * provider's insert returns null.
         */
        public static final String SEARCH = "search";
        public static final String DATE = "date";
    }
}
