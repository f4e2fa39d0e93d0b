/*
 * On devices older than Android 5.0 (Lollipop), this plugin runs a CookieSynchronizer sync on the
 * application each time it starts. init must come before start. It records the application and
 * decides once whether a sync is needed, and start throws if no application was recorded.
 */
package com.draverel.bumper.plugins;

import android.app.Application;
import android.os.Build;

import com.draverel.bumper.common.Logger;
import com.draverel.bumper.plugins.cookie.CookieSynchronizer;
import com.draverel.bumper.plugin.Plugin;

public class CookieManagerPlugin extends Plugin {
    private Application mApplication = null;
    private boolean needSync;

    @Override
    public String getName() {
        return "CookieManagerPlugin";
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void init(Application app) {
        super.init(app);
        mApplication = app;
        needSync = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void start() {
        super.start();

        if (null == mApplication) {
            throw new RuntimeException("mApplication must not null!!!");
        }

        Logger.debug(getName(), "start");

        // From Lollipop on, start only logs.
        if (!needSync) return;

        new CookieSynchronizer().sync(mApplication);

    }

    @Override
    public void stop() {
        super.stop();
    }
}
