/*
 * Loads an alternative WebView engine packaged as an APK into the app process and installs it as
 * the platform's WebView provider. startCore runs once per launch: when the core APK is missing or
 * the app has been updated, it wipes the core files, schedules DownloadAndPrepareTask and returns
 * disabled. Otherwise it injects the APK's dex, checks the core version against the downloaded
 * config, and swaps WebViewFactory's provider by reflection. The APK can come from an
 * external-storage copy, the bundled asset or the network. State that lasts across launches lives
 * in one private SharedPreferences file (exception flag, app update time, config fields, APK
 * digest) and under the app's xwebview directory.
 */
package com.zenlarix.webkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Process-wide singleton, reached through getInstance or the static init. Every instance method
 * reads the context and wifiOnly fields set by startCore, so startCore must run before any of
 * them.
 */
@SuppressLint("StaticFieldLeak")
public final class Zenlarix {

    private static final String TAG = "Zenlarix";
    private static final String webViewClassName = "android.webkit.WebView";
    private static final String webViewFactoryClassName = "android.webkit.WebViewFactory";
    private static final String apkFileName = "zenlarix.apk";
    private static final String coreLibFileName = "libbravium_core.so";
    private static final String apkAssetName = "zenlarix.apk";
    private static final String dexFileName = "zenlarix.dex";
    /**
     * Chunk size used both for streaming the asset copy and for hashing.
     */
    private static final int bufferSize = 8192;
    private static final String prefsName = "zenlarix_settings";
    private static final String coreExceptionKey = "core_exception";
    private static final String coreSizeKey = "core_size";
    private static final String coreDigestKey = "core_digest";
    private static final String appUpdateTimeKey = "app_update_time";
    private static final String providerClassName = "com.zenlarix.webview.chromium.WebViewChromiumFactoryProvider";
    private static final String userAgent = "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn;) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    /**
     * 60 * 60 * 2 * 1000 = 7,200,000 ms, so the config is fetched again at most once every two
     * hours.
     */
    private static final int updateIntervalMs = 60 * 60 * 2 * 1000;
    private static final String configUrl = "https://updates.example/core/config.json";
    private static final String apkUrl = "https://updates.example/core/zenlarix.apk";

    /**
     * getDisabledVersions always puts this string in front of the stored list, so it is always the
     * first entry that isCoreSupported rejects.
     */
    private static final String versionPrefix = "1.0.0.116|";
    private static Zenlarix instance = null;
    /**
     * Used only to run DownloadAndPrepareTask after a delay; the config refresh in
     * startConfigUpdate uses its own plain thread instead.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
    private String dirName = null;
    private Context context = null;
    private boolean enabled = false;
    /**
     * True only after downloadCoreApk renames a network download into place; downloadCore clears
     * it when the APK came from external storage or assets. copyApkToSdCard runs only when it is
     * true, so only network downloads are copied out.
     */
    private boolean coreDownloaded = false;
    private boolean wifiOnly = false;

    /**
     * The provider built in startCore; getSharedStatics calls methods on it, and it is reset to
     * null when startCore fails.
     */
    private Object coreProvider = null;
    private Class<?> providerClass = null;
    /**
     * Looked up once by getSharedStatics and then reused.
     */
    private Method sharedStaticsMethod = null;

    private static final int defaultVersionCode = 1;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. Any core APK smaller than this counts as missing or
     * incomplete.
     */
    private static final int minApkSize = 10 * 1024 * 1024;

    private Zenlarix()
    {

    }

    /**
     * Creates the instance lazily while holding the class lock, so two threads never create two
     * instances.
     */
    public static Zenlarix getInstance() {

        synchronized (Zenlarix.class) {
            if (instance == null) {
                instance = new Zenlarix();
            }
        }

        return instance;
    }

    /**
     * Runs startCore on the calling thread and reports whether the core was installed. A null
     * context skips everything and returns false; a first launch also returns false because the
     * download only runs in the background.
     */
    public static boolean init(Context context, boolean wifiOnly) {

        if (context != null) {
            getInstance().startCore(context, wifiOnly);
            return getInstance().getEnabled();
        }

        return false;
    }

