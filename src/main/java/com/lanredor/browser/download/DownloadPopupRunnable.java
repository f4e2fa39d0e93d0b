/*
 * Carries the arguments of showTipPopup onto the main thread. When run, it gives the helper's
 * current popup the message and an action listener, then shows it anchored to the focused view at
 * popupOffset.
 */
package com.lanredor.browser.download;

import android.app.Activity;

class DownloadPopupRunnable implements Runnable {
    final DownloadHelper downloadHelper;
    final int messageRes;
    final boolean finished;
    final Activity activity;
    final int popupOffset;

    DownloadPopupRunnable(DownloadHelper downloadHelper, int messageRes, boolean finished, Activity activity, int popupOffset) {
        this.downloadHelper = downloadHelper;
        this.messageRes = messageRes;
        this.finished = finished;
        this.activity = activity;
        this.popupOffset = popupOffset;
    }

    public void run() {
        // The popup may already be cleared by a click, by release or by an earlier call's timeout.
        if (downloadHelper.tipPopup == null) {
            return;
        }
        downloadHelper.tipPopup.setMessage(this.messageRes).setOnActionClickListener(new DownloadPopupClickListener(this));
        if (activity != null && !activity.isFinishing()) {
            // Any exception from show is discarded rather than passed up.
            try {
               downloadHelper.tipPopup.show(this.activity.getCurrentFocus(), this.popupOffset);
            } catch (Exception e) {
            }
        }
    }
}
