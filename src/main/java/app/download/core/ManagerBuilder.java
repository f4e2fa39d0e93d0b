/*
 * Collects download-manager options and turns them into a TaskConfig and a DownloadManager. The
 * setters only store values. build() first replaces zero counts and a zero space limit with the
 * TaskConfig defaults. It then creates the config, which prepares the cache directory on disk, and
 * hands that config and the application context to DownloadManager.
 */
package app.download.core;

import android.content.Context;

import app.download.core.cache.DatabaseCallback;

import com.draverel.swan.util.NetworkSensor;

public class ManagerBuilder {
    private final Context context;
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

    private NetworkSensor networkSensor;
    private DatabaseCallback databaseCallback;
    private String cacheDirPath;
    private String userAgent;
    private boolean resumable;
    public ManagerBuilder(Context context) {
        // Stores the application context, not the caller's, so the manager built from it does not
        // keep a shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    DownloadManager build() {
        // Zero stands for unset, so zero cannot be requested: setSilentRunningSize(0) still yields
        // 1, and setMinimumSdSpace(0) yields 10 MB (10485760 bytes).
        if (parallelCount == 0) parallelCount = TaskConfig.DEFAULT_PARALLEL_COUNT;
        if (silentRunningSize == 0) silentRunningSize = TaskConfig.DEFAULT_SILENT_RUNNING_SIZE;

        if (minimumSdSpace == 0) minimumSdSpace = TaskConfig.DEFAULT_MIN_SD_SPACE;

        // Creating the config creates or replaces the cache directory on disk. User agent,
        // resumable and sensor are set afterwards because the constructor does not take them.
        TaskConfig taskConfig = new TaskConfig(parallelCount, silentRunningSize, minimumSdSpace, silentMode, tag, databaseCallback, cacheDirPath);
        taskConfig.setUserAgent(userAgent);
        taskConfig.setResumable(resumable);
        taskConfig.setNetworkSensor(networkSensor);
        return new DownloadManager(context, taskConfig);
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }

    public DatabaseCallback getDatabaseCallback() {
        return databaseCallback;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public ManagerBuilder setSilentRunningSize(int count) {
        // Negative counts are rejected; zero is accepted and build() turns it into the default.
        if (count < 0) {
            throw new IllegalArgumentException("maxSilentRunningSize must be > 0");
        }
        this.silentRunningSize = count;
        return this;
    }

    public ManagerBuilder setMinimumSdSpace(long size) {
        if (size < 0) {
            throw new IllegalArgumentException("minimumSdSpace must be > 0");
        }
        this.minimumSdSpace = size;
        return this;

    }

    public ManagerBuilder setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
        return this;
    }

    /**
     * Returns nothing, unlike most setters here, so it cannot be chained.
     */
    public void setNetworkSensor(NetworkSensor networkSensor) {
        this.networkSensor = networkSensor;
    }

    public void setDatabaseCallback(DatabaseCallback databaseCallback) {
        this.databaseCallback = databaseCallback;
    }

    /**
     * Only stored here; the directory is created when build() runs.
     */
    public void setCacheDirPath(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
    }

    public ManagerBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public ManagerBuilder setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public ManagerBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
