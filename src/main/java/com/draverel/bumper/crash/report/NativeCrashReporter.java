/*
 * Supplies ApplicationExitInfo.REASON_CRASH_NATIVE as the exit reason its ExitReasonReporter base
 * reports on, and names itself for the log.
 */
package com.draverel.bumper.crash.report;

import android.app.ApplicationExitInfo;

/**
 * Logs the previous run's exit when it ended in a native crash.
 */
public class NativeCrashReporter extends ExitReasonReporter {
    @Override
    public String getName() {
        return "NativeCrashReporter";
    }

    @Override
    protected int getReason() {
        return ApplicationExitInfo.REASON_CRASH_NATIVE;
    }
}
