/*
 * Records, for each tracked lifecycle state, the activity that most recently reached it, using
 * callbacks that register installs on the application. Readers then fetch that activity by passing
 * one of the int state constants to getActivity. Weak references let a recorded activity be
 * garbage collected, after which the lookup yields null.
 */
package com.draverel.bumper.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ActivityTracker {

    public static final int STOPPED = 2;
    public static final int RESUMED = 0;
    public static final int DESTROYED = 3;
    public static final int PAUSED = 1;
    /**
     * Keyed by RESUMED, PAUSED, STOPPED or DESTROYED; each new event replaces the entry for its
     * state, so only the latest activity per state is kept.
     */
    private static Map<Integer, WeakReference<Activity>> activityRefs = new HashMap<>();
    private static WeakReference<Activity> createdActivity = null;
    private static WeakReference<Activity> startedActivity = null;
    private static WeakReference<Activity> stoppedActivity = null;
    private static WeakReference<Activity> destroyedActivity = null;


    private ActivityTracker() {
    }

    /**
     * Returns null when nothing was recorded for the state, when the key is not one of the
     * constants (for example 5), or when the activity has been collected.
     */
    public static Activity getActivity(int type) {
        if (activityRefs.get(type) != null) {
            return activityRefs.get(type).get();
        }
        return null;
    }

    /**
     * Each call adds another callback object to the application, so register should normally be
     * called once with the application instance.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Created, started and save-instance-state events are received but nothing is recorded
            // for them.
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityRefs.put(ActivityTracker.DESTROYED,new WeakReference<>(activity));
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityRefs.put(ActivityTracker.PAUSED,new WeakReference<>(activity));
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityRefs.put(ActivityTracker.RESUMED,new WeakReference<>(activity));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityRefs.put(ActivityTracker.STOPPED,new WeakReference<>(activity));
            }
        });
    }

}
