/*
 * Wraps the handler given by ReceiverContextHolder in a Handler.Callback written by reflection
 * into its mCallback field. The wrapper keeps any callback that was already there, asks it first
 * and falls back to the handler's own handleMessage. It then drops the RuntimeExceptions that
 * isDeadSystem recognizes and rethrows the rest. The recoveries in this package use isDeadSystem
 * as well.
 */
package com.draverel.bumper.crash.recovery;

import android.os.Handler;
import android.os.Message;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.common.ReflectionUtils;
import com.draverel.bumper.runtime.ReceiverContextHolder;

import java.lang.reflect.Field;

/**
 * Runs each message of the ActivityThread's handler through a callback that swallows the
 * exceptions of a dead system server; every other exception goes on as before.
 */
public class SystemExceptionHandler {
    private static final String TAG = "SystemExceptionHandler";

    public void install() {
        try {
            final Handler handler = (Handler) ReceiverContextHolder.getHandler();
            Field callbackField = ReflectionUtils.getField(Handler.class, "mCallback");
            final Handler.Callback previous = (Handler.Callback) callbackField.get(handler);
            // Handler.dispatchMessage runs a message's own Runnable without consulting mCallback,
            // so exceptions from posted runnables are not caught here.
            callbackField.set(handler, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // Same order as dispatchMessage: an earlier callback that returns true has
                        // handled the message, otherwise handleMessage runs.
                        if (previous == null || !previous.handleMessage(msg)) {
                            handler.handleMessage(msg);
                        }
                    } catch (RuntimeException e) {
                        // Only RuntimeException is caught; an Error passes out unchanged.
                        if (!isDeadSystem(e)) {
                            throw e;
                        }
                        Logger.errorThrowable(TAG, e);
                    }
                    // Always true, so dispatchMessage does not call handleMessage a second time
                    // after the wrapper has already done so.
                    return true;
                }
            });
        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
        }
    }

    /**
     * True when a DeadSystemException, or from Android 12 a DeadSystemRuntimeException, is among
     * the causes.
     */
    static boolean isDeadSystem(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            // Matched by class-name prefix, so no reference to the exception classes is needed on
            // versions that lack them.
            if (cause.getClass().getName().startsWith("android.os.DeadSystem")) {
                return true;
            }
        }
        return false;
    }
}
