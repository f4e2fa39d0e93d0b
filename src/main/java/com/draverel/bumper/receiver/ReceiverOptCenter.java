/*
 * Shares system broadcast registrations among app receivers. For each filter made only of actions,
 * a system receiver is registered only when no app receiver already covers the action. Actions in
 * the merged group share a single system receiver. Maps from action to app receivers and back let
 * register and unregister decide when a system receiver can be created or dropped. System
 * broadcasts are posted to the main thread and fanned out by dispatchAction. Callers set the
 * application, may extend the merged group through configureForProcess, and treat a null result
 * from register as a signal to register the normal way.
 */
package com.draverel.bumper.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Printer;

import java.util.ArrayList;

/**
 * Registers each action with the system only once and dispatches the broadcasts
 * to the cached receivers on the main thread.
 */
public class ReceiverOptCenter {

    /**
     * When optimization is supported, the constructor copies these into mergedActions, so one
     * system receiver covers all of them.
     */
    private static final String[] networkActions = new String[]{

        ConnectivityManager.CONNECTIVITY_ACTION,
        "android.net.wifi.WIFI_STATE_CHANGED",
        "android.net.wifi.STATE_CHANGE",
        "android.net.wifi.RSSI_CHANGED"
    };

    /**
     * These join the merged group only through configureForProcess with onlyMain true.
     */
    private static final String[] commonActions = new String[]{
        Intent.ACTION_SCREEN_ON,
        Intent.ACTION_SCREEN_OFF,
        Intent.ACTION_USER_PRESENT,
        "android.intent.action.PROXY_CHANGE",

        Intent.ACTION_POWER_CONNECTED,
        Intent.ACTION_POWER_DISCONNECTED,

        "android.hardware.usb.action.USB_DEVICE_ATTACHED",
        "android.hardware.usb.action.USB_DEVICE_DETACHED",
        Intent.ACTION_BOOT_COMPLETED,
        "android.security.action.KEYCHAIN_CHANGED",
        "android.security.action.KEY_ACCESS_CHANGED",
        "android.security.action.TRUST_STORE_CHANGED",

        Intent.ACTION_TIMEZONE_CHANGED,
        Intent.ACTION_BATTERY_CHANGED,
    };

    /**
     * Below API 19, register returns null, unregister returns false, and addExcludedAction and
     * configureForProcess do nothing, so callers fall back to normal registration.
     */
    private static final boolean supportsOptimization = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; // Android 4.4

    /**
     * Filters holding any of these actions are left to default registration.
     */
    private static final ArrayList<String> excludedActions = new ArrayList<String>();
    private static boolean debug = false;
    private static String TAG = "ReceiverOptCenter";
    /**
     * Each system broadcast is re-posted here, so app receivers run on the main thread after the
     * system receiver's onReceive has returned.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Action to the app receivers registered for it, in registration order. After unregister, a
     * list may stay in the map empty.
     */
    private static ArrayMap<String, ArrayList<BroadcastReceiver>> receiversByAction;
    /**
     * Reverse index walked by unregister. A receiver's list gathers actions across repeated
     * registrations.
     */
    private static ArrayMap<BroadcastReceiver, ArrayList<String>> actionsByReceiver;
    /**
     * Latest sticky intent read for each action, or null when the action has none; register hands
     * one of these back.
     */
    private static ArrayMap<String, Intent> stickyIntents; //黏性广播
    /**
     * Action to the system receiver covering it. Every merged action maps to the same shared
     * receiver object.
     */
    private static ArrayMap<String, BroadcastReceiver> systemReceivers;

    private static ReceiverOptCenter instance;

    /**
     * Set once the shared merged-group receiver is registered, and cleared when no merged action
     * has any app receiver left.
     */
    private static boolean mergedGroupRegistered = false;

    private static Application application = null;

    /**
     * Actions that share one system receiver, filled by the constructor and configureForProcess.
     */
    private static ArrayList<String> mergedActions = new ArrayList<String>();

