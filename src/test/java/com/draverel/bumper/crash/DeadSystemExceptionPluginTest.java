/*
 * Replaces the callback of ActivityThread's main handler with one that throws on every message,
 * then starts the plugin. Message 9001 throws a RuntimeException wrapping DeadSystemException,
 * which must be swallowed. Message 9002 throws a plain IllegalStateException, which must still
 * reach the looper. The original callback is put back in finally.
 */
package com.draverel.bumper.crash;

import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;

import com.draverel.bumper.common.ActivityThreadHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeadSystemExceptionPluginTest {

    @Test
    public void activityThreadMessagesSwallowOnlyTheExceptionsOfADeadSystem() {
        // each test has a new ActivityThread, which the holder would otherwise keep from an earlier test
        ReflectionHelpers.setStaticField(ActivityThreadHolder.class, "activityThread", null);
        // mH is ActivityThread's main handler, the one the plugin works on.
        Handler handler = ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mH");
        Handler.Callback saved = ReflectionHelpers.getField(handler, "mCallback");
        try {
            // The field is set through Handler.class because mCallback is declared there, not in
            // mH's own class.
            ReflectionHelpers.setField(Handler.class, handler, "mCallback", (Handler.Callback) msg -> {
                throw msg.what == 9001 ? new RuntimeException(new DeadSystemException()) : new IllegalStateException();
            });
            new DeadSystemExceptionPlugin(RuntimeEnvironment.getApplication()).start();

            handler.sendEmptyMessage(9001);
            // Running the looper delivers 9001. The test fails here if its exception gets out.
            shadowOf(Looper.getMainLooper()).idle();
            handler.sendEmptyMessage(9002);
            // 9002's exception is not swallowed and escapes from idle.
            assertThrows(IllegalStateException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        } finally {
            ReflectionHelpers.setField(Handler.class, handler, "mCallback", saved);
        }
    }
}
