/*
 * A lazily created single instance keeps tagged VideoViews in a map, while the config lives in a
 * static field beside it.
 */
package com.draverel.video.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared player configuration, and the players kept under a tag so that several screens can
 * show the same one.
 */
public class VideoViewManager {

    private static VideoViewManager instance;
    private static VideoViewConfig config;

    private final Map<String, VideoView> videoViews = new HashMap<>();

    public static VideoViewManager instance() {
        if (instance == null) {
            instance = new VideoViewManager();
        }
        return instance;
    }

    public static void setConfig(VideoViewConfig videoViewConfig) {
        config = videoViewConfig;
    }

    public static VideoViewConfig getConfig() {
        // Until setConfig runs, the first call builds and keeps a default config, which a later
        // setConfig replaces.
        if (config == null) {
            config = VideoViewConfig.newBuilder().build();
        }
        return config;
    }

    public void add(VideoView videoView, String tag) {
        // A tag already in use is overwritten by the new view, and get returns null for a tag that
        // was never added.
        videoViews.put(tag, videoView);
    }

    public VideoView get(String tag) {
        return videoViews.get(tag);
    }
}
