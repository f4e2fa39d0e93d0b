/*
 * Receives a finished download task together with its download statistics.
 */
package app.download.core;

import com.draverel.swan.request.DownloadStats;
import com.draverel.swan.request.DownloadTask;

/**
 * 任务结果回调
 */
public interface ResultListener {

    void onTaskResult(DownloadTask task, DownloadStats stats);
}
