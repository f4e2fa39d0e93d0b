/*
 * Keeps one process-wide VideoCache, built lazily on first use with a 512 MiB size limit. The
 * static helpers check whether a path is cached and delete the cache directory. Each helper calls
 * getCache first, so the static field is set before it is read.
 */
package com.lanredor.browser.video;

import android.content.Context;

import com.draverel.video.cache.CacheFileUtils;
import com.draverel.video.cache.VideoCache;

import java.io.File;

public class VideoCacheHelper {
    private static VideoCache cache;

    private VideoCacheHelper() {
    }

    public static boolean clearCache(Context context) {
        getCache(context);
        return CacheFileUtils.delete(cache.getCacheDir());
    }

    public static boolean isCached(Context context, String path) {
        getCache(context);
        File cacheFile = cache.getCacheFile(path);
        File tempFile = cache.getTempFile(path);

        // A path counts as cached only when both the final cache file and its temp file exist.
        return CacheFileUtils.exists(cacheFile.getAbsolutePath()) && CacheFileUtils.exists(tempFile.getAbsolutePath());
    }

    public static VideoCache getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private static VideoCache createCache(Context context) {
        // 512 * 1024 * 1024 is 536,870,912 bytes, which still fits in an int.
        return new VideoCache.Builder(context)
            .maxCacheSize(512 * 1024 * 1024)
            .build();
    }
}
