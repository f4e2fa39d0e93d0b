/*
 * Holds Runnables in a static list until flushPending is called on a Looper thread. flushPending
 * registers one idle handler per task, and each handler posts its task to that thread's Handler
 * when the queue next goes idle.
 */
package com.lanredor.browser.util;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;
import java.util.List;

public class PendingTasks {
    private static List<Runnable> pendingTasks = new LinkedList<>();

    public static void enqueue(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * Posts each queued task once the current thread's message queue goes idle.
     */
    public static void flushPending() {
        Handler h = new Handler(Looper.myLooper());
        for (Runnable task : pendingTasks) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    h.post(task);
                    // Returning false unregisters the idle handler, so each task is posted once.
                    return false;
                }
            });
        }
        // Clearing the list is sound here because each idle handler has already captured its own
        // task.
        pendingTasks.clear();
    }
}
