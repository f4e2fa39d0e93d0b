/*
 * Sets up StateView to show the retry notice only in STATE_ERROR, where a tap calls togglePlay.
 */
package com.draverel.video.ui;

import android.content.Context;

import com.draverel.video.player.VideoView;

/**
 * Shown when the video can't be played; a tap tries again.
 */
public class ErrorView extends StateView {

    public ErrorView(Context context) {
        super(context, VideoView.STATE_ERROR, "Can't play this video. Tap to retry");
    }
}
