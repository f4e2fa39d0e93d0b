/*
 * Receives one of two outcomes for each ProviderInstaller.start call: the provider, or the error.
 */
package com.draverel.bumper.crash.provider.api.callback;

import java.security.Provider;

/**
 * Told whether the security provider behind TLS could be installed.
 */
public interface ProviderInstallCallback {
    void onProviderInstalled(Provider provider);

    void onProviderInstallFailed(Throwable error);
}
