package com.lanredor.browser.util;

import android.os.Environment;

/**
 * File locations used by the browser.
 */
public class FileUtils {

    public static String getDefaultDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
