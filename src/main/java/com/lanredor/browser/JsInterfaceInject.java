/*
 * Holds one video playback listener set from outside; each call to setVideoListener replaces the
 * one before.
 */
package com.lanredor.browser;

import com.lanredor.browser.video.PlayerControls;

/**
 * The script interface injected into a page; it passes the page's video events to a listener.
 */
public class JsInterfaceInject {

    private PlayerControls.PlaybackListener videoListener;

    public void setVideoListener(PlayerControls.PlaybackListener listener) {
        videoListener = listener;
    }
}
