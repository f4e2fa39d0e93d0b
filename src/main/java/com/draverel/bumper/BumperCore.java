/*
 * Singleton that wires the crash guard. init builds a fixed set of four plugins, initializes and
 * starts each in turn, and then installs the one crash handler. addCrashListener and
 * removeCrashListener reach that same handler, so listeners from any part of the app see every
 * crash it handles.
 */
package com.draverel.bumper;

import android.app.Application;

import com.draverel.bumper.common.CrashHandler;
import com.draverel.bumper.common.CrashListener;
import com.draverel.bumper.crash.CrashPlugin;
import com.draverel.bumper.crash.DeadSystemExceptionPlugin;
import com.draverel.bumper.crash.ProviderInstalledFailedPlugin;
import com.draverel.bumper.plugin.Plugin;
import com.draverel.bumper.plugins.AnrPlugin;

import java.util.Arrays;

/**
 * Starts the crash and ANR guard and owns the crash handler that the exception-handler plugins
 * listen on.
 */
public enum BumperCore {
    INSTANCE;

    /**
     * Created once with the enum constant and kept across init calls; only its listeners are
     * reset.
     */
    private final CrashHandler crashHandler = new CrashHandler();

    /**
     * Builds the plugins, initializes and starts each once, then installs the crash handler. A
     * group's start already starts its exception-handler children, so startPluginsOfType is not
     * called as well.
     */
    public void init(Application application) {
        // A new init replaces the plugins, so the listeners of earlier ones go.
        crashHandler.clearListeners();
        for (Plugin plugin : Arrays.asList(new CrashPlugin(), new AnrPlugin(),
                new DeadSystemExceptionPlugin(application), new ProviderInstalledFailedPlugin())) {
            // Each plugin is initialized and started before the next one.
            plugin.init(application);
            plugin.start();
        }
        // Installed last, after every plugin has started; listeners added before init were removed
        // by clearListeners above, so add them afterwards.
        crashHandler.install();
    }

    public void addCrashListener(CrashListener listener) {
        crashHandler.addListener(listener);
    }

    public void removeCrashListener(CrashListener listener) {
        crashHandler.removeListener(listener);
    }
}
