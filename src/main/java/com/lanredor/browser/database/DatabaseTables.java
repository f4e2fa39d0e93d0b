/*
 * Table names used by the entities' getTable.
 */
package com.lanredor.browser.database;

/**
 * Table names of the app's own database (DatabaseManager).
 */
public class DatabaseTables {
    public static final String QUICKLINKTABLE = "quicklink";
    public static final String INPUT_WORD = "input_word";
}
