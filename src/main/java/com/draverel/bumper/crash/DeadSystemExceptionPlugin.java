/*
 * Installs crash recovery when the plugin starts. start installs a SystemExceptionHandler on every
 * Android version, and on API 29 alone it also installs a ProcessRestartRecovery bound to the
 * application and a DeadSystemRecovery. The application comes from the constructor, and each start
 * call installs new instances.
 */
package com.draverel.bumper.crash;

import android.app.Application;
import android.os.Build;

import com.draverel.bumper.crash.recovery.DeadSystemRecovery;
import com.draverel.bumper.crash.recovery.ProcessRestartRecovery;
import com.draverel.bumper.crash.recovery.SystemExceptionHandler;
import com.draverel.bumper.plugin.Plugin;

public class DeadSystemExceptionPlugin extends Plugin {
    private Application application;

    public DeadSystemExceptionPlugin(Application application) {
        this.application = application;

        // The field is set before the check, but the throw discards the object, so every
        // constructed plugin holds a non-null application for start to pass on.
        if (null == this.application) {
            throw new IllegalArgumentException("Argument application can not be null!");
        }
    }

    @Override
    public String getName() {
        return "DeadSystemExceptionPlugin";
    }

    @Override
    public void start() {
        super.start();
        new SystemExceptionHandler().install();

        // The extra recovery steps are only applied on Android 10
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            new ProcessRestartRecovery().install(application);

            new DeadSystemRecovery().install();
        }
    }
}
