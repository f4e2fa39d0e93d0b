/*
 * Maps a typed-word row to and from the INPUT_WORD table. toValues leaves out _id, so the database
 * assigns it.
 */
package com.lanredor.browser.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanredor.browser.database.DatabaseTables;

/**
 * A word typed on the search page: columns 0 _id, 1 content (what was opened), 2 input_word
 * (what was typed).
 */
public class InputUrlEntity extends CommonEntity {

    private String content;
    private String inputWord;

    public InputUrlEntity() {
    }

    public InputUrlEntity(String content, String inputWord) {
        this.content = content;
        this.inputWord = inputWord;
    }

    @Override
    public String getTable() {
        return DatabaseTables.INPUT_WORD;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("input_word", inputWord);
        return values;
    }

    @Override
    public void readFrom(Cursor c) {
        // Columns are read by position, so the query must select _id, content and input_word in
        // that order. A different order puts the wrong values into these fields.
        id = c.getLong(0);
        content = c.getString(1);
        inputWord = c.getString(2);
    }
}
