/*
 * Installs itself as the process-wide default uncaught exception handler and remembers whichever
 * handler was there before. A crash first has its cause chain checked for OutOfMemoryError, which
 * goes straight to the earlier handler. Other crashes are offered to the listeners in order until
 * one consumes it. Only consumed crashes on a thread named "main" re-enter Looper.loop; every
 * other path ends in the earlier handler or in a silent return.
 */
package com.draverel.bumper.common;

import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

/**
 * Default Thread.UncaughtExceptionHandler implementation that offers crashes to registered
 * listeners. When a listener consumes a crash on the main thread, the main looper is
 * restarted; otherwise the crash goes to the previously installed handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Makes install idempotent, so repeated calls never overwrite previousHandler with this
     * handler.
     */
    private boolean installed;
    private final List<CrashListener> listeners = new LinkedList<>();

    private static final int MAX_CAUSE_DEPTH = 20;


    private Thread.UncaughtExceptionHandler previousHandler;

    private void forwardToPrevious(Thread thread, Throwable throwable) {
        // The self check keeps a crash from recursing back into this handler.
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The first listener returning true wins, and later listeners are not asked. The list lock is
     * held for the whole walk, so add and remove calls wait until it ends.
     */
    private boolean notifyListeners(Thread thread, Throwable throwable) throws Throwable {
        try {
            boolean consumed = false;
            synchronized (listeners) {
                for (CrashListener listener : listeners) {
                    if (listener.handle(thread, throwable)) {
                        consumed = true;
                        break;
                    }
                }
            }
            return consumed;
        } catch (Throwable listenerError) {
            return false;
        }
    }

    /**
     * Walks the cause chain with a depth cap that also ends cyclic chains. The check at depth 21
     * runs after that throwable is tested, so at most 22 throwables are examined.
     */
    private boolean isOutOfMemory(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        int depth = 0;
        Throwable cursor = throwable;
        while (cursor != null) {
            try {
                if (cursor instanceof OutOfMemoryError) {
                    return true;
                }
                if (depth > MAX_CAUSE_DEPTH) {
                    return false;
                }
                depth++;
                cursor = cursor.getCause();
            } catch (Throwable ignored) {
                break;
            }
        }
        return false;
    }

    public boolean addListener(CrashListener listener) {
        synchronized (listeners) {
            return listeners.add(listener);
        }
    }

    public void install() {
        if (installed) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If this handler is already the default, previousHandler is cleared so forwarding never
        // targets itself.
        if (previousHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } else {
            previousHandler = null;
        }
        installed = true;
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public boolean removeListener(CrashListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The cause chain is checked before listeners run, so an OutOfMemoryError is never
            // offered to them.
            if (isOutOfMemory(throwable)) {
                forwardToPrevious(thread, throwable);
                return;
            }
            if (notifyListeners(thread, throwable)) {
                // On a thread other than main, returning lets that thread end without reaching the
                // earlier handler.
                if (thread == null || !thread.getName().equals("main")) {
                    return;
                }
                // Re-enters the message loop so the main thread keeps serving events. If loop
                // returns, it is entered again.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Exception loopError) {
                        if (isOutOfMemory(loopError) || !notifyListeners(thread, loopError)) {
                            forwardToPrevious(thread, loopError);
                            break;
                        }
                    }
                }
                return;
            }
            forwardToPrevious(thread, throwable);
        } catch (Throwable unexpected) {
            forwardToPrevious(thread, unexpected);
        }
    }
}
