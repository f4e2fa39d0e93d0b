/*
 * Static registry of callbacks, plus a start that fetches the default SSLContext's provider and
 * reports success or failure to every registered callback on the calling thread. Each start call
 * reports again, so a callback may be told more than once.
 */
package com.draverel.bumper.crash.provider.core;

import com.draverel.bumper.crash.provider.api.callback.ProviderInstallCallback;

import java.security.Provider;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Installs the default TLS context with its security provider and tells the registered
 * callbacks the outcome; a failure reaches them instead of crashing the caller.
 */
public final class ProviderInstaller {
    /**
     * Copy-on-write, so registering while start is notifying is allowed; a callback added then is
     * called only on the next start.
     */
    private static final List<ProviderInstallCallback> callbacks = new CopyOnWriteArrayList<>();

    private ProviderInstaller() {
    }

    public static void register(ProviderInstallCallback callback) {
        callbacks.add(callback);
    }

    public static void start() {
        Provider provider;
        try {
            provider = SSLContext.getDefault().getProvider();
        } catch (Exception e) {
            // The error goes to the callbacks, and start returns normally.
            for (ProviderInstallCallback callback : callbacks) {
                callback.onProviderInstallFailed(e);
            }
            return;
        }
        for (ProviderInstallCallback callback : callbacks) {
            callback.onProviderInstalled(provider);
        }
    }
}
