package com.draverel.bumper.common;

import android.os.Handler;
import android.os.Looper;

import com.draverel.bumper.reflect.ReflectionAccessor;

public final class ActivityThreadHolder {

    /**
     * Upper bound on how long a background caller waits for the main-thread lookup.
     */
    private static final long TIMEOUT_MS = 5000L;


    private static Object activityThread;


    private static Class activityThreadClass;


    private ActivityThreadHolder() {
    }

    /**
     * Lazy lookup, retried on every call while the result is still null. Returns null if every
     * attempt fails or the wait times out.
     */
    public static Object getActivityThread() {
        if (activityThread == null) {
            try {
                synchronized (ActivityThreadHolder.class) {
                    if (activityThread == null) {
                        if (activityThreadClass == null) {
                            activityThreadClass = Class.forName("android.app.ActivityThread");
                        }
                        activityThread = ReflectionAccessor.invokeStatic(activityThreadClass, "currentActivityThread");
                    }
                    // Off the main thread, retry the lookup on the main looper and wait for it.
                    if (activityThread == null && Looper.myLooper() != Looper.getMainLooper()) {
                        // The class monitor; the posted task notifies it whether the lookup
                        // succeeds or throws.
                        final Object lock = ActivityThreadHolder.class;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    activityThread = ReflectionAccessor.invokeStatic(activityThreadClass, "currentActivityThread");
                                } catch (Exception e) {
                                    // Returning from the catch still runs the finally block, so
                                    // the waiting caller is woken.
                                    return;
                                } finally {
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
                            }
                        });
                        // Skips waiting if the posted task has already set the value.
                        if (activityThread == null) {
                            synchronized (lock) {
                                try {
                                    // Waiting releases the class lock, so other callers go on,
                                    // and the posted task can notify only once this wait began.
                                    lock.wait(TIMEOUT_MS);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure leaves activityThread null for this call; the next call tries again.
                e.printStackTrace();
            }
        }
        return activityThread;
    }


}
