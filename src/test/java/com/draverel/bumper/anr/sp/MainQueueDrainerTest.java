/*
 * Checks that with QueuedWork's static sFinishers replaced by LinkedListProxyForFinishers, a
 * SharedPreferences apply followed by waitToFinish still ends with the file written under
 * shared_prefs.
 */
package com.draverel.bumper.anr.sp;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainQueueDrainerTest {

    @Test
    public void applyThenWaitToFinishWithTheGuardInstalledStillWritesThePrefsFile() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ReflectionHelpers.getStaticField(QueuedWork.class, "sFinishers") instanceof LinkedListProxyForFinishers);

        app.getSharedPreferences("bumper_sp", Context.MODE_PRIVATE).edit().putString("key", "value").apply();
        // waitToFinish is where the finishers list is drained. The file existing afterwards shows
        // the pending write still completed.
        QueuedWork.waitToFinish();

        assertTrue(new File(app.getDataDir(), "shared_prefs/bumper_sp.xml").exists());
    }
}
