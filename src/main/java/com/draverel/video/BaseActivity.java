/*
 * Subclasses reach the shared player registry through getVideoViewManager, which returns
 * VideoViewManager.instance() on every call.
 */
package com.draverel.video;

import androidx.appcompat.app.AppCompatActivity;

import com.draverel.video.player.VideoViewManager;

/**
 * An activity that shows a player; the players it can show are kept by the VideoViewManager.
 */
public class BaseActivity extends AppCompatActivity {

    protected VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }
}
