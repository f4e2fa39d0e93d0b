/*
 * Installs a Printer as the main looper's message log and times each message from its dispatch
 * line to its finished line on the uptime clock. A message that takes longer than BLOCK_MS is
 * passed to onEvent, which logs a warning with the finished line. dispatchStart is shared by the
 * two lines of each pair and is touched only from the looper's own thread.
 */
package com.draverel.bumper.crash.report;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.draverel.bumper.callback.EventListener;
import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.Plugin;

/**
 * Times each message the main looper dispatches and logs those that block it longer than
 * BLOCK_MS.
 */
public class ThreadBlockReporter extends Plugin implements EventListener {
    private static final long BLOCK_MS = 500;
    private long dispatchStart;

    @Override
    public String getName() {
        return "ThreadBlockReporter";
    }

    @Override
    public void start() {
        super.start();
        // The looper prints ">>>>> Dispatching to ..." before a message and "<<<<< Finished to ..." after it.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String line) {
                long now = SystemClock.uptimeMillis();
                if (line.startsWith(">>>>>")) {
                    dispatchStart = now;
                } else if (line.startsWith("<<<<<") && now - dispatchStart > BLOCK_MS) {
                    onEvent(line, now - dispatchStart);
                }
            }
        });
    }

    @Override
    public void onEvent(String event, long duration) {
        Logger.warn(getName(), "main thread blocked " + duration + " ms: " + event);
    }
}
