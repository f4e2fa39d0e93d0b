/*
 * Registers with BumperCore a crash listener that claims any crash with a dead-system exception in
 * its cause chain.
 */
package com.draverel.bumper.crash.recovery;

import com.draverel.bumper.BumperCore;
import com.draverel.bumper.common.CrashListener;

/**
 * Consumes crashes caused by a dead system server that escape the ActivityThread's handler, such
 * as those of runnables posted to it; the crash handler then keeps the main thread looping.
 */
public class DeadSystemRecovery {
    public void install() {
        // Each install adds another listener, and BumperCore.init removes them all, so call this
        // after init.
        BumperCore.INSTANCE.addCrashListener(new CrashListener() {
            @Override
            public boolean handle(Thread thread, Throwable throwable) {
                return SystemExceptionHandler.isDeadSystem(throwable);
            }
        });
    }
}
