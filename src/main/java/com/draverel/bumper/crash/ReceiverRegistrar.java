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

/**
 * Registers broadcast receivers on API 21 and 22 by calling hidden framework classes through
 * reflection, and falls back to the base context's registerReceiver otherwise. Reflection failures
 * are not thrown to the caller; each one sets a bit in errorFlags instead.
 */
public final class ReceiverRegistrar {
    private static final String TAG = "TooManyReceiverPlugin";

    /**
     * Each flag is a single bit, 1 << n for n from 0 to 23, and marks one failing step. Flags are
     * ORed together, so a missing ContextImpl class in both getPackageInfo and getOuterContext
     * gives FLAG_1 | FLAG_8 = 9.
     */
    private static final int FLAG_NONE = 0b0;
    private static final int FLAG_1 = 0b1;
    private static final int FLAG_2 = 0b1 << 1;
    private static final int FLAG_4 = 0b1 << 2;
    private static final int FLAG_8 = 0b1 << 3;
    private static final int FLAG_16 = 0b1 << 4;
    private static final int FLAG_32 = 0b1 << 5;
    private static final int FLAG_64 = 0b1 << 6;
    private static final int FLAG_128 = 0b1 << 7;
    private static final int FLAG_256 = 0b1 << 8;
    private static final int FLAG_512 = 0b1 << 9;
    private static final int FLAG_1024 = 0b1 << 10;
    private static final int FLAG_2048 = 0b1 << 11;
    private static final int FLAG_4096 = 0b1 << 12;
    private static final int FLAG_8192 = 0b1 << 13;
    private static final int FLAG_16384 = 0b1 << 14;
    private static final int FLAG_32768 = 0b1 << 15;
    private static final int FLAG_65536 = 0b1 << 16;
    private static final int FLAG_131072 = 0b1 << 17;
    private static final int FLAG_262144 = 0b1 << 18;
    private static final int FLAG_524288 = 0b1 << 19;
    private static final int FLAG_1048576 = 0b1 << 20;
    private static final int FLAG_2097152 = 0b1 << 21;
    private static final int FLAG_4194304 = 0b1 << 22;
    private static final int FLAG_8388608 = 0b1 << 23;

