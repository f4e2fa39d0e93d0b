/*
 * Replaces QueuedWork's static finisher list, and below Android 12 its pending-work list, with
 * proxy lists built from the current ones, through reflection. handleMainThreadClear is the
 * package path that has QueuedWork.processPendingWork run on the SerialExecutor. A reflection
 * failure is only logged, which can leave sFinishers replaced while sWork is not.
 */
package com.draverel.bumper.anr.sp;

import android.os.Build;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.common.ReflectionUtils;
import com.draverel.bumper.common.SerialExecutor;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * From Android 8: QueuedWork.waitToFinish on the main thread no longer waits for the finishers of
 * SharedPreferences.apply, and up to Android 11 no longer runs the queued disk writes there
 * either: they run on the serial executor instead.
 */
public final class MainQueueDrainer {
    private static final String TAG = "MainQueueDrainer";

    private MainQueueDrainer() {
    }

    @SuppressWarnings("unchecked")
    public static void drainPending() {
        try {
            Class<?> queuedWork = Class.forName("android.app.QueuedWork");
            // The proxy is built from the current list rather than an empty one.
            Field finishers = ReflectionUtils.getField(queuedWork, "sFinishers");
            finishers.set(null, new LinkedListProxyForFinishers<Runnable>((LinkedList<Runnable>) finishers.get(null)));
            // Up to Android 11 processPendingWork copies and clears sWork, which the proxy takes over.
            // From Android 12 it swaps in a new list, which would drop the writes the proxy holds.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                Field works = ReflectionUtils.getField(queuedWork, "sWork");
                works.set(null, new LinkedListProxyForWorks<Runnable>((LinkedList<Runnable>) works.get(null)));
            }
        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
        }
    }

    /**
     * The main thread skipped the queued work: QueuedWork processes it on the serial executor,
     * where the proxy copies and clears it for real.
     */
    static void handleMainThreadClear() {
        // processPendingWork is a framework static, so it is found by reflection and invoked with
        // a null receiver; each call queues one more run, and a failure there is logged on the
        // executor instead of reaching the caller.
        SerialExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ReflectionUtils.getMethod(Class.forName("android.app.QueuedWork"), "processPendingWork").invoke(null);
                } catch (Exception e) {
                    Logger.errorThrowable(TAG, e);
                }
            }
        });
    }
}
