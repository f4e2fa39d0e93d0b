/*
 * Exception-handler plugin, always enabled, that logs a warning with the throwable and its
 * thread's name for every crash.
 */
package com.draverel.bumper.crash;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.ExceptionHandlerPlugin;

/**
 * Notes each crash that reaches the crash handler and lets it go on.
 */
public class CrashHandlerPlugin extends ExceptionHandlerPlugin {
    @Override
    public String getName() {
        return "CrashHandlerPlugin";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean handle(Thread thread, Throwable error) {
        Logger.warn(getName(), "uncaught " + error + " on thread " + thread.getName());
        // false: the crash is not claimed here.
        return false;
    }
}
