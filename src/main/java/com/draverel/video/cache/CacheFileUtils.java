/*
 * delete recurses depth first, emptying each folder before removing it; exists wraps File.exists
 * for a path string.
 */
package com.draverel.video.cache;

import java.io.File;

/**
 * File checks for the video cache.
 */
public class CacheFileUtils {

    /** Deletes the file, or the folder with all it holds; true when nothing is left. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that was already gone also counts as success, since !exists() then holds.
        return file.delete() || !file.exists();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
