/*
 * Exception-handler plugin, always enabled, that logs each uncaught throwable with its stack under
 * its name and never claims it.
 */
package com.draverel.bumper.crash.report;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.ExceptionHandlerPlugin;

/**
 * Logs the message and stack of each uncaught exception.
 */
public class ExceptionReporter extends ExceptionHandlerPlugin {
    @Override
    public String getName() {
        return "ExceptionReporter";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean handle(Thread thread, Throwable error) {
        Logger.errorThrowable(getName(), error);
        return false;
    }
}
