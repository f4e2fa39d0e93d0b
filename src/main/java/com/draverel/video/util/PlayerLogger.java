/*
 * Sends each message to the debug log under the VideoView tag.
 */
package com.draverel.video.util;

import android.util.Log;

/**
 * Writes the players' state changes to the log.
 */
public class PlayerLogger {

    public void log(String message) {
        Log.d("VideoView", message);
    }
}
