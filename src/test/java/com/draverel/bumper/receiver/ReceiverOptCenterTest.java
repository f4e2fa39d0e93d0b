/*
 * Robolectric tests of receivers registered on the application: delivery, unregistering, a
 * receiver that unregisters itself while a broadcast is being delivered, one receiver under two
 * filters, and the sticky intent returned when a receiver registers. Every test feeds the same
 * `receiver` object, which appends each delivered action to `received`, so each test ends by
 * asserting how many deliveries arrived. `send` both broadcasts and drains the main looper, so the
 * list is up to date before the next step runs. Tests that leave a registration in place
 * unregister it at the end.
 */
package com.draverel.bumper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverOptCenterTest {

    /**
     * The Robolectric application. JUnit builds a new instance of this class for each test, so
     * `received` and `receiver` start fresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Delivered actions in arrival order. The tests assert only on its size.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * One receiver object is reused under several filters, so a single unregister call has to
     * remove every registration it holds.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    private void send(String action) {
        // The broadcast is queued on the main looper rather than delivered during this call, so
        // without the idle below the receiver would not have run when the caller asserts.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appRegistrationIsMergedReceivesAndUnregisterStopsIt() {
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The shadow lists every registered receiver. None may be the test's own object, which
        // shows that the app's registration goes through a different receiver object. If the list
        // is empty, the loop checks nothing.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertNotSame(receiver, wrapper.broadcastReceiver);
        }
        // One broadcast before unregistering and one after: only the first is delivered, giving a
        // size of 1.
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        app.unregisterReceiver(receiver);
        send(ConnectivityManager.CONNECTIVITY_ACTION);

        assertEquals(1, received.size());
    }

    @Test
    public void aReceiverUnregisteringItselfLeavesTheNextOneItsBroadcast() {
        // This first receiver unregisters itself from inside its own delivery. The second
        // receiver, on the same action, must still get that broadcast, so `received` ends with
        // exactly 1.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                app.unregisterReceiver(this);
            }
        }, new IntentFilter("com.lanredor.browser.test.ONCE"));
        app.registerReceiver(receiver, new IntentFilter("com.lanredor.browser.test.ONCE"));
        send("com.lanredor.browser.test.ONCE");
        app.unregisterReceiver(receiver);

        assertEquals(1, received.size());
    }

    @Test
    public void unregisterAfterTwoRegistrationsStopsBothActions() {
        // The same receiver is registered under two filters. The single unregister must drop both,
        // so neither later broadcast arrives and the count stays 0.
        app.registerReceiver(receiver, new IntentFilter("com.lanredor.browser.test.FIRST"));
        app.registerReceiver(receiver, new IntentFilter("com.lanredor.browser.test.SECOND"));
        app.unregisterReceiver(receiver);
        send("com.lanredor.browser.test.FIRST");
        send("com.lanredor.browser.test.SECOND");

        assertEquals(0, received.size());
    }

    @Test
    public void registrationReturnsTheStickyIntentOfItsAction() {
        // A sticky broadcast with level 7, plus an unrelated sticky action that the filters below
        // do not match.
        app.sendStickyBroadcast(new Intent("com.lanredor.browser.test.STICKY").putExtra("level", 7));
        app.sendStickyBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));

        // Registering returns the latest sticky intent for the filter's action: level 7 now, then
        // level 8 after the second sticky send. No sticky broadcast was sent for the connectivity
        // action, so that registration returns null.
        Intent sticky = app.registerReceiver(receiver, new IntentFilter("com.lanredor.browser.test.STICKY"));
        app.sendStickyBroadcast(new Intent("com.lanredor.browser.test.STICKY").putExtra("level", 8));
        Intent later = app.registerReceiver(receiver, new IntentFilter("com.lanredor.browser.test.STICKY"));
        Intent network = app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        app.unregisterReceiver(receiver);

        assertEquals(7, sticky.getIntExtra("level", 0));
        assertEquals(8, later.getIntExtra("level", 0));
        assertNull(network);
    }
}
