package com.lanredor.browser;

import android.content.Context;

/**
 * Robolectric creates this in place of the manifest's Browser (a "Test" class beside the
 * application). It marks the web engine's core as failed before the app starts, so no test
 * schedules the engine's core download or reaches the network.
 */
public class TestBrowser extends Browser {

    @Override
    public void onCreate() {
        getSharedPreferences("zenlarix_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("core_exception", true).commit();
        super.onCreate();
    }
}
