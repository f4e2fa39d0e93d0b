/*
 * A plugin whose only work of its own happens in start. It calls QueueCompat.drainPending after
 * the base Plugin start and before logging. init, stop and destroy pass straight to the base
 * Plugin.
 */
package com.draverel.bumper.plugins;

import android.app.Application;

import com.draverel.bumper.anr.sp.QueueCompat;
import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugin.Plugin;

public class SpPlugin extends Plugin {

    @Override
    public String getName() {
        return "SpPlugin";
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void init(Application app) {
        super.init(app);
    }

    @Override
    public void start() {
        super.start();
        // Runs on each start call, after super.start has returned.
        QueueCompat.drainPending();

        Logger.debug(getName(), "start");
    }

    @Override
    public void stop() {
        super.stop();
    }


}
