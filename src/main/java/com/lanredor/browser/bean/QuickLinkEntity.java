/*
 * A home-page link row in QUICKLINKTABLE. toValues and readFrom use column names, so column order
 * in a query does not matter, but every column must be present. updateToDb writes this entity
 * through the DatabaseManager singleton and returns that call's int result unchanged.
 */
package com.lanredor.browser.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanredor.browser.DatabaseManager;
import com.lanredor.browser.database.DatabaseTables;

/**
 * A link of the home page grid. A weight of -1 or less means imageUrl names a drawable; 1 or 2
 * means imageIcon holds the icon to show as it is.
 */
public class QuickLinkEntity extends CommonEntity {

    private String displayName;
    private String url;
    private String imageUrl;
    private int weight;
    private int ord;
    /**
     * May be null; it is stored and read back as a blob.
     */
    private byte[] imageIcon;

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getOrd() { return ord; }
    public void setOrd(int ord) { this.ord = ord; }
    public byte[] getImageIcon() { return imageIcon; }
    public void setImageIcon(byte[] imageIcon) { this.imageIcon = imageIcon; }

    public int updateToDb() {
        return DatabaseManager.getInstance().update(this);
    }

    @Override
    public String getTable() {
        return DatabaseTables.QUICKLINKTABLE;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("displayname", displayName);
        values.put("imageurl", imageUrl);
        values.put("weight", weight);
        values.put("ord", ord);
        values.put("url", url);
        values.put("imageicon", imageIcon);
        return values;
    }

    @Override
    public void readFrom(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so the query must select all seven.
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        displayName = c.getString(c.getColumnIndexOrThrow("displayname"));
        imageUrl = c.getString(c.getColumnIndexOrThrow("imageurl"));
        weight = c.getInt(c.getColumnIndexOrThrow("weight"));
        ord = c.getInt(c.getColumnIndexOrThrow("ord"));
        url = c.getString(c.getColumnIndexOrThrow("url"));
        imageIcon = c.getBlob(c.getColumnIndexOrThrow("imageicon"));
    }
}
