/*
 * Carries one change to the download list, as a kind code and the downloads it concerns, to the
 * listeners that receive it.
 */
package com.lanredor.browser.download.notification;

import com.draverel.swan.request.DownloadInfo;

/**
 * The list of downloads changed: kind 1 when downloads were added, 0 when they were removed
 * (finished or deleted), 2 when all were cleared (infos null).
 */
public class DownloadCompletedEvent {
    public final int kind;
    public final DownloadInfo[] infos;

    public DownloadCompletedEvent(int kind, DownloadInfo[] infos) {
        this.kind = kind;
        this.infos = infos;
    }
}
