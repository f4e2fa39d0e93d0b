/*
 * Static helpers that write each event to the log at info level under the tag "Analytics", joined
 * by slashes; logEventWithLabel("menu", "open", "x") logs "menu/open/x".
 */
package com.lanredor.browser.analytics;

import android.app.Activity;
import android.util.Log;

/**
 * The app's wrapper over an analytics service that isn't here: events go to the log, nothing else.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action) {
        Log.i(TAG, category + "/" + action);
    }

    public static void logEventWithLabel(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }

    public static void onActivityResume(Activity activity) {
        // Only the activity's simple class name is logged.
        Log.i(TAG, "resume/" + activity.getClass().getSimpleName());
    }
}
