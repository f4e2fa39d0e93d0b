/*
 * Checks a download folder by finding or creating it and testing write access. It also formats the
 * usable and total space of the folder set in BrowserSettings into storage_space_text.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.text.TextUtils;

import com.draverel.swan.util.FormatUtils;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import java.io.File;

/**
 * The download folder's storage: whether a folder can take downloads, and its free space.
 */
public class StorageUtils {

    /** The folder exists, or can be made, and can be written. */
    public static boolean isPathAvailable(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // mkdirs runs only when the path is not already a folder, so this check can create the
        // folder as a side effect.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    /** Free and total space of the download folder's storage. */
    public static CharSequence getStorageSpaceText(Context context) {
        File dir = new File(BrowserSettings.getInstance().getCustomDownloadPath());
        return context.getString(R.string.storage_space_text,
                FormatUtils.formatSize(dir.getUsableSpace()), FormatUtils.formatSize(dir.getTotalSpace()));
    }
}
