/*
 * The application object publishes itself through a static field, then starts the receiver hub,
 * the engine, settings, downloads and ad blocking in a fixed order. It also reroutes the context's
 * broadcast registrations through ReceiverOptCenter. Only a registration the hub rejects or never
 * took falls back to the platform.
 */
package com.lanredor.browser;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draverel.bumper.BumperCore;
import com.draverel.bumper.receiver.ReceiverOptCenter;
import com.lanredor.browser.adblock.AdblockManager;
import com.lanredor.browser.download.DownloadConfigurator;
import com.zenlarix.webkit.Zenlarix;

import app.download.core.DownloadManager;

/**
 * The application: holds the static instance the helpers reach through
 * {@link #getInstance()} and {@link #getAppContext()}, and starts
 * the libraries before any activity or WebView exists.
 */
public class Browser extends Application {

    /**
     * Written once in onCreate; both getters return null until then.
     */
    private static Browser instance;

    public static Browser getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library starts below, so any helper reaching getInstance or
        // getAppContext during them gets this object rather than null.
        instance = this;
        // The hub needs the application before the register and unregister overrides below can
        // hand it anything.
        ReceiverOptCenter.getInstance().setApplication(this);
        BumperCore.INSTANCE.init(this);
        // the engine hooks WebViewFactory, so it comes before any WebView; its core downloads on Wi-Fi only
        Zenlarix.init(this, true);
        BrowserSettings.init(this);
        DownloadManager.init(this, new DownloadConfigurator());
        AdblockManager.getInstance().initialize(this);
    }

    // registrations of the app context are merged by ReceiverOptCenter where it takes them
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ReceiverOptCenter.RegisterResult result = ReceiverOptCenter.getInstance().register(receiver, filter);
        // A null result or a failed one sends the receiver to the platform, so a registration is
        // never dropped.
        return result != null && result.isSuccess() ? result.getIntent() : super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // A false return means the hub does not hold this receiver, so the platform registration
        // is undone instead.
        if (!ReceiverOptCenter.getInstance().unregister(receiver)) {
            super.unregisterReceiver(receiver);
        }
    }
}
