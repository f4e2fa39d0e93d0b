package com.lanredor.browser.download;

import android.app.Activity;

class DownloadPopupRunnable implements Runnable {
    final DownloadHelper outer;
    final int messageRes;
    final boolean finished;
    final Activity activity;
    final int savedPosition;

    DownloadPopupRunnable(DownloadHelper outer, int messageRes, boolean finished, Activity activity, int savedPosition) {
        this.outer = outer;
        this.messageRes = messageRes;
        this.finished = finished;
        this.activity = activity;
        this.savedPosition = savedPosition;
    }

    public void run() {
        if (outer.progressDialog == null) {
            return;
        }
        outer.progressDialog.setMessage(this.messageRes).setOnActionClickListener(new DownloadPopupClickListener(this));
        if (activity != null && !activity.isFinishing()) {
            try {
               outer.progressDialog.show(this.activity.getCurrentFocus(), this.savedPosition);
            } catch (Exception e) {
            }
        }
    }
}
