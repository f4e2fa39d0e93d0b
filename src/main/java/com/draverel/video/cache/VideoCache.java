/*
 * Paths depend on the URL alone: the same URL always maps to the same name-based UUID inside
 * video-cache under the app's cache folder, and its temporary file adds .download to that name.
 * Instances come only from Builder.
 */
package com.draverel.video.cache;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Where cached videos lie: one file per URL in the app's cache folder, and a temporary file
 * beside it.
 */
public class VideoCache {

    private final File cacheDir;
    /** The size the cache is meant to stay under, in bytes. */
    private final int maxCacheSize;

    private VideoCache(File cacheDir, int maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public File getCacheFile(String url) {
        // nameUUIDFromBytes makes a version 3 UUID from the URL's UTF-8 bytes, so the name has a
        // fixed length and carries no characters of the URL.
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public File getTempFile(String url) {
        return new File(cacheDir, getCacheFile(url).getName() + ".download");
    }

    public static class Builder {
        private final File cacheDir;
        private int maxCacheSize;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        /** In bytes. */
        public Builder maxCacheSize(int bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public VideoCache build() {
            return new VideoCache(cacheDir, maxCacheSize);
        }
    }
}
