/*
 * Accepts each task result and does nothing, for callers that must supply a ResultListener but
 * need no handling.
 */
package com.lanredor.browser.download.notification;

import app.download.core.ResultListener;

import com.draverel.swan.request.DownloadStats;
import com.draverel.swan.request.DownloadTask;

public class NoOpDownloadObserver implements ResultListener {
    @Override
    public void onTaskResult(DownloadTask task, DownloadStats stats) {

    }
}
