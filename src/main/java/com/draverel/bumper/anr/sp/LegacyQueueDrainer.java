/*
 * Swaps QueuedWork's static pending-finisher queue, through reflection, for a
 * ConcurrentLinkedQueueProxy built from the current queue. Any failure, such as a missing field or
 * a different field type, is logged and leaves the field unchanged.
 */
package com.draverel.bumper.anr.sp;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.common.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Before Android 8: QueuedWork.waitToFinish finds no finishers to wait for, while the writes of
 * SharedPreferences.apply go on in QueuedWork's own executor.
 */
public final class LegacyQueueDrainer {
    private LegacyQueueDrainer() {
    }

    @SuppressWarnings("unchecked")
    public static void drainPending() {
        try {
            // Static field, so get and set take null as the receiver.
            Field finishers = ReflectionUtils.getField(Class.forName("android.app.QueuedWork"), "sPendingWorkFinishers");
            finishers.set(null, new ConcurrentLinkedQueueProxy<Runnable>((ConcurrentLinkedQueue<Runnable>) finishers.get(null)));
        } catch (Exception e) {
            Logger.errorThrowable("LegacyQueueDrainer", e);
        }
    }
}
