/*
 * Plugin base whose start, on Android 11 and later, queues a job on the SerialExecutor. The job
 * reads the newest recorded process exit of this app and logs it when its reason equals getReason.
 * Subclasses choose only the reason and name, and init must run before start because the job reads
 * the saved application.
 */
package com.draverel.bumper.crash.report;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.common.SerialExecutor;
import com.draverel.bumper.plugin.Plugin;

/**
 * Logs how the previous run of the app ended when the system recorded the reason given by
 * getReason (Android 11 and later), off the main thread.
 */
abstract class ExitReasonReporter extends Plugin {
    private Application application;

    protected abstract int getReason();

    @Override
    public void init(Application application) {
        super.init(application);
        this.application = application;
    }

    @Override
    public void start() {
        super.start();
        // getHistoricalProcessExitReasons exists only from API 30, so earlier versions log
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        SerialExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                // The newest record is the exit of the run before this one.
                for (ApplicationExitInfo exit : manager.getHistoricalProcessExitReasons(null, 0, 1)) {
                    // The call asks for a null package (this app), pid 0 (any process) and at most
                    // 1 record, so only the newest exit is compared and an older matching one is
                    // never seen.
                    if (exit.getReason() == getReason()) {
                        Logger.error(getName(), exit.toString());
                    }
                }
            }
        });
    }
}
