/*
 * Hands draining of pending work to LegacyQueueDrainer before Android O (API 26) and to
 * MainQueueDrainer from O onward.
 */
package com.draverel.bumper.anr.sp;

import android.os.Build;

public final class QueueCompat {
    private QueueCompat() {
    }

    public static void drainPending() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LegacyQueueDrainer.drainPending();
        } else {
            MainQueueDrainer.drainPending();
        }
    }
}
