/*
 * Turns an uncaught throwable and the thread it ended into a CrashPortrait, logs it at error level
 * under the plugin's name, and always returns false from handle, so the crash is never reported as
 * handled here.
 */
package com.draverel.bumper.crash.report;

import android.os.Build;

import com.draverel.bumper.common.CrashPortrait;
import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.ExceptionHandlerPlugin;

/**
 * Logs a portrait of each Java crash: the thread, the throwable and the frame that threw it.
 */
public class JavaCrashReporter extends ExceptionHandlerPlugin {
    @Override
    public String getName() {
        return "JavaCrashReporter";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean handle(Thread thread, Throwable error) {
        CrashPortrait portrait = new CrashPortrait();
        portrait.threadName = thread.getName();
        portrait.throwableClassName = error.getClass().getName();
        portrait.detailMessage = error.getMessage();
        portrait.osVersion = Build.VERSION.SDK_INT;
        StackTraceElement[] frames = error.getStackTrace();
        // frames[0] is the top of the stack, where the throwable was created; an empty trace
        // leaves className and methodName unset.
        if (frames.length > 0) {
            portrait.className = frames[0].getClassName();
            portrait.methodName = frames[0].getMethodName();
        }
        Logger.error(getName(), portrait.toString());
        return false;
    }
}
