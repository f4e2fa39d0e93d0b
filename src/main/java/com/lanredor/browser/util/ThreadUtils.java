/*
 * Hands work to the Handler from BackgroundExecutor, running it inline when the caller is already
 * on the main looper.
 */
package com.lanredor.browser.util;

import android.os.Looper;

import com.lanredor.browser.BackgroundExecutor;

/**
 * Runs work on the main (UI) thread.
 */
public class ThreadUtils {

    /** Runs the task at once on the UI thread, or posts it there from any other thread. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            BackgroundExecutor.getHandler().post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        // postDelayed and removeCallbacks use the same handler, so a task posted here is cancelled
        // by passing the same Runnable to removeCallbacks.
        BackgroundExecutor.getHandler().postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        BackgroundExecutor.getHandler().removeCallbacks(task);
    }
}
