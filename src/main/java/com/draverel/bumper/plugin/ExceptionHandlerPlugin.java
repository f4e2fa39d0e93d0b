package com.draverel.bumper.plugin;

import com.draverel.bumper.BumperCore;
import com.draverel.bumper.common.Logger;
import com.draverel.bumper.common.CrashListener;

/**
 * Defaults to REGISTER_EXCEPTION, so startPluginsOfType(REGISTER_EXCEPTION) is what picks it up.
 */
public abstract class ExceptionHandlerPlugin extends Plugin implements CrashListener {

    /**
     * Called when the plugin is started
     * <p>
     * Registers this plugin with the core when it is enabled.
     * </p>
     */
    @Override
    public void start() {
        super.start();
        // isEnabled is read again in stop; if its result changes in between, adding and removing
        // the crash listener no longer pair up.
        if (isEnabled()) {
            BumperCore.INSTANCE.addCrashListener(this);
            Logger.debug(getName(), "start called.");
        }
    }

    @Override
    public StartType getStartType() {
        return StartType.REGISTER_EXCEPTION;
    }

    /**
     * Called when the plugin is stopped
     * <p>
     * Unregisters this plugin from the core when it is enabled.
     * </p>
     */
    @Override
    public void stop() {
        super.stop();
        if (isEnabled()) {
            BumperCore.INSTANCE.removeCrashListener(this);
            Logger.debug(getName(), "stop called.");
        }
    }

    /**
     * Handles an exception raised on the given thread
     */
    @Override
    public abstract boolean handle(Thread thread, Throwable error) throws Throwable;

    public abstract boolean isEnabled();

}
