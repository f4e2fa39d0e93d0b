/*
 * Exception-handler plugin that registers ActivityTracker with the application in init and, on
 * each crash, logs the class name of the resumed activity it reports.
 */
package com.draverel.bumper.crash;

import android.app.Activity;
import android.app.Application;

import com.draverel.bumper.common.ActivityTracker;
import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.ExceptionHandlerPlugin;

/**
 * Tracks the activities, so that each crash is logged with the screen last resumed.
 */
public class CrashMonitorPlugin extends ExceptionHandlerPlugin {
    @Override
    public String getName() {
        return "CrashMonitorPlugin";
    }

    @Override
    public void init(Application application) {
        super.init(application);
        ActivityTracker.register(application);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean handle(Thread thread, Throwable error) {
        // null when the tracker has no resumed activity; the log then says no activity.
        Activity activity = ActivityTracker.getActivity(ActivityTracker.RESUMED);
        Logger.error(getName(), "crash in " + (activity == null ? "no activity" : activity.getClass().getName()));
        // Never claims the crash, so handling goes on.
        return false;
    }
}
