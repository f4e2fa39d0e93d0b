/*
 * On API 21 and 22, registers a broadcast receiver by calling
 * ActivityManagerNative.registerReceiver through reflection. The arguments are built from
 * LoadedApk, ContextImpl and the activity manager singleton. On other versions, or when that path
 * cannot complete, it registers on the base context instead. The activity manager, package info,
 * user id and two Method objects are kept in static fields once read. Every caught reflection
 * failure ORs a bit into errorFlags, which getErrorFlags returns. The context must be a
 * ContextWrapper, since every path casts it.
 */
package com.draverel.bumper.crash;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.draverel.bumper.runtime.ReceiverContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReceiverRegistrar {
    private static final String TAG = "TooManyReceiverPlugin";

    /**
     * Each flag is a single bit, 1 << n for n from 0 to 23, and marks one failing step. Flags are
     * ORed together, so a missing ContextImpl class in both getPackageInfo and getOuterContext
     * gives PACKAGE_INFO_NO_CLASS | OUTER_CONTEXT_NO_CLASS = 9.
     */
    private static final int FLAG_NONE = 0b0;
    private static final int PACKAGE_INFO_NO_CLASS = 0b1;
    private static final int PACKAGE_INFO_NO_FIELD = 0b1 << 1;
    private static final int PACKAGE_INFO_NO_ACCESS = 0b1 << 2;
    private static final int OUTER_CONTEXT_NO_CLASS = 0b1 << 3;
    private static final int OUTER_CONTEXT_NO_ACCESS = 0b1 << 4;
    private static final int OUTER_CONTEXT_INVOKE_FAILED = 0b1 << 5;
    private static final int OUTER_CONTEXT_NO_METHOD = 0b1 << 6;
    private static final int USER_ID_NO_CLASS = 0b1 << 7;
    private static final int USER_ID_NO_ACCESS = 0b1 << 8;
    private static final int USER_ID_INVOKE_FAILED = 0b1 << 9;
    private static final int USER_ID_NO_METHOD = 0b1 << 10;
    private static final int DISPATCHER_NO_CLASS = 0b1 << 11;
    private static final int DISPATCHER_INVOKE_FAILED = 0b1 << 12;
    private static final int DISPATCHER_NO_METHOD = 0b1 << 13;
    private static final int DISPATCHER_NO_ACCESS = 0b1 << 14;
    private static final int NO_ACTIVITY_MANAGER = 0b1 << 15;
    private static final int NO_APPLICATION_THREAD_OR_USER = 0b1 << 16;
    private static final int NO_REGISTER_METHOD = 0b1 << 17;
    private static final int REGISTER_NO_CLASS = 0b1 << 18;
    private static final int REGISTER_NO_ACCESS = 0b1 << 19;
    private static final int REGISTER_INVOKE_FAILED = 0b1 << 20;
    private static final int ACTIVITY_MANAGER_NO_CLASS = 0b1 << 21;
    private static final int ACTIVITY_MANAGER_NO_FIELD = 0b1 << 22;
    /**
     * The highest flag is bit 23, so all flags fit in the low 24 bits of the int; if every step
     * failed, errorFlags would be 0xFFFFFF, which is 16777215.
     */
    private static final int ACTIVITY_MANAGER_NO_ACCESS = 0b1 << 23;

    /**
     * Static caches: a null or negative value means not read yet, so a lookup that fails or reads
     * null is tried again on the next call.
     */
    private static Object activityManager;
    private static Object packageInfo;
    private static Method registerReceiverMethod;
    private static Method getOuterContextMethod;
    private static int userId = -1;
    /**
     * Bits are only ORed in and never cleared, so the value records every failure since the class
     * was loaded.
     */
    private static int errorFlags = FLAG_NONE;

    private ReceiverRegistrar() {
    }

    /**
     * android 21, 22版本调用ActivityManagerService的注册广播方法注册广播
     *
     * 调用此接口会绕过Activity，Context,Application 的广播注册方法
     *
     * @param receiver 广播接收器
     * @param intentFilter 广播意图过滤器
     * @param context 注册广播的上下文
     * @return 当前粘性广播的值
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter,
            Context context) {
        // Any other SDK level skips the reflective path, leaves errorFlags unchanged and goes
        // straight to the base-context registration at the end.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // A null dispatcher means a prerequisite was missing or a lookup failed; nothing
                // more is tried, and the plain registration is used.
                Object receiverDispatcher = getReceiverDispatcher(receiver, context);
                if (receiverDispatcher != null) {
                    // Matched by name alone and cached, so this is whichever registerReceiver
                    // getMethods lists first, whatever its parameter list; the invoke below passes
                    // it seven arguments.
                    if (null == registerReceiverMethod) {
                        Class<?> activityMgrNative = Class.forName("android.app.ActivityManagerNative");
                        Method[] methods = activityMgrNative.getMethods();
                        for (int i = 0; i < methods.length; i++) {
                            Method method = methods[i];
                            if (method.getName().equals("registerReceiver")) {
                                registerReceiverMethod = method;
                                break;
                            }
                        }
                    }

                    // If no such method exists, the field stays null, NO_REGISTER_METHOD is set,
                    // and the search runs again on the next call.
                    if (null != registerReceiverMethod) {
                        Object manager = getActivityManager();
                        // The three prerequisites are checked without returning early, so one call
                        // records every missing one; a missing application thread and an
                        // unreadable user id share one bit.
                        if (null == manager) {
                            errorFlags |= NO_ACTIVITY_MANAGER;
                        }
                        Object applicationThread = ReceiverContextHolder.getApplicationThread();
                        if (null == applicationThread) {
                            errorFlags |= NO_APPLICATION_THREAD_OR_USER;
                        }
                        int currentUserId = getUserId(context);
                        if (currentUserId < 0) {
                            errorFlags |= NO_APPLICATION_THREAD_OR_USER;
                        }

                        // On success, the returned Intent (possibly null) is handed back and the
                        // fallback is skipped; a checked reflection exception from invoke lands in
                        // the catches below and falls through to the fallback.
                        if (manager != null && applicationThread != null && currentUserId >= 0) {
                            return (Intent) registerReceiverMethod
                                    .invoke(manager, applicationThread, context.getPackageName(), receiverDispatcher,
                                            intentFilter, null, currentUserId);
                        }
                    } else {
                        errorFlags |= NO_REGISTER_METHOD;
                    }
                }
            } catch (ClassNotFoundException e) {
                errorFlags |= REGISTER_NO_CLASS;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                errorFlags |= REGISTER_NO_ACCESS;
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                errorFlags |= REGISTER_INVOKE_FAILED;
                e.printStackTrace();
            }
        }
        // Fallback for every case that did not return above: it registers on the wrapped base
        // context, not on the wrapper, so any registerReceiver override in the wrapper is
        // bypassed.
        return ((ContextWrapper) context).getBaseContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads the cached activity manager instance from ActivityManagerNative.gDefault.
     */
    static Object getActivityManager() {
        try {
            // The static gDefault field is read with a null receiver, and the instance is taken
            // straight from Singleton.mInstance; a singleton not yet created yields null, and the
            // lookup repeats later.
            if (null == activityManager) {
                Class<?> activityMgrNative = Class.forName("android.app.ActivityManagerNative");
                Field gDefaultField = activityMgrNative.getDeclaredField("gDefault");
                gDefaultField.setAccessible(true);
                Object gDefault = gDefaultField.get(null);

                Class<?> singleton = Class.forName("android.util.Singleton");
                Field mInstanceField = singleton.getDeclaredField("mInstance");
                mInstanceField.setAccessible(true);
                activityManager = mInstanceField.get(gDefault);
            }

            return activityManager;
        } catch (ClassNotFoundException e) {
            errorFlags |= ACTIVITY_MANAGER_NO_CLASS;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            errorFlags |= ACTIVITY_MANAGER_NO_FIELD;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= ACTIVITY_MANAGER_NO_ACCESS;
            e.printStackTrace();
        }
        // Reached only after a caught failure; the caller then adds NO_ACTIVITY_MANAGER, so a
        // missing class gives (1 << 21) | (1 << 15) = 2129920.
        return null;
    }

    /**
     * get accumulated reflection error flags
     * @return error flags
     */
    public static int getErrorFlags() {
        // The raw bit set; a failed registerReceiver lookup, for instance, shows as bit 17, value
        // 131072.
        return errorFlags;
    }

    /**
     * Get the receiver dispatcher from LoadedApk
     * @param receiver register receiver
     * @param context register receiver context
     * @return receiver dispatcher object
     */
    private static Object getReceiverDispatcher(BroadcastReceiver receiver, Context context) {
        try {
            Class<?> loadedApk = Class.forName("android.app.LoadedApk");
            // The method is looked up by its exact parameter types, so a different signature on
            // the device shows up as DISPATCHER_NO_METHOD.
            Method getReceiverDispatcher = loadedApk.getDeclaredMethod("getReceiverDispatcher",
                    BroadcastReceiver.class,
                    Context.class, Handler.class, Instrumentation.class, boolean.class);
            getReceiverDispatcher.setAccessible(true);

            // Cast without checks, so the holder must supply these types or null.
            Handler handler = (Handler) ReceiverContextHolder.getHandler();
            Instrumentation instrumentation = (Instrumentation) ReceiverContextHolder.getInstrumentation();

            // Both helpers run before the null check below, so their own failure flags are
            // recorded even when the handler or instrumentation is already missing.
            Context outerContext = getOuterContext(context);
            Object loadedApkInstance = getPackageInfo(context);

            // If any input is missing, this returns null, and registerReceiver then uses the
            // plain registration.
            if (handler != null && instrumentation != null && outerContext != null && loadedApkInstance != null) {
                // Invoked on the cached LoadedApk, with the dispatcher built around the outer
                // context rather than the wrapper passed in.
                return getReceiverDispatcher.invoke(loadedApkInstance, receiver, outerContext, handler, instrumentation, true);
            }
        } catch (ClassNotFoundException e) {
            errorFlags |= DISPATCHER_NO_CLASS;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= DISPATCHER_INVOKE_FAILED;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= DISPATCHER_NO_METHOD;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= DISPATCHER_NO_ACCESS;
            e.printStackTrace();
        }
        return null;
    }

    // Calls ContextImpl.getOuterContext() on the wrapped base context
    private static Context getOuterContext(Context context) {
        try {
            // Only the Method is cached; the outer context is read on each call, because it
            // depends on the context passed in.
            if (null == getOuterContextMethod) {
                Class<?> contextImpl = Class.forName("android.app.ContextImpl");
                getOuterContextMethod = contextImpl.getDeclaredMethod("getOuterContext");
                getOuterContextMethod.setAccessible(true);
            }

            if (null != getOuterContextMethod) {
                // Invoked on the wrapper's base context, which must be a ContextImpl for the call
                // to succeed.
                return (Context) getOuterContextMethod
                        .invoke(((ContextWrapper) context).getBaseContext());
            }
        } catch (ClassNotFoundException e) {
            errorFlags |= OUTER_CONTEXT_NO_CLASS;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= OUTER_CONTEXT_NO_ACCESS;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= OUTER_CONTEXT_INVOKE_FAILED;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= OUTER_CONTEXT_NO_METHOD;
            e.printStackTrace();
        }
        return null;
    }

    // Reads and caches ContextImpl.mPackageInfo (the LoadedApk) of the base context
    private static Object getPackageInfo(Context context) {
        try {
            // The first LoadedApk read is reused for every later context, whichever one is passed;
            // it is read again only while the cached value is null.
            if (null == packageInfo) {
                Context contextImpl = ((ContextWrapper) context).getBaseContext();
                Class<?> contextImplClass = Class.forName("android.app.ContextImpl");

                Field mPackageInfoField = contextImplClass.getDeclaredField("mPackageInfo");
                mPackageInfoField.setAccessible(true);

                packageInfo = mPackageInfoField.get(contextImpl);
            }

            return packageInfo;
        } catch (ClassNotFoundException e) {
            errorFlags |= PACKAGE_INFO_NO_CLASS;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            errorFlags |= PACKAGE_INFO_NO_FIELD;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= PACKAGE_INFO_NO_ACCESS;
            e.printStackTrace();
        }
        return null;
    }

    // Reads and caches ContextImpl.getUserId() of the base context, -1 on failure
    private static int getUserId(Context context) {
        try {
            // Any negative cached value counts as unread, so a read that yields a negative id is
            // repeated next time.
            if (userId < 0) {
                Context contextImpl = ((ContextWrapper) context).getBaseContext();
                Class<?> contextImplClass = Class.forName("android.app.ContextImpl");
                Method getUserIdMethod = contextImplClass.getDeclaredMethod("getUserId");
                getUserIdMethod.setAccessible(true);

                userId = (Integer) getUserIdMethod.invoke(contextImpl);
            }

            return userId;
        } catch (ClassNotFoundException e) {
            errorFlags |= USER_ID_NO_CLASS;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= USER_ID_NO_ACCESS;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= USER_ID_INVOKE_FAILED;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= USER_ID_NO_METHOD;
            e.printStackTrace();
        }
        // Every caught failure returns -1, which registerReceiver treats as a missing user and
        // flags as NO_APPLICATION_THREAD_OR_USER.
        return -1;
    }
}
