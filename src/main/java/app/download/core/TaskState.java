/*
 * Defines the three task states and two tests on a state value.
 */
package app.download.core;

/**
 * 任务当前状态
 */
public class TaskState {
    /**
     * 待下载
     */
    public static final int STATE_PENDING = 0;
    /**
     * 下载中
     */
    public static final int STATE_RUNNING = 1;
    /**
     * 下载暂停
     */
    public static final int STATE_PAUSED = 2;

    /**
     * 是否下载中
     */
    public static boolean isRunning(int state) {
        return state == TaskState.STATE_RUNNING;
    }

    /**
     * 是否处于下载的状态
     */
    public static boolean isStarted(int state) {
        // True for RUNNING and PAUSED, since both are at least 1; PENDING (0) and negative values
        // are false.
        return state >= TaskState.STATE_RUNNING;
    }
}
