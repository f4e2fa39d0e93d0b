/*
 * Callback that logs the installed provider at info level and ignores failures.
 */
package com.draverel.bumper.crash.provider.core.listener;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.crash.provider.api.callback.ProviderInstallCallback;

import java.security.Provider;

/**
 * Logs the installed provider.
 */
public class ProviderInstallListener implements ProviderInstallCallback {
    @Override
    public void onProviderInstalled(Provider provider) {
        Logger.info("ProviderInstallListener", "installed " + provider);
    }

    /**
     * Failures are logged by ProviderInstallFailureListener instead.
     */
    @Override
    public void onProviderInstallFailed(Throwable error) {
    }
}