    /**
     * Reached only through getInstance. On unsupported versions the maps stay null, which is why
     * register and unregister check supportsOptimization before touching them.
     */
    private ReceiverOptCenter() {
        if (supportsOptimization) {
            receiversByAction = new ArrayMap<String, ArrayList<BroadcastReceiver>>();
            actionsByReceiver = new ArrayMap<BroadcastReceiver, ArrayList<String>>();
            stickyIntents = new ArrayMap<String, Intent>();
            systemReceivers = new ArrayMap<String, BroadcastReceiver>();
            for (int i = 0; i < networkActions.length; i++) {
                mergedActions.add(networkActions[i]);
            }
            excludedActions.add("android.intent.action.MEDIA_BUTTON"); // 媒体
        }
    }

    private static String packageName = "com.example.app";

    /**
     * For each action of the filter, this registers a system receiver if none covers it yet,
     * caches the app receiver under the action and refreshes the action's sticky intent. On
     * success it returns the sticky intent of ACTION_BATTERY_CHANGED if the filter holds that
     * action, and otherwise the sticky intent of the filter's first action. If a system
     * registration throws, it returns at once with success false and a null intent.
     */
    private synchronized RegisterResult registerInternal(BroadcastReceiver receiver, IntentFilter intentFilter, int actionSize) {

        RegisterResult result = new RegisterResult();   //注册信息
        result.setSuccess(true);

        boolean hasBatteryChanged = false;

        // A receiver registered again keeps the actions of its earlier registrations, so unregister
        // removes it from all of them.
        ArrayList<String> actions = actionsByReceiver.get(receiver);
        if (actions == null) {
            actions = new ArrayList<String>();
        }

        for (int i = 0; i < actionSize; i++) {

            String action = intentFilter.getAction(i);

            if (!actions.contains(action)) {
                actions.add(action);
            }

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                hasBatteryChanged = true;
            }

            boolean isMergedGroupAction = isMergedAction(action);

            ArrayList<BroadcastReceiver> receivers = receiversByAction.get(action);
            // A system receiver is needed when a plain action has no app receiver yet, or when a
            // merged action's shared receiver is not registered. Example: the first filter with
            // CONNECTIVITY_ACTION registers one receiver for the whole group, and a later filter
            // with WIFI_STATE_CHANGED sees mergedGroupRegistered true and only joins the cache.
            if ((!isMergedGroupAction && (receivers == null || receivers.size() == 0))
                || (isMergedGroupAction && !mergedGroupRegistered)) {
                IntentFilter systemFilter = new IntentFilter();

                if (!isMergedGroupAction) {
                    systemFilter.addAction(action);
                } else {
                    for (int k = 0; k < mergedActions.size(); k++) {
                        systemFilter.addAction(mergedActions.get(k));
                    }

                    if (debug) Log.d(TAG, "use network group filter");
                }

                // Only re-posts the broadcast. dispatchAction looks up receivers by the intent's
                // action when the post runs, so it sees any receivers added or removed in between.
                BroadcastReceiver systemReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                instance.dispatchAction(context, intent);
                            }
                        });
                    }
                };

                try {
                    // For sticky broadcasts the system returns the current intent of one of the
                    // filter's actions. A clone of it is cached; each action's own is read below.
                    Intent systemIntent = application.getBaseContext().registerReceiver(systemReceiver, systemFilter);
                    if (systemIntent != null) {
                        systemIntent = (Intent)systemIntent.clone();
                    }

                    if (!isMergedGroupAction) {
                        systemReceivers.put(action, systemReceiver);
                        stickyIntents.put(action, systemIntent);
                    } else {
                        // Every merged action points at the shared receiver, so unregister can
                        // find it from whichever merged action releases it last.
                        for (int k = 0; k < mergedActions.size(); k++) {
                            systemReceivers.put(mergedActions.get(k), systemReceiver);
                            stickyIntents.put(mergedActions.get(k), systemIntent);
                        }

                        mergedGroupRegistered = true;
                    }

                    Log.d(TAG, "registerReceiver to system " + systemReceiver);

                    result.setIntent(systemIntent);
                } catch (Throwable throwable) {
                    Log.e(TAG, "registerReceiver error " + receiver, throwable);
                    result.setResult(false, null);
                    return result;
                }
            } else {    //读取缓存
                Log.d(TAG, "registerReceiver cache " + action + " " + receiver);
            }
            // A group's intent may be another action's, and later broadcasts never reach the cache,
            // so each registration reads the action's current sticky intent.
            stickyIntents.put(action, application.getBaseContext().registerReceiver(null, new IntentFilter(action)));

            receivers = receiversByAction.get(action);
            if (receivers == null) {    //初始化
                receivers = new ArrayList<BroadcastReceiver>();
                receivers.add(receiver);
                receiversByAction.put(action, receivers);
                if (debug) Log.d(TAG, "init receivers in cache");
            } else if (!receivers.contains(receiver)) {
                receivers.add(receiver);
                if (debug) Log.d(TAG, "add receiver in cache");
            } else {
                if (debug) Log.e(TAG, "already registered " + receiver);
            }

            if (debug) Log.d(TAG, "reg done: " + action + " --> size:" + receivers.size());
        }

        // Written back on every call because a newly registered receiver gets a new list that is
        // not in the map yet.
        actionsByReceiver.put(receiver, actions);

        // success is always true here, since failures returned earlier. Example: actions
        // [SCREEN_ON, BATTERY_CHANGED] return the cached battery intent, while [SCREEN_ON,
        // SCREEN_OFF] return SCREEN_ON's entry, which is null when that action has no sticky
        // intent.
        if (hasBatteryChanged && result.success) {
            result.setIntent(stickyIntents.get(Intent.ACTION_BATTERY_CHANGED));
        } else {
            result.setIntent(stickyIntents.get(intentFilter.getAction(0)));
        }

        return result;
    }

    /**
     * Compares every filter action with every excluded action and returns true on the first match.
     */
    private boolean containsExcludedAction(IntentFilter intentFilter, int actionSize) {
        for (int i = 0; i < actionSize; i++) {
            for (int j = 0; j < excludedActions.size(); j++) {
                if (excludedActions.get(j).equals(intentFilter.getAction(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first call runs the constructor, which creates the maps and seeds the network group.
     * Until then, the static maps are null.
     */
    public static ReceiverOptCenter getInstance() {    //单例
        if (instance == null) {
            synchronized (ReceiverOptCenter.class) {
                if (instance == null) {
                    instance = new ReceiverOptCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Checks the list as it stands now, so an action added by configureForProcess counts as merged
     * from then on.
     */
    private boolean isMergedAction(String action) {
        for (String mergedAction : mergedActions) {
            if (mergedAction.equals(action)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when no merged action has any app receiver. Only then may the shared system
     * receiver be dropped. An action that was never registered counts as empty.
     */
    private boolean noMergedReceiversCached() {
        for (int i = 0; i < mergedActions.size(); i++) {
            ArrayList<BroadcastReceiver> actionReceivers = receiversByAction.get(mergedActions.get(i));
            if (actionReceivers != null && actionReceivers.size() > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Runs on the main thread from a system receiver's post. It holds the instance lock during
     * callbacks, so a receiver that calls register or unregister re-enters the same lock on the
     * same thread, which Java monitors allow.
     */
    private synchronized void dispatchAction(Context context, Intent intent) {
        String action = intent.getAction();
        ArrayList<BroadcastReceiver> receivers = receiversByAction.get(action);

        if (debug) Log.d(TAG, "dispatch action: " + intent);

        if (receivers == null || receivers.size() == 0) {
            if (debug) Log.d(TAG, "no receiver in opt " + action);
            return;
        }
        // A copy, so a receiver that unregisters inside its callback does not shift the others.
        receivers = new ArrayList<BroadcastReceiver>(receivers);

        for (int i = 0; i < receivers.size(); i++) {

            long start = System.currentTimeMillis();

            if (debug) Log.d(TAG, "    BR TO " + receivers.get(i));

            receivers.get(i).onReceive(context, intent);

            long cost = System.currentTimeMillis() - start;
            // Slow receivers are logged at info level even when debug is off. Example: a callback
            // taking 620 ms is logged, but one taking 500 ms is not.
            if (cost > 500) {
                Log.i(TAG, cost + " ms " + "  BR TO " + receivers.get(i));
            }
        }
    }

    /**
     * Affects only later register calls. Receivers already cached stay routed through this class.
     */
    public void addExcludedAction(String action) {
        if (supportsOptimization) {
            excludedActions.add(action);
        }
    }

    /**
     * Besides the cache logs, debug logs a stack trace for each optimized registration and dumps
     * the filters that are sent to normal registration.
     */
    public void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * Returns null when the caller should register the normal way: unsupported version, a null
     * argument, no application set, a filter that needs more than actions, or an excluded action.
     * Otherwise it returns registerInternal's result.
     */
    public RegisterResult register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (!supportsOptimization || receiver == null || intentFilter == null || application == null) {
            return null;
        }
        //是否需要过滤

        final int actionSize = intentFilter.countActions();             //Action 数目
        final int categorySize = intentFilter.countCategories();        //Category 数目
        final int dataPathsSize = intentFilter.countDataPaths();        //URI path 的数目
        final int dataSchemeSize = intentFilter.countDataSchemes();     //URI schemes 的数目
        final int dataTypeSize = intentFilter.countDataTypes();         //URI type 的数目
        final int dataAuthoritiesSize = intentFilter.countDataAuthorities();    //URI authorities 的数目
        final int dataSchemeSpecificSize = intentFilter.countDataSchemeSpecificParts();

        // Only filters made purely of actions can share a system receiver. Any category or data
        // part, or no action at all, falls back. Example: CONNECTIVITY_ACTION plus one category
        // goes to normal registration.
        boolean defaultCase = actionSize <= 0 || categorySize != 0 || dataPathsSize != 0
            || dataSchemeSize != 0 || dataTypeSize != 0 || dataAuthoritiesSize != 0
            || dataSchemeSpecificSize != 0;
        //特殊情况
        if (defaultCase) {                       //确定使用默认逻辑
            if (debug) Log.d(TAG, "default register " + intentFilter + "  " + receiver);
            if (debug) intentFilter.dump(printer, "");
            return null;
        }


        //黑名单
        if (containsExcludedAction(intentFilter, actionSize)) {
            if (debug) Log.d(TAG, "default register (black)" + intentFilter + "  " + receiver);
            return null;
        }

        if (debug) Log.e(TAG, "register at ", new Throwable());
        return registerInternal(receiver, intentFilter, actionSize);
    }

    /**
     * Sink for IntentFilter.dump. Lines are logged only while debug is on.
     */
    private Printer printer = new Printer() {
        @Override
        public void println(String x) {
            if (debug) Log.i(TAG, x);
        }
    };

    /**
     * Must run before register, which returns null while no application is set. All system
     * registrations and unregistrations go through this application's base context.
     */
    public void setApplication(Application app) {
        this.application = app;
        this.packageName = app.getPackageName();
    }

    /**
     * Extends the merged group to suit the process. With onlyMain, all commonActions are added and
     * processName is ignored. Otherwise the process-name suffix picks a fixed list, and any other
     * name adds nothing. This should run before the first merged registration, because the shared
     * system filter copies mergedActions when it is created.
     */
    public void configureForProcess(boolean onlyMain, String processName) {
        if (!supportsOptimization) return;

        Log.d(TAG, "processName: " + processName);
        if (onlyMain) {
            for (int i = 0; i < commonActions.length; i++) {
                mergedActions.add(commonActions[i]);
            }
            return;
        }

        // Example: a name ending in ":push" adds the screen, user-present, keychain, power and
        // proxy actions on top of the network group.
        if (processName != null) {
            if (processName.endsWith(":push")) {
                mergedActions.add(Intent.ACTION_SCREEN_OFF);
                mergedActions.add(Intent.ACTION_SCREEN_ON);
                mergedActions.add(Intent.ACTION_USER_PRESENT);
                mergedActions.add("android.security.action.KEYCHAIN_CHANGED");
                mergedActions.add("android.security.action.KEY_ACCESS_CHANGED");
                mergedActions.add("android.security.action.TRUST_STORE_CHANGED");
                mergedActions.add(Intent.ACTION_POWER_DISCONNECTED);
                mergedActions.add(Intent.ACTION_POWER_CONNECTED);
                mergedActions.add("android.intent.action.PROXY_CHANGE");
            } else if (processName.endsWith(":pushservice")) {
                mergedActions.add("android.security.action.KEYCHAIN_CHANGED");
                mergedActions.add("android.security.action.KEY_ACCESS_CHANGED");
                mergedActions.add("android.security.action.TRUST_STORE_CHANGED");
                mergedActions.add(Intent.ACTION_POWER_DISCONNECTED);
                mergedActions.add(Intent.ACTION_POWER_CONNECTED);
                mergedActions.add("android.intent.action.PROXY_CHANGE");
                mergedActions.add("com.taobao.accs.intent.action.CONNECTINFO");
            } else if (processName.endsWith(":miniapp0") || processName.endsWith(":miniapp1")) {
                mergedActions.add("android.hardware.usb.action.USB_DEVICE_DETACHED");
                mergedActions.add("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                mergedActions.add(Intent.ACTION_TIME_CHANGED);
                mergedActions.add(Intent.ACTION_TIMEZONE_CHANGED);
                mergedActions.add("android.security.action.KEY_ACCESS_CHANGED");
                mergedActions.add("android.security.action.KEYCHAIN_CHANGED");
                mergedActions.add("android.security.action.TRUST_STORE_CHANGED");
                mergedActions.add(Intent.ACTION_POWER_CONNECTED);
                mergedActions.add(Intent.ACTION_POWER_DISCONNECTED);
                mergedActions.add(Intent.ACTION_HEADSET_PLUG);
                mergedActions.add("android.intent.action.PROXY_CHANGE");
            } else if (processName.endsWith(":sandboxed_process1") || processName.endsWith(":sandboxed_process2")) {
                mergedActions.add("android.security.action.KEY_ACCESS_CHANGED");
                mergedActions.add("android.security.action.KEYCHAIN_CHANGED");
                mergedActions.add("android.security.action.TRUST_STORE_CHANGED");
                mergedActions.add(Intent.ACTION_POWER_CONNECTED);
                mergedActions.add(Intent.ACTION_POWER_DISCONNECTED);
                mergedActions.add("android.intent.action.PROXY_CHANGE");
            }
        }
    }

    /**
     * Returns false when this class holds no actions for the receiver, meaning it was registered
     * the normal way. For each cached action it removes the receiver. It releases a system
     * receiver when a plain action has no receivers left, or when no merged action has any.
     */
    public synchronized boolean unregister(BroadcastReceiver receiver) {
        ArrayList<String> receiverActions = supportsOptimization ? actionsByReceiver.get(receiver) : null;
        if (!supportsOptimization || receiverActions == null || receiverActions.size() <= 0) {
            return false;
        }

        boolean allRemoved;
        for (int i = 0; i < receiverActions.size(); i++) {
            String action = receiverActions.get(i);
            boolean isMergedGroupAction = isMergedAction(action);
            ArrayList<BroadcastReceiver> receivers = receiversByAction.get(action);
            if (receivers == null) {
                Log.e(TAG, "NO receiver now " + receiver);
                continue;
            }

            receivers.remove(receiver);
            // Recomputed after each removal, because removing the receiver may have emptied the
            // last merged action.
            allRemoved = noMergedReceiversCached();

            if (debug)
                Log.d(TAG, "unregisterReceiver from cache " + action + " " + receiver + " isMergedGroupAction =" + isMergedGroupAction + " allRemoved=" + allRemoved + " receivers.size() =" + receivers.size());

            // Example: two receivers on SCREEN_OFF as a plain action. Removing the first leaves
            // size 1 and keeps the system receiver, and removing the second unregisters it.
            if ((!isMergedGroupAction && receivers.size() == 0)
                || (isMergedGroupAction && allRemoved)) {
                try {
                    application.getBaseContext().unregisterReceiver(systemReceivers.get(action));

                    Log.d(TAG, "unregisterReceiver from system " + systemReceivers.get(action));
                } catch (Throwable throwable) {
                    Log.e(TAG, "unregister error ", throwable);
                } finally {
                    if (!isMergedGroupAction) {
                        systemReceivers.remove(action);
                    } else if (isMergedGroupAction && allRemoved) {
                        for (int k = 0; k < mergedActions.size(); k++) {
                            systemReceivers.remove(mergedActions.get(k));
                        }

                        mergedGroupRegistered = false;
                        Log.d(TAG, "all merged group unregistered");
                    }
                }
            }
        }

        // Only the reverse entry is dropped. The per-action lists stay in receiversByAction,
        // possibly empty.
        actionsByReceiver.remove(receiver);
        return true;
    }

    /**
     * Result of an optimized registration. success false means a system registration threw. intent
     * holds the sticky intent chosen by registerInternal, or null.
     */
    public class RegisterResult {
        boolean success = false;

        Intent intent = null;

        public Intent getIntent() {
            return intent;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setResult(boolean result, Intent intent) {
            success = result;
            this.intent = intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
