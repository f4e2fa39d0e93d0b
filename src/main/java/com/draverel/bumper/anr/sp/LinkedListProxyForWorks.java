package com.draverel.bumper.anr.sp;

import android.os.Looper;

import java.util.LinkedList;

/**
 * Wraps the pending work list. On the main thread, clearing is handed off and cloning
 * yields an empty list so the main thread never runs the queued work itself.
 */
public class LinkedListProxyForWorks<E> extends LinkedList<E> {
    /**
     * Static, so a single lock guards add, clear and the copy across all instances.
     */
    private static final Object lock = new Object();
    private LinkedList<Runnable> delegate;

    public LinkedListProxyForWorks(LinkedList<Runnable> list) {
        this.delegate = list;
    }

    @Override
    public boolean add(E runnable) {
        synchronized (lock) {
            return this.delegate.add((Runnable) runnable);
        }
    }

    @Override
    public void clear() {
        // On the main thread the delegate is left untouched and clearing is passed to
        // MainQueueDrainer.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            MainQueueDrainer.handleMainThreadClear();
            return;
        }
        synchronized (lock) {
            this.delegate.clear();
        }
    }

    @Override
    public Object clone() {
        // The result is discarded; only the list returned below is used.
        super.clone();
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The empty copy means the main-thread caller finds no work to run.
            return new LinkedList();
        }
        synchronized (lock) {
            // The snapshot is taken under the lock, so a concurrent add cannot change it mid-copy.
            return new LinkedList(this.delegate);
        }
    }
}
