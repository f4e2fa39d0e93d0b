package com.lanredor.browser.util;

import android.util.Log;

/**
 * The app's log: messages and errors go to the Android log under the caller's tag.
 */
public class FileUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
