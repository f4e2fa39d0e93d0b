/*
 * ExitReasonReporter that picks ApplicationExitInfo.REASON_ANR, so only a previous run that ended
 * in an ANR is logged.
 */
package com.draverel.bumper.crash.report;

import android.app.ApplicationExitInfo;

/**
 * Logs the previous run's exit when it ended in an ANR.
 */
public class AnrReporter extends ExitReasonReporter {
    @Override
    public String getName() {
        return "AnrReporter";
    }

    @Override
    protected int getReason() {
        return ApplicationExitInfo.REASON_ANR;
    }
}
