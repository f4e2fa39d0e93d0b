/*
 * Application subclass for the tests that resets one static flag by reflection and writes three
 * stored settings, all before the normal start runs.
 */
package com.lanredor.browser;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanredor.browser.util.PreferencesUtil;

import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of the manifest's Browser (a "Test" class beside the
 * application). It marks the web engine's core as failed before the app starts, so no test
 * schedules the engine's core download or reaches the network. Ad blocking starts off, so the
 * start fetches no public filter list either (tests serve lists from 127.0.0.1). The first-run
 * gesture tutorial counts as seen, so Back on a page reaches the page; the tutorial's own test clears that.
 * Robolectric keeps static fields from one test's app to the next, where a real start has them fresh:
 * BrowserSettings' "initialized" flag is cleared, so each new settings instance is waited for.
 */
public class TestBrowser extends Browser {

    @Override
    public void onCreate() {
        try {
            // getDeclaredField finds the field whatever its access, setAccessible allows the
            // write, and set(null, ...) works because the field is static.
            Field initialized = BrowserSettings.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails every test that starts this application, rather
            // than letting a stale flag carry over unnoticed.
            throw new AssertionError(e);
        }
        // commit() returns only once the write is done, so each value is in place before
        // super.onCreate() reads it.
        getSharedPreferences("zenlarix_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("core_exception", true).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ad_block", false).commit();
        getSharedPreferences(PreferencesUtil.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(PreferencesUtil.KEY_SHOW_EDUCATION_PAGE, false).commit();
        // Runs last, so the parent's start already sees the cleared flag and all three stored
        // values.
        super.onCreate();
    }
}
