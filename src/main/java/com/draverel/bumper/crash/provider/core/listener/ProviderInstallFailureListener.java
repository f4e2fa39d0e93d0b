/*
 * Callback that logs only failures, with their stack, and ignores a successful install.
 */
package com.draverel.bumper.crash.provider.core.listener;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.crash.provider.api.callback.ProviderInstallCallback;

import java.security.Provider;

/**
 * Logs a failed install.
 */
public class ProviderInstallFailureListener implements ProviderInstallCallback {
    /**
     * Success needs no log here; ProviderInstallListener covers it.
     */
    @Override
    public void onProviderInstalled(Provider provider) {
    }

    @Override
    public void onProviderInstallFailed(Throwable error) {
        Logger.errorThrowable("ProviderInstallFailureListener", error);
    }
}
