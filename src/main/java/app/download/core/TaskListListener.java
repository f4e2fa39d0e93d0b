/*
 * Receives the download records whenever the task table is refreshed.
 */
package app.download.core;

import java.util.Collection;

import com.draverel.swan.request.DownloadInfo;

public interface TaskListListener {
    /**
     *
     * 任务数据库表刷新事件
     */
    void onTasksUpdated(Collection<DownloadInfo> taskInfos);
}
