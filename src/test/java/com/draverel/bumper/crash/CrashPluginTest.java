/*
 * Checks the crash plugin's reporters through their log output. A crash report names the throwing
 * method and the resumed activity. The main looper's message printer reports only messages that
 * take longer than a threshold. An exit record left by a previous run goes to the ANR reporter
 * alone. Reporters run on SerialExecutor, so tests wait for it by queuing one more task behind
 * their work.
 */
package com.draverel.bumper.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;
import android.util.Printer;

import com.draverel.bumper.common.SerialExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashPluginTest {

    @Test
    public void crashReportNamesTheThrowingFrameAndTheResumedActivity() {
        // setup drives the activity to resumed, so the monitor has a resumed activity to name.
        Robolectric.buildActivity(Activity.class).setup();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));

        // The exception is created inside this test method, so its top frame, and the method named
        // in the report, is this method.
        String portrait = ShadowLog.getLogsForTag("JavaCrashReporter").get(0).msg;
        assertTrue(portrait, portrait.contains("methodName='crashReportNamesTheThrowingFrameAndTheResumedActivity'"));
        assertTrue(portrait, portrait.contains("throwableClassName='java.lang.IllegalStateException'"));
        assertEquals("crash in android.app.Activity", ShadowLog.getLogsForTag("CrashMonitorPlugin").get(0).msg);
    }

    @Test
    public void onlyMessagesBlockingTheMainThreadOverHalfASecondAreReported() {
        // Reads the logging printer set on the main Looper and calls it directly, imitating a
        // message's start and finish lines without posting anything.
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        printer.println(">>>>> Dispatching to short");
        // The Robolectric clock moves 100 ms for the short message and 600 ms for the long one.
        // Only the long one is reported, with its measured time and its finish line.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        printer.println("<<<<< Finished to short");
        printer.println(">>>>> Dispatching to long");
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        printer.println("<<<<< Finished to long");

        assertEquals(1, ShadowLog.getLogsForTag("ThreadBlockReporter").size());
        assertEquals("main thread blocked 600 ms: <<<<< Finished to long", ShadowLog.getLogsForTag("ThreadBlockReporter").get(0).msg);
    }

    @Test
    public void previousRunEndingInAnAnrIsReportedByTheAnrReporterAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's own reporters have looked before the record is added
        awaitSerialExecutor();
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The fake activity manager now holds one exit record from an ANR, which the fresh plugin
        // reads.
        activityManager.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_ANR).build());

        // A new plugin is started by hand after the record was added, so it is the only one that
        // can report it.
        CrashPlugin plugin = new CrashPlugin();
        plugin.init(app);
        plugin.start();
        awaitSerialExecutor();

        assertEquals(1, ShadowLog.getLogsForTag("AnrReporter").size());
        assertEquals(0, ShadowLog.getLogsForTag("NativeCrashReporter").size());
        assertEquals(0, ShadowLog.getLogsForTag("OomReporter").size());
    }

    /**
     * SerialExecutor runs its tasks one at a time, so once this queued countDown has run,
     * everything queued before it has finished. If that takes more than 5 seconds the test fails.
     */
    private static void awaitSerialExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        SerialExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
