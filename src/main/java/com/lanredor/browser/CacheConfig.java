/*
 * Computes the cache limit once, in the constructor, and returns that fixed value from
 * getAppCacheMaxSize.
 */
package com.lanredor.browser;

import android.content.Context;
import android.os.StatFs;

/**
 * Sizes the web views' application cache from the free space of the volume its path lies on:
 * a quarter of the free space, at most 8 MiB.
 */
public class CacheConfig {

    private static final long MAX_APP_CACHE = 8 * 1024 * 1024;

    private final long appCacheMaxSize;

    public CacheConfig(Context context, AppCachePath appCache, DatabasePath database) {
        long free;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and the limit then
            // drops to 0.
            free = new StatFs(appCache.path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            free = 0;
        }
        // With 20 MiB free the limit is 5 MiB. With 100 MiB free a quarter would be 25 MiB, so the
        // 8 MiB cap applies instead.
        appCacheMaxSize = Math.min(MAX_APP_CACHE, free / 4);
    }

    public long getAppCacheMaxSize() {
        return appCacheMaxSize;
    }

    /** The application cache's folder. */
    public static class AppCachePath {
        final String path;

        public AppCachePath(String path) {
            this.path = path;
        }
    }

    /** The web databases' folder. */
    public static class DatabasePath {
        final String path;

        public DatabasePath(String path) {
            this.path = path;
        }
    }
}
