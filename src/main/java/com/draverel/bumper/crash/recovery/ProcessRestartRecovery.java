/*
 * Registers with BumperCore a crash listener that logs a dead-system crash off the main thread and
 * kills the app's own process.
 */
package com.draverel.bumper.crash.recovery;

import android.app.Application;
import android.os.Process;

import com.draverel.bumper.BumperCore;
import com.draverel.bumper.common.CrashListener;
import com.draverel.bumper.common.Logger;

/**
 * A crash caused by a dead system server on a thread other than the main one cannot be recovered
 * in place: the process ends quietly, without a crash dialog, and the system starts it again.
 */
public class ProcessRestartRecovery {
    public void install(final Application application) {
        BumperCore.INSTANCE.addCrashListener(new CrashListener() {
            @Override
            public boolean handle(Thread thread, Throwable throwable) {
                // Main-thread crashes and all other errors return false and stay unclaimed,
                // leaving them to the other listeners.
                if (thread == application.getMainLooper().getThread() || !SystemExceptionHandler.isDeadSystem(throwable)) {
                    return false;
                }
                Logger.error("ProcessRestartRecovery", "system server died, ending " + application.getPackageName());
                // killProcess ends this process, so the return below is reached only if the kill
                // does not take effect at once.
                Process.killProcess(Process.myPid());
                return true;
            }
        });
    }
}
