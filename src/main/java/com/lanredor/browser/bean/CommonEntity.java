/*
 * The base for stored rows. Each subclass names its table, supplies the columns to write and reads
 * a cursor row back. The id comes from readFrom or setId.
 */
package com.lanredor.browser.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of one of DatabaseManager's tables, identified by its _id. Two entities of one type are
 * equal when their ids are.
 */
public abstract class CommonEntity {

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The table that holds this type. */
    public abstract String getTable();

    /** The columns to store, without _id. */
    public abstract ContentValues toValues();

    /** Fills the fields from the cursor's current row. */
    public abstract void readFrom(Cursor cursor);

    @Override
    public boolean equals(Object o) {
        // Equality needs the same concrete class, so entities of different types never match even
        // with the same id. Two unsaved entities with the default id 0 compare equal.
        return o != null && o.getClass() == getClass() && ((CommonEntity) o).id == id;
    }

    @Override
    public int hashCode() {
        // The hash uses only the id, matching equals.
        return Long.hashCode(id);
    }
}
