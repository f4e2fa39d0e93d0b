/*
 * Callback that CrashHandler asks in turn; returning true consumes the crash.
 */
package com.draverel.bumper.common;

public interface CrashListener {


    boolean handle(Thread thread, Throwable throwable) throws Throwable;

}
