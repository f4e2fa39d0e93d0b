/*
 * Holds the run settings for download tasks: parallel and silent counts, minimum free space,
 * silent mode, tag, database callback, cache directory, user agent, resumability and network
 * sensor. Package code fills it through package-private setters and constructors, while outside
 * code reads it; setCacheDir is the one public setter. The seven-argument constructor and
 * setCacheDir both make the cache directory exist on disk, replacing a plain file at that path.
 * createDefault, clone and the copy constructor are the other ways to obtain a config.
 */
package app.download.core;

import android.text.TextUtils;

import app.download.core.cache.DatabaseCallback;

import com.draverel.bumper.common.Logger;
import com.draverel.swan.util.NetworkSensor;

import java.io.File;

/**
 * 任务的运行配置。
 */
public class TaskConfig implements Cloneable {
    /**
     * ManagerBuilder.build() gives these to the options left unset.
     */
    static final int DEFAULT_PARALLEL_COUNT = 3;
    static final int DEFAULT_SILENT_RUNNING_SIZE = 1;

    //10个兆
    static final long DEFAULT_MIN_SD_SPACE = 10 * 1024 * 1024;

    static final String DEFAULT_TASK_TAG = "swan_task";

    /**
     * 并行数量
     */
    private int parallelCount;
    /**
     * 默认SD卡最小剩余空间
     */
    private long minimumSdSpace;
    /**
     * 将会自动下载的网络任务的数量
     */
    private int silentRunningSize;
    private boolean silentMode;
    private String tag;

    private DatabaseCallback databaseCallback;
    private File cacheDir;
    private String userAgent;
    private boolean resumable;
    private NetworkSensor networkSensor;

    /**
     * Leaves tag, callback and cacheDir null. It turns silentMode on, whereas the builder leaves
     * it false unless it is set.
     */
    static TaskConfig createDefault() {
        // Built through the private constructor, so no cache directory is touched, and userAgent,
        // resumable and networkSensor stay null or false.
        TaskConfig config = new TaskConfig();
        config.setParallelCount(DEFAULT_PARALLEL_COUNT);
        config.setSilentRunningSize(DEFAULT_SILENT_RUNNING_SIZE);
        config.setMinimumSdSpace(DEFAULT_MIN_SD_SPACE);
        config.setSilentMode(true);
        return config;
    }

    public int getParallelCount() {
        return parallelCount;
    }

    public int getSilentRunningSize() {
        return silentRunningSize;
    }

    /**
     * This is a shallow copy, so the callback and the cacheDir File are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies every field, userAgent, resumable and networkSensor included, so
        // the clone matches the original field for field.
        TaskConfig result = (TaskConfig) super.clone();
        result.parallelCount = parallelCount;
        result.silentRunningSize = silentRunningSize;
        result.silentMode = silentMode;
        result.minimumSdSpace = minimumSdSpace;
        result.tag = tag;
        result.databaseCallback = databaseCallback;
        result.cacheDir = cacheDir;
        return result;
    }

    public long getMinimumSdSpace() {
        return minimumSdSpace;
    }

    public DatabaseCallback getDatabaseCallback() {
        return databaseCallback;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    /**
     * Sent with every request; null leaves the platform's.
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Whether a download continues from the bytes on disk.
     */
    public boolean isResumable() {
        return resumable;
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }

    void setParallelCount(int parallelCount) {
        this.parallelCount = parallelCount;
    }

    void setSilentRunningSize(int silentCount) {
        this.silentRunningSize = silentCount;
    }

    void setMinimumSdSpace(long sdSize) {
        minimumSdSpace = sdSize;
    }

    void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    /**
     * 更新 下载缓存路径
     * @param cachePath 路径
     */
    public void setCacheDir(String cachePath) {
        // Returns early when the new path equals the current directory's absolute path. A relative
        // path never matches, so it goes through the directory setup again.
        if (cacheDir != null && cacheDir.getAbsolutePath().equals(cachePath)) {
            return;
        }
        if (!TextUtils.isEmpty(cachePath)) {
            try {
                File f = new File(cachePath);
                // An existing directory is kept as is; a plain file at the path is deleted and a
                // directory is created in its place.
                if (f.exists()) {
                    if (f.isFile()) {
                        f.delete();
                        f.mkdirs();
                    }
                } else {
                    f.mkdirs();
                }
                cacheDir = f;
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                Logger.errorThrowable("TaskConfig", e);
            }
        } else {
            // A null or empty path clears the directory, so getCacheDir() then returns null.
            cacheDir = null;
        }
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Used by ManagerBuilder.build(). userAgent, resumable and networkSensor are not parameters
     * and must be set afterwards through their setters.
     */
    TaskConfig(int parallel, int silent, long sdSize, boolean silentMode, String tag, DatabaseCallback databaseCallback, String cacheDirPath) {
        parallelCount = parallel;
        silentRunningSize = silent;
        minimumSdSpace = sdSize;
        this.silentMode = silentMode;
        this.tag = tag;
        this.databaseCallback = databaseCallback;
        // Same directory preparation as setCacheDir: a plain file is replaced by a directory, a
        // security failure propagates, and other errors are logged and leave cacheDir null.
        if (!TextUtils.isEmpty(cacheDirPath)) {
            try {
                File f = new File(cacheDirPath);
                if (f.exists()) {
                    if (f.isFile()) {
                        f.delete();
                        f.mkdirs();
                    }
                } else {
                    f.mkdirs();
                }
                cacheDir = f;
            } catch (SecurityException e) {
                throw e;
            } catch (Exception e) {
                Logger.errorThrowable("TaskConfig", e);
            }
        }
    }

    /**
     * Only createDefault uses it; every field keeps its zero value until set.
     */
    private TaskConfig() {
    }

    /**
     * Copies the same fields as clone(), again sharing the callback and the File.
     */
    TaskConfig(TaskConfig other) {
        // No file-system work happens here, unlike the seven-argument constructor; the copy points
        // at the same cache directory.
        parallelCount = other.parallelCount;
        silentRunningSize = other.silentRunningSize;
        silentMode = other.silentMode;
        minimumSdSpace = other.minimumSdSpace;
        tag = other.tag;
        databaseCallback = other.databaseCallback;
        cacheDir = other.cacheDir;
        userAgent = other.userAgent;
        resumable = other.resumable;
        networkSensor = other.networkSensor;
    }
}
