package com.draverel.bumper.anr.sp;

import java.util.LinkedList;

/**
 * Forwards additions and removals to the wrapped list; polling always yields nothing.
 */
public class LinkedListProxyForFinishers<E> extends LinkedList<E> {
    private LinkedList<Runnable> delegate;

    public LinkedListProxyForFinishers(LinkedList<Runnable> list) {
        this.delegate = list;
    }

    @Override
    public boolean add(E runnable) {
        return this.delegate.add((Runnable) runnable);
    }

    @Override
    public E poll() {
        // Returns null regardless of contents, so a poll loop ends at once while added items
        // remain in the delegate.
        return null;
    }

    @Override
    public boolean remove(Object target) {
        return this.delegate.remove(target);
    }
}
