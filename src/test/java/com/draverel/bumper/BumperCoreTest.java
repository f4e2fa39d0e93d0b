/*
 * Checks two things from application start: the default uncaught-exception handler is already a
 * CrashHandler, and one crash passed to it makes each of four reporters log exactly once under its
 * own tag.
 */
package com.draverel.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draverel.bumper.common.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BumperCoreTest {

    @Test
    public void appStartInstallsTheGuardAndEachCrashPluginReportsACrashOnce() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // The handler is called directly with a thread that was never started, so the test process
        // keeps running.
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        for (String tag : new String[]{"CrashHandlerPlugin", "CrashMonitorPlugin", "JavaCrashReporter", "ExceptionReporter"}) {
            assertEquals(tag, 1, ShadowLog.getLogsForTag(tag).size());
        }
    }
}
