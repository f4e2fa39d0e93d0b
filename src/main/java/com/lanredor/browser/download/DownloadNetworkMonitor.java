/*
 * Keeps one lazily created connectivity receiver and passes each connectivity-change broadcast to
 * every NetworkChangeListener in its list. Adding or removing listeners is separate from
 * registering the receiver. Callbacks arrive only between register and unregister, and both calls
 * need a non-null Context; a null Context makes either call do nothing.
 */
package com.lanredor.browser.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class DownloadNetworkMonitor {
    private static DownloadNetworkMonitor instance;
    private BroadcastReceiver connectivityReceiver;
    public List<NetworkChangeListener> listeners = new ArrayList<>();

    private DownloadNetworkMonitor() {
        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other actions are ignored. Listeners are called in the order they were added.
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    for (NetworkChangeListener it : DownloadNetworkMonitor.this.listeners) {
                        it.onConnectivityChanged();
                    }
                }
            }
        };
    }

    public static DownloadNetworkMonitor getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new DownloadNetworkMonitor();
        }
        return instance;
    }

    public void addListener(NetworkChangeListener listener) {
        // A listener already in the list is not added again, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(Context context) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    public void removeListener(NetworkChangeListener listener) {
        // Removing a listener that is not in the list leaves the list unchanged.
        listeners.remove(listener);
    }

    public void unregister(Context context) {
        if (context != null) {
            context.unregisterReceiver(connectivityReceiver);
        }
    }

    public interface NetworkChangeListener {
        void onConnectivityChanged();
    }
}
