package com.draverel.bumper.anr.sp;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Forwards additions and removals to the wrapped queue while always reporting itself
 * as empty, so callers that drain it find nothing to run.
 */
public class ConcurrentLinkedQueueProxy<E> extends ConcurrentLinkedQueue<E> {
    public ConcurrentLinkedQueue<Runnable> delegate;

    public ConcurrentLinkedQueueProxy(ConcurrentLinkedQueue<Runnable> queue) {
        this.delegate = queue;
    }

    @Override
    public boolean add(E runnable) {
        // The cast assumes only Runnable instances are added; any other element fails here with
        // ClassCastException.
        return this.delegate.add((Runnable) runnable);
    }

    @Override
    public E poll() {
        // Always null, so a drain loop stops at once while queued work stays in the delegate.
        return null;
    }

    @Override
    public boolean remove(Object target) {
        return this.delegate.remove(target);
    }

    @Override
    public boolean isEmpty() {
        return true;
    }
}
