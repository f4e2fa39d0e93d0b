package app.download.core;

import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadState;

/**
 * 任务控制器
 */
public interface TaskController {
    /**
     * 开始所有
     */
    void startAll(DownloadInfo... taskList);

    /**
     * A running task's progress changed.
     */
    void updateProgress(DownloadInfo task);

    /**
     * 删除所有
     */
    void removeAll(DownloadInfo... taskList);

    /**
     * 清除本地所有缓存任务。
     */
    void clearAll();

    /**
     * callback task state
     */
    void updateState(DownloadInfo task, DownloadState state);
}
