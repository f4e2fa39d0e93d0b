/*
 * Holds the VideoView it was made for and exposes only playing and toggling; togglePlay pauses
 * while playing and otherwise calls start.
 */
package com.draverel.video.controller;

import com.draverel.video.player.VideoView;

/**
 * What a control component may do to the player it controls.
 */
public class ControlWrapper {

    private final VideoView player;

    public ControlWrapper(VideoView player) {
        this.player = player;
    }

    public void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }
}
