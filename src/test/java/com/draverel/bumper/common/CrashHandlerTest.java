/*
 * Tests how CrashHandler dispatches an error. Listeners are asked in the order they were added
 * until one returns true. A listener that throws counts as declining. An error with
 * OutOfMemoryError anywhere in its causes skips the listeners. Anything not consumed goes to the
 * default handler that was in place at install. The original default is saved and restored in
 * finally so later tests keep theirs.
 */
package com.draverel.bumper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void firstListenerReturningTrueConsumesTheRestGoToThePreviousHandler() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> forwarded = new ArrayList<>();
        final List<String> asked = new ArrayList<>();
        try {
            // A recording handler is installed as the default before install, so install captures
            // it as the handler to forward to.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> forwarded.add(error));
            CrashHandler handler = new CrashHandler();
            handler.install();
            // List.add returns true, so this listener always records "first" and consumes only
            // IllegalStateException.
            handler.addListener((thread, error) -> asked.add("first") && error instanceof IllegalStateException);
            handler.addListener((thread, error) -> {
                asked.add("second");
                throw new RuntimeException("listener fails");
            });
            Thread worker = new Thread("worker");

            handler.uncaughtException(worker, new IllegalStateException());
            assertEquals(Arrays.asList("first"), asked);
            // The first listener consumed the error, so the second was never asked and nothing was
            // forwarded.
            assertEquals(0, forwarded.size());

            // a listener that throws counts as not consumed
            Throwable notConsumed = new IllegalArgumentException();
            handler.uncaughtException(worker, notConsumed);
            assertEquals(Arrays.asList("first", "first", "second"), asked);
            assertSame(notConsumed, forwarded.get(0));

            // out of memory anywhere in the causes skips the listeners
            Throwable outOfMemory = new RuntimeException(new OutOfMemoryError());
            handler.uncaughtException(worker, outOfMemory);
            // The count is still 3 because no listener was asked about the error with an
            // OutOfMemoryError cause.
            assertEquals(3, asked.size());
            assertSame(outOfMemory, forwarded.get(1));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