    /**
     * Each lookup below is cached in these statics after it first succeeds, and every later call
     * reuses it whatever context is passed. userId starts at -1, so it is read again until a
     * non-negative value is cached.
     */
    private static Object singletonInstance;
    private static Object packageInfo;
    private static Method registerReceiverMethod;
    private static Method getOuterContextMethod;
    private static int userId = -1;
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
    public static Intent registerReceiver2(BroadcastReceiver receiver, IntentFilter intentFilter,
            Context context) {
        // On any other API level, or after any failed step on 21 or 22, control reaches the plain
        // registration at the end.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Object receiverDispatcher = getReceiverDispatcher(receiver, context);
                if (receiverDispatcher != null) {
                    // This takes the first public method named registerReceiver and does not tell
                    // overloads apart by their parameters.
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

                    if (null != registerReceiverMethod) {
                        Object am = getSingletonInstance();
                        if (null == am) {
                            errorFlags |= FLAG_32768;
                        }
                        Object pi = ReceiverContextHolder.getApplicationThread();
                        if (null == pi) {
                            errorFlags |= FLAG_65536;
                        }
                        // A value of -1 means the user id could not be read.
                        int integer = getUserId(context);
                        if (integer < 0) {
                            errorFlags |= FLAG_65536;
                        }

                        // The activity manager is called only when all three inputs are present.
                        // Otherwise control falls through to the plain registration.
                        if (am != null && pi != null && integer >= 0) {
                            // The arguments are the caller thread, package name, dispatcher,
                            // filter, a null permission and the user id. The result is the current
                            // sticky broadcast, or null.
                            return (Intent) registerReceiverMethod
                                    .invoke(am, pi, context.getPackageName(), receiverDispatcher,
                                            intentFilter, null, integer);
                        }
                    } else {
                        errorFlags |= FLAG_131072;
                    }
                }
            } catch (ClassNotFoundException e) {
                errorFlags |= FLAG_262144;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                errorFlags |= FLAG_524288;
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                errorFlags |= FLAG_1048576;
                e.printStackTrace();
            }
        }
        // The context must be a ContextWrapper, or this cast throws ClassCastException.
        return ((ContextWrapper) context).getBaseContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads the cached activity manager instance from ActivityManagerNative.gDefault.
     */
    static Object getSingletonInstance() {
        // This reads ActivityManagerNative.gDefault and then its Singleton.mInstance. A null
        // mInstance is not kept, so the next call looks it up again. If either step fails, it
        // returns null and sets a flag.
        try {
            if (null == singletonInstance) {
                Class<?> activityMgrNative = Class.forName("android.app.ActivityManagerNative");
                Field gDefaultField = activityMgrNative.getDeclaredField("gDefault");
                gDefaultField.setAccessible(true);
                Object gDefault = gDefaultField.get(null);

                Class<?> singleton = Class.forName("android.util.Singleton");
                Field mInstanceField = singleton.getDeclaredField("mInstance");
                mInstanceField.setAccessible(true);
                singletonInstance = mInstanceField.get(gDefault);
            }

            return singletonInstance;
        } catch (ClassNotFoundException e) {
            errorFlags |= FLAG_2097152;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            errorFlags |= FLAG_4194304;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= FLAG_8388608;
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get accumulated reflection error flags
     * @return error flags
     */
    public static int getErrorFlags() {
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
            // the device shows up as FLAG_8192.
            Method getReceiverDispatcher = loadedApk.getDeclaredMethod("getReceiverDispatcher",
                    BroadcastReceiver.class,
                    Context.class, Handler.class, Instrumentation.class, boolean.class);
            getReceiverDispatcher.setAccessible(true);

            Handler handler = (Handler) ReceiverContextHolder.getHandler();
            Instrumentation mInstrumentation = (Instrumentation) ReceiverContextHolder.getInstrumentation();

            Context oc = getOuterContext(context);
            // The package info is cached from the first context seen and is reused for every later
            // context.
            Object cti = getPackageInfo(context);

            // If any input is missing, this returns null, and registerReceiver2 then uses the
            // plain registration.
            if (handler != null && mInstrumentation != null && oc != null && cti != null) {
                return getReceiverDispatcher.invoke(cti, receiver, oc, handler, mInstrumentation, true);
            }
        } catch (ClassNotFoundException e) {
            errorFlags |= FLAG_2048;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= FLAG_4096;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= FLAG_8192;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= FLAG_16384;
            e.printStackTrace();
        }
        return null;
    }

    // Calls ContextImpl.getOuterContext() on the wrapped base context
    private static Context getOuterContext(Context context) {
        try {
            if (null == getOuterContextMethod) {
                Class<?> contextImpl = Class.forName("android.app.ContextImpl");
                getOuterContextMethod = contextImpl.getDeclaredMethod("getOuterContext");
                getOuterContextMethod.setAccessible(true);
            }

            if (null != getOuterContextMethod) {
                return (Context) getOuterContextMethod
                        .invoke(((ContextWrapper) context).getBaseContext());
            }
        } catch (ClassNotFoundException e) {
            errorFlags |= FLAG_8;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= FLAG_16;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= FLAG_32;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= FLAG_64;
            e.printStackTrace();
        }
        return null;
    }

    // Reads and caches ContextImpl.mPackageInfo (the LoadedApk) of the base context
    private static Object getPackageInfo(Context context) {
        try {
            if (null == packageInfo) {
                Context contextImpl = ((ContextWrapper) context).getBaseContext();
                Class<?> contextImplClass = Class.forName("android.app.ContextImpl");

                Field mPackageInfoField = contextImplClass.getDeclaredField("mPackageInfo");
                mPackageInfoField.setAccessible(true);

                packageInfo = mPackageInfoField.get(contextImpl);
            }

            return packageInfo;
        } catch (ClassNotFoundException e) {
            errorFlags |= FLAG_1;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            errorFlags |= FLAG_2;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= FLAG_4;
            e.printStackTrace();
        }
        return null;
    }

    // Reads and caches ContextImpl.getUserId() of the base context, -1 on failure
    private static int getUserId(Context context) {
        try {
            if (userId < 0) {
                Context contextImpl = ((ContextWrapper) context).getBaseContext();
                Class<?> contextImplClass = Class.forName("android.app.ContextImpl");
                Method getUserIdMethod = contextImplClass.getDeclaredMethod("getUserId");
                getUserIdMethod.setAccessible(true);

                userId = (Integer) getUserIdMethod.invoke(contextImpl);
            }

            return userId;
        } catch (ClassNotFoundException e) {
            errorFlags |= FLAG_128;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            errorFlags |= FLAG_256;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            errorFlags |= FLAG_512;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            errorFlags |= FLAG_1024;
            e.printStackTrace();
        }
        return -1;
    }
}
