/*
 * Supplies ApplicationExitInfo.REASON_LOW_MEMORY as the exit reason its ExitReasonReporter base
 * reports on, and names itself for the log.
 */
package com.draverel.bumper.crash.report;

import android.app.ApplicationExitInfo;

/**
 * Logs the previous run's exit when the low-memory killer ended it (out of memory).
 */
public class OomReporter extends ExitReasonReporter {
    @Override
    public String getName() {
        return "OomReporter";
    }

    @Override
    protected int getReason() {
        return ApplicationExitInfo.REASON_LOW_MEMORY;
    }
}
