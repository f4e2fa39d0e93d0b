/*
 * All three getters share invoke, which takes the current ActivityThread from
 * ActivityThreadHolder, finds the named no-argument getter on its runtime class through
 * ReflectionUtils and calls it on that object. A missing ActivityThread or getter gives null
 * instead of an exception; a failure inside the call surfaces as one of the checked reflection
 * exceptions.
 */
package com.draverel.bumper.runtime;

import com.draverel.bumper.common.ActivityThreadHolder;
import com.draverel.bumper.common.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads the ActivityThread's application thread, handler and instrumentation. Each is null when
 * the ActivityThread or its getter cannot be found.
 */
public final class ReceiverContextHolder {
    private ReceiverContextHolder() {
    }

    public static Object getApplicationThread() throws IllegalAccessException, InvocationTargetException {
        return invoke("getApplicationThread");
    }

    public static Object getHandler() throws IllegalAccessException, InvocationTargetException {
        return invoke("getHandler");
    }

    public static Object getInstrumentation() throws IllegalAccessException, InvocationTargetException {
        return invoke("getInstrumentation");
    }

    private static Object invoke(String getter) throws IllegalAccessException, InvocationTargetException {
        Object activityThread = ActivityThreadHolder.getActivityThread();
        // The null check comes first so getClass() is never called on a missing ActivityThread.
        Method method = activityThread == null ? null : ReflectionUtils.getMethod(activityThread.getClass(), getter);
        return method == null ? null : method.invoke(activityThread);
    }
}
