/*
 * Tasks passed to execute run one at a time, in the order given, on a single shared thread;
 * getHandler gives the main-thread handler for posting results back.
 */
package com.lanredor.browser;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker thread for work off the UI thread, and the main-thread handler that
 * results are posted back to.
 */
public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "browser-background");
        // As a daemon thread, it does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private static Handler handler;

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** A handler on the main looper. */
    public static synchronized Handler getHandler() {
        // The method is synchronized, so concurrent first calls still share one handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
