/*
 * Sets up StateView to show the Replay notice only in STATE_PLAYBACK_COMPLETED, where a tap calls
 * togglePlay.
 */
package com.draverel.video.ui;

import android.content.Context;

import com.draverel.video.player.VideoView;

/**
 * Shown when the video has played to its end; a tap plays it again.
 */
public class CompleteView extends StateView {

    public CompleteView(Context context) {
        super(context, VideoView.STATE_PLAYBACK_COMPLETED, "Replay");
    }
}
