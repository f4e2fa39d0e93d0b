/*
 * createPlayer ignores the context and returns a new, unconfigured MediaPlayer on every call; the
 * caller sets its source and listeners.
 */
package com.draverel.video.factory;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Makes the media player a VideoView plays through.
 */
public class PlayerFactory {

    public static PlayerFactory create() {
        return new PlayerFactory();
    }

    public MediaPlayer createPlayer(Context context) {
        return new MediaPlayer();
    }
}
