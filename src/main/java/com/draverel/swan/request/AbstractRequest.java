/*
 * Base download request that reports lifecycle events to at most one listener as task, event code
 * and value; start marks the task's stats connected before it reports EVENT_STARTED.
 */
package com.draverel.swan.request;

/**
 * Base for download requests. info is the task's DownloadInfo, read once at construction, so task
 * must be non-null.
 */
public abstract class AbstractRequest {
    // Event codes passed to RequestListener.onEvent
    public static final int EVENT_READY = 0;
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_PAUSED = 2;
    public static final int EVENT_STOPPED = 3;
    public static final int EVENT_PROGRESS = 4;
    public static final int EVENT_COMPLETED = 5;

    public static final int MODE_SINGLE = 1;

    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_NORMAL = 1;
    public static final int PRIORITY_HIGH = 2;

    protected DownloadInfo info = null;
    protected RequestListener listener = null;
    protected DownloadTask task;

    protected AbstractRequest(DownloadTask task) {
        this.task = task;
        info = task.getTaskInfo();
    }

    /**
     * Does nothing when no listener is set; value is 0 for start and pause and holds the progress
     * amount for EVENT_PROGRESS.
     */
    protected void notifyListener(int state, int value) {
        // The field is read once into a local, so a concurrent setListener(null) between the check
        // and the call cannot cause a null dereference.
        RequestListener listener = this.listener;
        if (listener != null) {
            listener.onEvent(task, state, value);
        }
    }

    protected void notifyProgress(int value) {
        notifyListener(EVENT_PROGRESS, value);
    }

    protected void start() {
        task.getStats().markConnected();
        notifyListener(EVENT_STARTED, 0);
    }

    protected void pause() {
        notifyListener(EVENT_PAUSED, 0);
    }

    public abstract int getPriority();


    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public abstract void setActive(boolean active);


    /**
     * Requests are not cancellable unless a subclass overrides this.
     */
    public boolean isCancellable() {
        return false;
    }

    public interface RequestListener {

        public void onEvent(DownloadTask task, int state, int value);

    }

}
