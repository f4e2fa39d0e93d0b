/*
 * Checks the lookups ReceiverRegistrar relies on. ReceiverContextHolder must return
 * ActivityThread's own handler, instrumentation and application thread, and a receiver registered
 * through the registrar must receive a broadcast with no error flags set. The second test covers a
 * lookup made from a background thread while no ActivityThread is available. The background caller
 * waits, a lookup on the main thread still succeeds once it is available, and both get the same
 * object. The holder's static cache is cleared first in both tests.
 */
package com.draverel.bumper.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.draverel.bumper.common.ActivityThreadHolder;
import com.draverel.bumper.runtime.ReceiverContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistrarTest {

    @Test
    public void registersOnTheBaseContextAndReadsTheActivityThread() throws Exception {
        // each test has a new ActivityThread, which the holder would otherwise keep from an earlier test
        ReflectionHelpers.setStaticField(ActivityThreadHolder.class, "activityThread", null);
        ActivityThread activityThread = ActivityThread.currentActivityThread();
        // assertSame requires the exact objects held by the ActivityThread, not copies.
        assertSame(ReflectionHelpers.getField(activityThread, "mH"), ReceiverContextHolder.getHandler());
        assertSame(activityThread.getInstrumentation(), ReceiverContextHolder.getInstrumentation());
        assertSame(activityThread.getApplicationThread(), ReceiverContextHolder.getApplicationThread());

        Application app = RuntimeEnvironment.getApplication();
        final AtomicInteger received = new AtomicInteger();
        ReceiverRegistrar.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.incrementAndGet();
            }
        }, new IntentFilter("com.lanredor.browser.test.REGISTRAR"), app);
        app.sendBroadcast(new Intent("com.lanredor.browser.test.REGISTRAR"));
        // Idling the main looper delivers the broadcast, and it must arrive exactly once.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.get());
        assertEquals(0, ReceiverRegistrar.getErrorFlags());
    }

    @Test
    public void aBackgroundLookupWaitingForTheMainThreadLetsTheMainThreadLookUp() throws Exception {
        ReflectionHelpers.setStaticField(ActivityThreadHolder.class, "activityThread", null);
        Object activityThread = RuntimeEnvironment.getActivityThread();
        // With the environment returning null, the background lookup cannot find the
        // ActivityThread and waits.
        RuntimeEnvironment.setActivityThread(null);
        final AtomicReference<Object> background = new AtomicReference<>();
        Thread thread = new Thread(() -> background.set(ActivityThreadHolder.getActivityThread()));
        thread.start();
        // Polls until the background thread is in a timed wait, or has ended, before making the
        // ActivityThread available again.
        while (thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        RuntimeEnvironment.setActivityThread(activityThread);

        // The main-thread lookup succeeds even while the background lookup is still waiting.
        assertSame(activityThread, ActivityThreadHolder.getActivityThread());
        // Running the main looper lets the waiting background lookup finish, so the join after it
        // returns and its result can be compared.
        shadowOf(Looper.getMainLooper()).idle();
        thread.join();
        assertSame(activityThread, background.get());
    }
}