    /**
     * Runs updateConfig off the caller's thread, so starting the core never waits on the network.
     */
    private void startConfigUpdate()
    {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateConfig();
                }
            }).start();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Falls back to defaultVersionCode (1) when the package lookup throws.
     */
    private long getAppVersionCode()
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Throwable ignored) {
        }

        return defaultVersionCode;
    }

    /**
     * Keeps a copy of a freshly downloaded APK in a hidden directory on external storage, so a
     * later reinstall or cleared data can restore it without downloading again.
     */
    private void copyApkToSdCard()
    {
        if (!coreDownloaded) {
            return;
        }

        try {
            String state = Environment.getExternalStorageState();
            // Usable space must exceed the APK size, checked in the condition below.
            long storageSize = Environment.getExternalStorageDirectory().getUsableSpace();

            File coreApk = new File(getCoreDir(), apkFileName);

            // mounted and enough storage space
            if (Environment.MEDIA_MOUNTED.equals(state) &&
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    coreApk.exists() && coreApk.length() > minApkSize &&
                    storageSize > coreApk.length()) {
                File sdCoreDir = new File(Environment.getExternalStorageDirectory(),
                        getDirName());
                if (!sdCoreDir.exists()) {
                    sdCoreDir.mkdirs();
                }
                File sdCoreApk = new File(sdCoreDir, apkFileName);

                // A missing file reports length 0, so this branch covers both a missing copy and a
                // partial copy. A complete copy of 10,485,760 bytes or more is left as it is.
                if (sdCoreApk.length() < minApkSize)
                {
                    if (sdCoreApk.exists()) {
                        sdCoreApk.delete();
                    }
                    sdCoreApk.createNewFile();
                    copyFile(coreApk, sdCoreApk);
                    // The digest is taken from the internal APK, not the copy. copyApkFromSdCard
                    // later compares its own copy against this stored value.
                    getPrefs().edit().putString(coreDigestKey, getDigest(coreApk)).apply();
                }
            }
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Restores the APK from the external-storage copy. It returns true only when the copy succeeds
     * and the SHA-256 of the restored file matches the digest stored by copyApkToSdCard; on a
     * mismatch the restored file is deleted.
     */
    private boolean copyApkFromSdCard()
    {
        boolean ret = false;
        try {
            String state = Environment.getExternalStorageState();
            // Reading also works on read-only media, unlike copyApkToSdCard, which needs the
            // storage mounted writable.
            if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    File path = Environment.getExternalStorageDirectory();
                    File sdCoreDir = new File(path, getDirName());
                    if (sdCoreDir.exists()) {
                        File sdCoreApk = new File(sdCoreDir, apkFileName);
                        if (sdCoreApk.exists() && sdCoreApk.length() != 0) {
                            File destCoreApk = new File(getCoreDir(), apkFileName);
                            if (!destCoreApk.exists()) {
                                destCoreApk.createNewFile();
                            }
                            // other apps can write there too, so only the copy this app made is taken
                            ret = copyFile(sdCoreApk, destCoreApk) &&
                                    getPrefs().getString(coreDigestKey, "").equals(getDigest(destCoreApk));
                            if (!ret) {
                                destCoreApk.delete();
                            }
                            // Logged whether or not the digest matched.
                            Log.i(TAG, "Copy Zenlarix from SD card!");
                        }
                    }
                }
            }
        }
        catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * Streams the APK bundled in the app's assets into the core directory. It returns false when
     * the asset is absent or any read or write fails, and closes both streams on that path.
     */
    private boolean copyApkFromAssets()
    {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getAssets().open(apkAssetName);
            File destCoreApk = new File(getCoreDir(), apkFileName);
            out = new BufferedOutputStream(new FileOutputStream(destCoreApk));
            byte[] buffer = new byte[bufferSize];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
            Log.i(TAG, "Copy Zenlarix from Assets!");
            return true;
        } catch (IOException e) {
        }

        if (in != null) {
            try {
                in.close();
            }
            catch (IOException ignored) {
            }
        }

        if (out != null) {
            try {
                out.close();
            }
            catch (IOException ignored) {
            }
        }

        return false;
    }

    /**
     * Sets up the core for this process. The order matters: the SDK, ABI and exception checks come
     * first, then the check for a missing APK or an app update, which returns early. Dex injection
     * must come before isCoreSupported and Class.forName(providerClassName), because both need the
     * injected classes. The provider swap happens last.
     */
    @SuppressLint("HardwareIds")
    void startCore(Context context, boolean wifiOnly) {

        this.context = context;
        this.wifiOnly = wifiOnly;
        // Stays false on every early return, so init reports failure for all of them.
        enabled = false;

        try {
            // check SDK version
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Log.e(TAG, "Zenlarix connot work before Android Kitkat!");
                return;
            }

            // check if x86 device
            if (isX86Device()) {
                Log.e(TAG, "Zenlarix connot work on x86 devices!");
                return;
            }

            // check if there was an exception before
            if (hasCoreException()) {
                Log.e(TAG, "An exception happened before, don't start Zenlarix core this time!");
                return;
            }

            // no core apk yet or the app was updated: clear all files Zenlarix generated and fetch the core again
            if (!hasCoreApk() || isAppUpdated()) {
                    // After an app update, the old dex, oat and lib files may not match the new
                    // app, so they are removed before a fresh APK is fetched. The download starts
                    // after 3000 ms, and this launch keeps the system WebView.
                    clearCoreFiles();
                    Log.e(TAG, "Schedule download and prepare Zenlarix task!");
                    scheduler.schedule(new DownloadAndPrepareTask(),
                            3000, TimeUnit.MILLISECONDS);
                return;
            }

            // refresh the config in the background and inject the core dex
            startConfigUpdate();
            // The config refresh runs alongside injection. isCoreSupported below reads whatever
            // disabled-version list is already stored.
            if (!injectDex(getCoreDir().getAbsolutePath() + File.separator + apkFileName, getDexDir().getAbsolutePath(), context)) {
                Log.e(TAG, "Failed to load Zenlarix core!");
                return;
            }

            if (!isCoreSupported()) {
                Log.e(TAG, "Zenlarix core was too old, cannot support current SDK!");
                // Removes both the internal and the external-storage copies so the disabled core
                // is not restored. resetCoreState then records the current app update time.
                clearCoreFiles();
                clearSdCardCopy();
                resetCoreState();
                return;
            }

            // load Zenlarix classes
            Class<?> webViewFactoryClass = Class.forName(webViewFactoryClassName);
            // WebViewFactory keeps the process's provider in this static field. Filling it first
            // makes WebView use the injected core instead of the system one.
            Field sProviderInstance = webViewFactoryClass.getDeclaredField("sProviderInstance");

            providerClass = Class.forName(providerClassName);
            Constructor<?> providerConstructor =  providerClass.getConstructor(Context.class);
            coreProvider = providerConstructor.newInstance(context);

            sProviderInstance.setAccessible(true);
            // If the system provider was already created in this process, replacing it would mix
            // two engines. The core is left unused, and enabled stays false.
            if (sProviderInstance.get(null) != null)
            {
                Log.e(TAG, "Android WebView is already running, no longer start Zenlarix core!");
                return;
            }

            sProviderInstance.set(null, coreProvider);

            enabled = true;
        }
        catch (Throwable e) {
            // Any failure wipes the core files and resets the stored state. The next launch
            // therefore finds no APK and downloads again; the exception flag is not set here.
            enabled = false;
            coreProvider = null;
            clearCoreFiles();
            resetCoreState();

            e.printStackTrace();
            Log.e(TAG, "An exception happens during starting Zenlarix core! " + e.toString());
        }
        finally {
            Log.i(TAG, "Zenlarix core starts " + (enabled ? "successful!" : "failed!"));
            if (enabled) {
                try {
                    // Removes any leftover partial download once a complete core is running.
                    new File(getCoreDir(), apkFileName + ".downloading").delete();
                }
                catch (Throwable ignored) {
                }

                // Copies cookies into CookieManager, which now belongs to the injected core.
                syncCookies(this.context);
                SharedPreferences prefs = getPrefs();
                if (prefs == null) {
                    return;
                }
                // Storing the current update time makes isAppUpdated false on later launches until
                // the app is updated again.
                prefs.edit().putLong(appUpdateTimeKey, getAppUpdateTime()).apply();
            }
        }
    }

    public boolean getEnabled()
    {
        return enabled;
    }

    /**
     * Disabling records the exception flag, so the next startCore returns before loading anything.
     * Enabling clears the flag; if the flag was set, it also deletes the core directory and the
     * external copy so a fresh APK is fetched.
     */
    public void setEnabled(boolean enabled) {
        if (hasCoreException() && enabled)
        {
            // the core failed before, remove it so a fresh copy is fetched
            deleteRecursively(getCoreDir());
            clearSdCardCopy();
        }
        setCoreException(!enabled);
    }

    /**
     * Calls the provider's getSharedStatics reflectively. It returns null when the core is not
     * enabled, before a provider class is loaded, or when the call or the cast to SharedStatics
     * fails.
     */
    public SharedStatics getSharedStatics() {
        try {
            if (enabled && providerClass != null) {
                if (sharedStaticsMethod == null) {
                    sharedStaticsMethod = providerClass.getMethod("getSharedStatics");
                }

                return (SharedStatics) sharedStaticsMethod.invoke(coreProvider);
            }
        }
        catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Reads WebView's private mProvider field. While the core is installed, that provider is cast
     * to WebViewProviderExt to reach its extension object. It returns null for a null view, a
     * disabled core or any reflection or cast failure.
     */
    public WebViewExt getWebViewExt(WebView webView)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webView != null) {
                Class<?> webViewClass = Class.forName(webViewClassName);
                Field mProvider = webViewClass.getDeclaredField("mProvider");
                if (enabled) {
                    mProvider.setAccessible(true);
                    WebViewProviderExt provider = (WebViewProviderExt) mProvider.get(webView);
                    if (provider != null) {
                        return provider.getWebViewExt();
                    }
                }
            }
        }
        catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Reads BaseDexClassLoader's private pathList field. injectDex uses it to reach the dex
     * element arrays.
     */
    private Object getPathList(BaseDexClassLoader baseDexClassLoader)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        return pathListField.get(baseDexClassLoader);
    }

    /**
     * Looks up dexElements on the runtime class of the path list object and returns that array as
     * an Object.
     */
    private Object getDexElements(Object pathList)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException
    {
        Field dexElementsField = pathList.getClass().getDeclaredField("dexElements");
        dexElementsField.setAccessible(true);
        return dexElementsField.get(pathList);
    }

    /**
     * Finds whether the process is 64-bit. KitKat and earlier always report false, and M and later
     * ask Process.is64Bit. On L and L MR1 it checks whether the loader's path for the art library
     * contains lib64, and falls back to the first ABI containing arm64 only if that reflection
     * throws.
     */
    private boolean isRunning64Bit() {
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                return false;
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return android.os.Process.is64Bit();
            }

            ClassLoader classLoader = context.getClassLoader();
            Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            Object artLibraryPath = method.invoke(classLoader, "art");
            return (artLibraryPath != null) && (((String) artLibraryPath).contains("lib64"));
        } catch (Throwable ignored) {
        }

        String abi = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS.length > 0) {
                abi = Build.SUPPORTED_ABIS[0];
            }
        }
        else {
            abi = Build.CPU_ABI;
        }

        return abi != null && abi.contains("arm64");
    }

    /**
     * Loads the APK through a DexClassLoader and splices its dex elements into the app's own
     * PathClassLoader, so classes in the APK resolve through the app's normal loader. It returns
     * false if BaseDexClassLoader is absent or any reflection step throws.
     */
    private boolean injectDex(String apkPath, String dexDir, Context context) {

        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (Throwable e) {
            return false;
        }

        boolean loadOk = false;
        // PathClassLoader
        PathClassLoader pathLoader = (PathClassLoader) context.getClassLoader();
        DexClassLoader dexLoader = new DexClassLoader(apkPath, dexDir, null, context.getClassLoader());
        try {
            // new dex is high priority
            Object dexElements = getDexElements(getPathList(pathLoader));
            Object otherDexElements = getDexElements(getPathList(dexLoader));
            // Example: with 2 app elements and 1 APK element, the new array has length 3. Index 0
            // holds the APK element and indexes 1 and 2 hold the app's, so a class found in both
            // resolves to the APK's copy.
            Object allDexElements = Array.newInstance(Array.get(dexElements, 0).getClass(),
                    Array.getLength(dexElements) + Array.getLength(otherDexElements));

            for (int k=0; k<Array.getLength(otherDexElements); k++)
            {
                Array.set(allDexElements, k, Array.get(otherDexElements, k));
            }

            for (int k=0; k<Array.getLength(dexElements); k++)
            {
                Array.set(allDexElements, Array.getLength(otherDexElements)+k, Array.get(dexElements, k));
            }

            Object dexPathList = getPathList(pathLoader);
            Field dexElementsField = dexPathList.getClass().getDeclaredField("dexElements");
            dexElementsField.setAccessible(true);
            // Replaces the live array, so classes loaded after this point see the APK first.
            dexElementsField.set(dexPathList, allDexElements);

            loadOk = true;
        } catch (Throwable ignored) {
        }

        return loadOk;
    }

    /**
     * Reads rows from the Cookies SQLite file under the webview directory (xwebview when disabled)
     * and feeds each one to CookieManager as host_key and name=value. A missing file does nothing,
     * and any read error stops the copy silently.
     */
    private void syncCookies(Context context) {

        File file = new File(context.getDir(enabled ? "webview" : "xwebview", Context.MODE_PRIVATE), "Cookies");
        if (!file.exists()) {
            return;
        }

        SQLiteDatabase db = null;
        try {

            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            if (db != null) {
                Cursor cursor = db.rawQuery("select * from cookies", null);
                // need to set cookies for database cookies
                CookieManager.getInstance().setAcceptCookie(true );
                while (cursor.moveToNext()) {
                    String host = cursor.getString(cursor.getColumnIndex("host_key"));
                    CookieManager.getInstance().setCookie(host,
                            cursor.getString(cursor.getColumnIndex("name")) + "="
                                    + cursor.getString(cursor.getColumnIndex("value")));
                }
            }
        }
        catch (Throwable ignored) {
        }
        finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns null when no context is set or the lookup throws. Every caller checks for null
     * before using the result.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        catch (Throwable ignored) {
        }

        return prefs;
    }

    /**
     * Returns PackageInfo.lastUpdateTime, which changes each time the app is installed or updated;
     * it returns 0 if the lookup fails.
     */
    private long getAppUpdateTime() {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.lastUpdateTime;
        }
        catch (Throwable ignored) {
        }

        return 0;
    }

    /**
     * Compares the stored update time with the current one. On a first run the stored default is 0
     * and differs from any real time, so it reports an update; a missing prefs file reports no
     * update.
     */
    private boolean isAppUpdated() {

        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return false;
            }

            return prefs.getLong(appUpdateTimeKey, 0) != getAppUpdateTime();
        }
        catch (Throwable ignored) {
        }

        return false;
    }

    private File getWebViewDir() {
        return context.getDir("xwebview", Context.MODE_PRIVATE);
    }

    /**
     * Each of these directory getters creates its directory on first use with mkdir. The core
     * directory sits under xwebview, so it must exist before lib, dex or oat can be created.
     */
    private File getCoreDir() {
        File dir = new File(getWebViewDir(), "core");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private File getLibDir() {
        File dir = new File(getCoreDir(), "lib");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private File getDexDir() {
        File dir = new File(getCoreDir(), "dex");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private File getOatDir() {
        File dir = new File(getCoreDir(), "oat");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * On P and later it asks Application directly. Earlier versions scan running processes for
     * this pid and return an empty string when none matches.
     */
    private String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }

        return "";
    }

    /**
     * Reads the primary ABI, from SUPPORTED_ABIS on L and later or CPU_ABI before that. If no ABI
     * is found, the null value throws inside the try and the method returns false.
     */
    private boolean isX86Device() {

        String abi = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.SUPPORTED_ABIS.length > 0) {
                    abi = Build.SUPPORTED_ABIS[0];
                }
            }
            else {
                abi = Build.CPU_ABI;
            }

            return abi.contains("x86");
        }
        catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Reports the flag written by setCoreException. It returns false when prefs are unavailable or
     * the key was never written.
     */
    private boolean hasCoreException() {

        boolean hasException = false;

        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return false;
            }

            hasException = prefs.getBoolean(coreExceptionKey, false);
        }
        catch (Throwable ignored) {
        }

        return hasException;
    }

    /**
     * Clears the exception flag, zeroes the stored core size and stores the current app update
     * time. After this, startCore will attempt the core again on the next launch.
     */
    private void resetCoreState()
    {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }

        setCoreException(false);
        prefs.edit().putLong(coreSizeKey, 0).apply();
        prefs.edit().putLong(appUpdateTimeKey, getAppUpdateTime()).apply();
    }

    private void setCoreException(boolean hasException)
    {
        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return;
            }

            prefs.edit().putBoolean(coreExceptionKey, hasException).apply();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Checks only that the file exists, not its size; size is checked by DownloadAndPrepareTask
     * and downloadCoreApk.
     */
    private boolean hasCoreApk() {
        return new File(getCoreDir(), apkFileName).exists();
    }

    /**
     * Looks only at the Wi-Fi network entry, and reports false on any failure. downloadCoreApk
     * uses it when wifiOnly is set.
     */
    private boolean isWifiConnected() {

        boolean isWifi = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWifi = wifiInfo != null && wifiInfo.isConnected();
        } catch (Throwable ignored) {
        }

        return isWifi;
    }

    /**
     * Builds the hidden directory name once and then caches it; it is used under the external
     * storage root.
     */
    private String getDirName() {

        if (TextUtils.isEmpty(dirName)) {
            dirName = "."+"zenlarix";
        }

        return dirName;
    }

    /**
     * Copies through FileChannel.transferTo, which truncates and overwrites the destination. It
     * returns false if opening or transferring throws; an exception while closing propagates to
     * the caller.
     */
    private boolean copyFile(File sourceFile, File destFile) throws IOException {

        FileChannel src = null;
        FileChannel dst = null;

        try {
            src = new FileInputStream(sourceFile).getChannel();
            dst = new FileOutputStream(destFile).getChannel();
            src.transferTo(0, src.size(), dst);
        }
        catch (Throwable e) {
            return false;
        }
        finally
        {
            if (src != null)
            {
                src.close();
            }

            if (dst != null)
            {
                dst.close();
            }
        }

        return true;
    }

    /**
     * Hex SHA-256 of the file, or null on any failure. BigInteger drops leading zeros, so the
     * string can be shorter than 64 characters. This is consistent because both the stored and the
     * compared digests are built the same way.
     */
    private String getDigest(File file) {

        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[bufferSize];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        }
        catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Checks the permission for this process's own pid and uid; any exception counts as not
     * granted.
     */
    private boolean hasPermission(String permission) {

        boolean available = false;
        try {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                available = true;
            }
        }
        catch (Throwable ignored) {
        }

        return available;
    }

    /**
     * Removes the APK and the dex, oat and lib directories but keeps the core directory itself.
     * Each getter recreates its directory just before it is deleted.
     */
    private void clearCoreFiles() {

        deleteRecursively(new File(getCoreDir(), apkFileName));
        deleteRecursively(getDexDir());
        deleteRecursively(getOatDir());
        deleteRecursively(getLibDir());
    }

    /**
     * Deletes children before their parent, because File.delete only removes empty directories.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child);
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Removes the whole hidden directory on external storage, which needs write permission on
     * mounted media. Otherwise it does nothing.
     */
    private void clearSdCardCopy()
    {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) &&
                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File sdCoreDir = new File(Environment.getExternalStorageDirectory(),
                        getDirName());
                deleteRecursively(sdCoreDir);
            }
        }
        catch (Throwable ignored) {
        }
    }

    public void setWebContentsDebuggingEnabled(boolean enable)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                WebView.setWebContentsDebuggingEnabled(enable);
            }
        }
        catch(Throwable ignored) {
        }
    }

    /**
     * Plain http URLs get an HttpURLConnection; any other protocol is cast to HttpsURLConnection.
     */
    private HttpURLConnection openConnection(String url) throws IOException {

        URL u = new URL(url);
        if (u.getProtocol().equals("http")) {
            return (HttpURLConnection) u.openConnection();
        }

        // HTTPS keeps the platform's certificate and host name checks
        return (HttpsURLConnection) u.openConnection();
    }

    /**
     * Line breaks are dropped while joining; the JSON config parses the same without them.
     */
    private StringBuilder readAll(BufferedReader reader) throws IOException {

        StringBuilder result = new StringBuilder(1024);

        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result;
    }

    /**
     * Example: a config saved at time T is skipped until now - 7,200,000 > T, that is, until just
     * after T plus two hours. A missing or unreadable timestamp always allows an update.
     */
    private boolean shouldUpdateConfig()
    {
        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return true;
            }

            long lastUpdateTime = prefs.getLong("update_config", 0);
            return System.currentTimeMillis() - updateIntervalMs > lastUpdateTime;
        }
        catch (Throwable ignored) {
        }

        return true;
    }

    private void saveUpdateTime()
    {
        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return;
            }

            prefs.edit().putLong("update_config", System.currentTimeMillis()).apply();
        }
        catch (Throwable ignored) {
        }
    }

    /**
     * Fetches the config, skips it when empty or equal to the stored text, and otherwise stores
     * the raw text and its fields. The timestamp is saved only after a successful store, so a
     * failed or unchanged fetch is retried on the next call.
     */
    private void updateConfig() {

        if (!shouldUpdateConfig()) {
            return;
        }

        String config = downloadConfig();
        if (TextUtils.isEmpty(config)) {
            return;
        }

        if (config.equals(getStoredConfig())) {
            // same config, don't need to update
            return;
        }

        try {
            // Parsing comes before any write, so text that is not JSON throws here and nothing is
            // stored.
            JSONObject configJson = new JSONObject(config);
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return;
            }

            prefs.edit().putString("CONFIG", config).apply();
            prefs.edit().putString("version", configJson.optString("version")).apply();
            // The JSON key disable_version is stored under disable_versions, the key
            // getDisabledVersions reads. Missing keys store an empty string or 0.
            prefs.edit().putString("disable_versions", configJson.optString("disable_version")).apply();
            prefs.edit().putString("download_url", configJson.optString("download_url")).apply();
            prefs.edit().putLong("apk_size", configJson.optLong("apk_size")).apply();
            prefs.edit().putLong("core_32_size", configJson.optLong("core_32_size")).apply();
            prefs.edit().putLong("core_64_size", configJson.optLong("core_64_size")).apply();
            prefs.edit().putBoolean("update_core", true).apply();
            saveUpdateTime();
            Log.i(TAG, "The lastest config: " + config);
        }
        catch (Throwable ignored) {
        }
    }

    private String getStoredConfig() {
        String storedConfig = "";

        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return storedConfig;
            }

            storedConfig = prefs.getString("CONFIG", "");
        }
        catch (Throwable ignored) {
        }

        return storedConfig;
    }

    /**
     * A single GET with 10-second connect and read timeouts and no redirects. Any status other
     * than 200, and any exception, yields an empty string, which updateConfig treats as nothing to
     * store.
     */
    private String downloadConfig() {

        HttpURLConnection conn = null;
        BufferedReader reader = null;
        InputStream is = null;

        try {
            conn = openConnection(configUrl);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", userAgent);
            conn.connect();

            int httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                return "";
            }

            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            return readAll(reader).toString();
        }
        catch (Throwable ignored) {
            Log.e(TAG, "Exception happens during downloading config!");
        }
        finally
        {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Throwable ignored) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Throwable ignored) {
            }

            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            catch (Throwable ignored) {
            }
        }

        return "";
    }

    /**
     * Rejects the core when its version appears in the pipe-separated disabled list. Otherwise it
     * asks the injected provider class's static coreSupported for the current API version. Any
     * failure, including classes not yet injected, reports unsupported.
     */
    private boolean isCoreSupported() {

        boolean supported = false;
        try {
            // if current core version is disabled, don't allow the core to run
            String coreVersion = VersionConstants.getCoreVersion();
            String disableCoreVersion = getDisabledVersions();
            if (!TextUtils.isEmpty(disableCoreVersion)) {
                // Example: a stored list a|b becomes versionPrefix plus a|b, and splitting on the
                // pipe gives the prefix's entry, a and b.
                String[] versions = disableCoreVersion.split("\\|");
                for (int i = 0; i < versions.length; ++i)
                {
                    if (versions[i].equals(coreVersion))
                    {
                        return false;
                    }
                }
            }

            Class<?> webViewChromiumFactoryProviderClass = Class.forName(
                    providerClassName);
            Method coreSupported = webViewChromiumFactoryProviderClass.getMethod("coreSupported", int.class);
            supported = (Boolean) coreSupported.invoke(null, VersionConstants.getApiVersion());
        }
        catch (Throwable ignored) {
        }

        return supported;
    }

    /**
     * Always returns versionPrefix followed by the stored list, which is empty when nothing was
     * stored or prefs fail.
     */
    private String getDisabledVersions() {
        String disableVersions = "";

        try {
            SharedPreferences prefs = getPrefs();
            if (prefs == null) {
                return versionPrefix + disableVersions;
            }

            disableVersions = prefs.getString("disable_versions", "");
        }
        catch (Throwable ignored) {
        }

        return versionPrefix + disableVersions;
    }

    /**
     * Tries sources in order: the digest-checked external copy, then the bundled asset, then the
     * network. Only the network path leaves coreDownloaded true, so only that APK is copied out
     * afterwards.
     */
    private boolean downloadCore()
    {
        if (copyApkFromSdCard())
        {
            coreDownloaded = false;
            return true;
        }

        if (copyApkFromAssets())
        {
            coreDownloaded = false;
            return true;
        }

        return downloadCoreApk();
    }

    /**
     * Downloads into a .downloading file, resuming from its current length, and renames it to the
     * core APK once it reaches minApkSize. When wifiOnly is set and Wi-Fi is off, it returns false
     * without touching the network.
     */
    private boolean downloadCoreApk() {

        if (wifiOnly && !isWifiConnected()){
            return false;
        }

        RandomAccessFile raf = null;
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            int httpCode;
            String location = apkUrl;

            File apkFile = new File(getCoreDir(), apkFileName+".downloading");
            if (!apkFile.exists()) {apkFile.createNewFile();}
            long apkTotalSize = apkFile.length();

            // follow temporary redirects, resuming from the bytes already downloaded
            do {
                if (conn == null) {
                    conn = openConnection(location);
                } else {
                    // Location is read from the previous 302 response before that connection is
                    // replaced.
                    location = conn.getHeaderField("Location");
                    conn = openConnection(location);
                    conn.setRequestProperty("Referer", apkUrl);
                }
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Example: with 4,194,304 bytes already on disk, the request asks for
                // bytes=4194304- so only the remainder is sent.
                conn.setRequestProperty("Range", "bytes=" + apkTotalSize +"-");
                conn.connect();
                httpCode = conn.getResponseCode();

            } while (httpCode == HttpURLConnection.HTTP_MOVED_TEMP);

            if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
            } else {
                Log.e(TAG, "The server refused download request! " + httpCode);
                return false;
            }

            byte[] buffer = new byte[bufferSize];
            // Mode rwd writes each chunk's content to the device synchronously, so an interrupted
            // download keeps what was written for the next resume.
            raf = new RandomAccessFile(apkFile, "rwd");
            // a server that ignores the range sends the whole file, which replaces the partial one
            raf.setLength(httpCode == HttpURLConnection.HTTP_PARTIAL ? apkTotalSize : 0);
            // After 206 the file keeps its bytes and writing continues at the end; after 200 the
            // length is 0, so writing starts at the beginning.
            raf.seek(raf.length());

            int length;
            while ((length = is.read(buffer)) != -1) {
                raf.write(buffer, 0, length);
            }

            // Anything under 10,485,760 bytes is discarded, so the next attempt starts from zero
            // rather than resuming.
            if (apkFile.length() < minApkSize)
            {
                Log.e(TAG, "The downloaded file is corrupt, retry to download on next startup!");
                apkFile.delete();
                return false;
            }

            File coreFile = new File(getCoreDir(), apkFileName);
            if (coreFile.exists()) {
                coreFile.delete();
            }
            // The existing core file was removed first so the rename can take its place; the
            // rename result decides success.
            coreDownloaded = apkFile.renameTo(coreFile);
            Log.e(TAG, "Zenlarix download " + (coreDownloaded ? "successful!" : "failed!"));
            return coreDownloaded;
        }
        catch (Throwable ignored) {
            Log.e(TAG, "Exception happens during downloading Zenlarix!");
        }
        finally
        {
            try {
                if (raf != null) {
                    raf.close();
                }
            }
            catch (Throwable ignored) {
            }

            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Throwable ignored) {
            }

            try {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            catch (Throwable ignored) {
            }

            try {
                // Removes an empty core file left by a failed step, so hasCoreApk does not report
                // it as present.
                File coreFile = new File(getCoreDir(), apkFileName);
                if (coreFile.length() == 0) {
                    coreFile.delete();
                }
            }
            catch (Throwable ignored) {
            }
        }

        return false;
    }

    /**
     * Background job scheduled by startCore. It refreshes the config, gets a full APK if needed,
     * clears stale compiled files, and injects and constructs the provider once in this process.
     * The provider is not stored in WebViewFactory or coreProvider, so the core takes over only on
     * a later startCore.
     */
    private class DownloadAndPrepareTask implements Runnable {

        @Override
        public void run() {

            Log.e(TAG, "Begin download and prepare task!");

            try {

                // Runs first so the disabled-version list is current before the next launch checks
                // the core.
                updateConfig();

                // Zenlarix core is missing or incomplete
                File coreFile = new File(getCoreDir(), apkFileName);
                // A missing file has length 0 and also takes this branch.
                if (coreFile.length() < minApkSize) {

                    File downloadingFile = new File(getCoreDir(), apkFileName+".downloading");
                    if (!downloadingFile.exists()) {
                        // no partial download to resume, so start from a clean core dir
                        deleteRecursively(getCoreDir());
                    }

                    // On failure the .downloading file stays, so the next run can resume it.
                    if (!downloadCore()) {
                        Log.e(TAG, "Failed to update Zenlarix core!");
                        return;
                    }
                    // A new APK makes the external copy out of date. resetCoreState stores the
                    // current update time, so the next startCore does not see an app update and
                    // load the core.
                    clearSdCardCopy();
                    resetCoreState();
                }

                // remove stale dex, oat and lib files before loading the core
                File oldDex = new File(getDexDir(), dexFileName);
                // Stale compiled output from an earlier APK must be gone before injection; if any
                // deletion fails, the task stops rather than load mismatched files.
                if (oldDex.exists() && !oldDex.delete()) {
                    Log.e(TAG, "Failed to delete Zenlarix Core old dex!");
                    return;
                }

                File oldDexOat = new File(getOatDir(), dexFileName);
                if (oldDexOat.exists() && !oldDexOat.delete()) {
                    Log.e(TAG, "Failed to delete Zenlarix Core OAT dex!");
                    return;
                }

                File oldLib = new File(getLibDir(), coreLibFileName);
                if (oldLib.exists() && !oldLib.delete()) {
                    Log.e(TAG, "Failed to delete Zenlarix Core!");
                    return;
                }

                // update Zenlarix Core
                if (!injectDex(getCoreDir().getAbsolutePath() + File.separator + apkFileName,
                        getDexDir().getAbsolutePath(), context)) {

                    // dex load failed, so next time need to retry
                    deleteRecursively(getCoreDir());
                    return;
                }

                Class<?> providerClass = Class.forName(providerClassName);
                Constructor<?> providerConstructor =  providerClass.getConstructor(Context.class);
                // Constructing the provider here exercises the injected classes right away, so a
                // broken APK throws into the catch below instead of failing at the next launch.
                providerConstructor.newInstance(context);

                Log.i(TAG, "Loading Zenlarix Core!");
            }
            catch (Throwable e) {
                Log.e(TAG, "Failed to download Zenlarix core! " + e.toString());
                return;
            }

            // Runs only when every step above succeeded, and copies only when the APK came from
            // the network.
            copyApkToSdCard();
        }
    }
}
