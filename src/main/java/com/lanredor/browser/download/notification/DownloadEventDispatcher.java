/*
 * Turns task-controller calls into events posted on the shared NotificationCenter singleton, so
 * listeners learn of downloads without holding the controller. State and progress calls post a
 * DownloadEvent. Bulk start, remove and clear post a DownloadCompletedEvent, whose first argument
 * (1, 0 or 2) tells them apart.
 */
package com.lanredor.browser.download.notification;

import app.download.core.TaskController;

import com.lanredor.browser.notification.NotificationCenter;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadState;

public class DownloadEventDispatcher implements TaskController {

    @Override
    public void updateState(DownloadInfo info, DownloadState destState) {
        DownloadEvent event = DownloadEvent.forState(info, destState);
        NotificationCenter.getInstance().post(event);
    }

    @Override
    public void startAll(DownloadInfo... infos) {
        DownloadCompletedEvent event = new DownloadCompletedEvent(1, infos);
        NotificationCenter.getInstance().post(event);
    }

    @Override
    public void updateProgress(DownloadInfo info) {
        // Posts a progress event, not a state event.
        NotificationCenter.getInstance().post(DownloadEvent.forProgress(info));
    }

    @Override
    public void removeAll(DownloadInfo... infos) {
        DownloadCompletedEvent event = new DownloadCompletedEvent(0, infos);
        NotificationCenter.getInstance().post(event);
    }

    @Override
    public void clearAll() {
        // Clearing passes a null array rather than an empty one, so receivers of code 2 get no
        // infos to read.
        DownloadCompletedEvent event = new DownloadCompletedEvent(2, null);
        NotificationCenter.getInstance().post(event);
    }
}
