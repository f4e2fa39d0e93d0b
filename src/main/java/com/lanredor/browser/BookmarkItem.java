/*
 * Plain public fields with no behavior, filled by whatever builds the lists; nothing here checks
 * or derives them.
 */
package com.lanredor.browser;

import android.graphics.Bitmap;

/**
 * A bookmark or folder as the bookmark lists show it.
 */
public class BookmarkItem {
    public String id;
    public String url;
    public String title;
    public Bitmap favicon;
    public Bitmap touchIcon;
    public boolean hasFavicon;
    public boolean isFolder;
    public long visits;
}
