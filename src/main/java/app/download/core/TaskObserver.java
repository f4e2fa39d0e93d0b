package app.download.core;

/**
 * 任务观察者
 */
public interface TaskObserver {
    /**
     * 当有新任务添加时告知
     */
    void onTaskAdded(TaskInfo task);

    /**
     * 当有任务被移除时告知
     */
    void onTaskRemoved(TaskInfo task);
    /**
     * 任务进度回调
     */
    void onTaskProgress(TaskInfo task, int progress);

    /**
     * 任务执行状态回调
     */
    void onTaskStateChanged(TaskInfo task, int state);

    /**
     * 任务完成回调
     */
    void onTaskCompleted(TaskInfo task);

}
