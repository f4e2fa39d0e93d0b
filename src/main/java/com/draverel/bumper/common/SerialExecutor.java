/*
 * A lazily created singleton that feeds tasks from an internal queue to its delegate, keeping at
 * most one task handed over at a time. Tasks are not submitted directly: each is wrapped so that
 * when it finishes, it pulls the next task from the queue. The queue and activeTask are guarded by
 * the instance monitor.
 */
package com.draverel.bumper.common;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one at a time, strictly in the order they are received, on a delegate
 * executor. Exceptions thrown by a task are swallowed so the next task still runs.
 */
public final class SerialExecutor implements Executor {


    private Executor delegate;


    /**
     * Holds the wrapper currently handed to the delegate; null means idle, so the next execute
     * call starts at once.
     */
    private Runnable activeTask;


    final ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();

    private static volatile SerialExecutor instance;


    private SerialExecutor() {
        this.delegate = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "bumper_serialExecutor");
            }
        });
    }

    public static SerialExecutor getInstance() {
        if (instance == null) {
            synchronized (SerialExecutor.class) {
                if (instance == null) {
                    instance = new SerialExecutor();
                }
            }
        }
        return instance;
    }
    /**
     * Runs on the caller for the first task and on the delegate thread after each task. When the
     * queue is empty, activeTask becomes null.
     */
    private synchronized void scheduleNext() {
        this.activeTask = taskQueue.poll();
        if (this.activeTask != null) {
            this.delegate.execute(this.activeTask);
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        this.taskQueue.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable ignored) {
                }
                SerialExecutor.this.scheduleNext();
            }
        });
        // Traced with tasks A and B: A starts at once and B waits. When A finishes, its wrapper
        // schedules B, and after B the executor is idle again.
        if (this.activeTask == null) {
            scheduleNext();
        }
    }

    /**
     * Only affects tasks handed over after the change. A task already executing stays on the old
     * executor.
     */
    public void setDelegate(Executor delegate) {
        this.delegate = delegate;
    }
}
