/*
 * Thin wrappers over android.util.Log at debug and error level. There are also two file helpers:
 * one makes a path's parent folders, the other updates its modified time.
 */
package com.lanredor.browser.util;

import android.util.Log;

import java.io.File;

/**
 * The app's log: messages and errors go to the Android log under the caller's tag. Also small
 * file chores.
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

    /** Makes the folder that the file at path goes in. */
    public static void checkPath(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // mkdirs also makes missing ancestors; its boolean result is not checked.
            parent.mkdirs();
        }
    }

    /** Marks the file as just used. */
    public static void updateLastAccess(String path) {
        new File(path).setLastModified(System.currentTimeMillis());
    }
}
