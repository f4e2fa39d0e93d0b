/*
 * Carries one download update for listeners: a state change holding its new DownloadState, or a
 * progress tick built by forProgress. The type field tells receivers which kind it is.
 */
package com.lanredor.browser.download.notification;

import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadState;

public class DownloadEvent {
    public static final int TYPE_STATE = 1;
    public static final int TYPE_PROGRESS = 2;

    public final DownloadInfo request;
    /**
     * Set only by forState; progress events leave it null.
     */
    public DownloadState state;
    public final int type;

    DownloadEvent(int type, DownloadInfo request) {
        this.type = type;
        this.request = request;
    }

    static DownloadEvent forProgress(DownloadInfo request) {
        return new DownloadEvent(TYPE_PROGRESS, request);
    }

    public static DownloadEvent forState(DownloadInfo request, DownloadState state) {
        DownloadEvent event = new DownloadEvent(TYPE_STATE, request);
        event.state = state;
        return event;
    }
}
