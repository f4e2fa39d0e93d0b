/*
 * Wires ProviderInstaller into the plugin lifecycle through static calls. init registers a
 * ProviderInstallListener and a ProviderInstallFailureListener. start then calls
 * ProviderInstaller.start and logs a debug line, while stop and destroy only defer to Plugin. With
 * init called before start, both listeners are registered before ProviderInstaller starts.
 * addInstallCallback registers further callbacks through the same static register call as the
 * listeners, not a per-instance list.
 */
package com.draverel.bumper.crash;

import android.app.Application;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.crash.provider.api.callback.ProviderInstallCallback;
import com.draverel.bumper.crash.provider.core.ProviderInstaller;
import com.draverel.bumper.crash.provider.core.listener.ProviderInstallFailureListener;
import com.draverel.bumper.crash.provider.core.listener.ProviderInstallListener;
import com.draverel.bumper.plugin.Plugin;

public class ProviderInstalledFailedPlugin extends Plugin {
    @Override
    public String getName() {
        return "ProviderInstalledFailedPlugin";
    }

    @Override
    public void init(Application application) {
        super.init(application);
        ProviderInstaller.register(new ProviderInstallListener());
        ProviderInstaller.register(new ProviderInstallFailureListener());
    }

    @Override
    public void start() {
        super.start();
        ProviderInstaller.start();
        Logger.debug(getName(), "start");
   }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void addInstallCallback(ProviderInstallCallback callback){
        ProviderInstaller.register(callback);
    }
}
