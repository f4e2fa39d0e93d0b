/*
 * Handles the action on the download tip popup. It dismisses the shared popup and clears the
 * helper's reference so the next tip is built fresh. It then opens the download manager on the
 * downloaded tab for finished downloads, or on the downloading tab otherwise.
 */
package com.lanredor.browser.download;

import android.view.View;

import com.lanredor.browser.util.IntentNavigator;

class DownloadPopupClickListener implements View.OnClickListener {
    final DownloadPopupRunnable popupRunnable;

    DownloadPopupClickListener(DownloadPopupRunnable popupRunnable) {
        this.popupRunnable = popupRunnable;
    }

    public void onClick(View view) {
        this.popupRunnable.downloadHelper.tipPopup.dismiss();
        this.popupRunnable.downloadHelper.tipPopup = null;

        if (this.popupRunnable.finished) {
            //启动已下载界面
            IntentNavigator.openDownloads(this.popupRunnable.activity, DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED);
        } else {
            //启动下载中界面
            IntentNavigator.openDownloads(this.popupRunnable.activity, DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);
        }
    }
}
