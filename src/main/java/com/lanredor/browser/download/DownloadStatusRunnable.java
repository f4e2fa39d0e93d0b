/*
 * Turns a DownloadManager enqueue code into UI on the main thread. Success notifies the tab and
 * shows the downloading tip popup. An already started download gets a toast, an existing file
 * opens ReplaceFileDialog, and space or I/O errors show toasts. Any other code shows nothing. The
 * request details are kept in fields because ReplaceFileDialog reads them to enqueue again.
 */
package com.lanredor.browser.download;

import android.app.Activity;

import app.download.core.ResponseCodes;

import com.lanredor.browser.BookmarkTab;
import com.lanredor.browser.R;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.widget.BuilderDialog;

class DownloadStatusRunnable implements Runnable {
    final DownloadHelper downloadHelper;
    final int code;
    final BookmarkTab callback;
    final Activity activity;
    final String name;
    final String url;
    final String mimetype;

    DownloadStatusRunnable(DownloadHelper downloadHelper, int code, BookmarkTab callback, Activity activity, String name, String url, String mimetype) {
        this.downloadHelper = downloadHelper;

        this.code = code;
        this.callback = callback;
        this.activity = activity;
        this.name = name;
        this.url = url;
        this.mimetype = mimetype;
    }

    public void run() {
        if (this.code == ResponseCodes.ErrorCodes.NO_ERROR) {
            if (this.callback != null) {
                this.callback.onDownloadStarted();
            }
            downloadHelper.showTipPopup(this.activity, R.string.downloading, false);//显示下载提示框
            return;
        }
        if (this.code == ResponseCodes.CODE_STARTED) {
            ToastUtils.showLongText(this.activity, this.name + " " + this.activity.getString(R.string.downloading) + "?");
        } else if (this.code == ResponseCodes.ErrorCodes.ERROR_FILE_EXISTS) {
            //文件下载过
            BuilderDialog dialog = new ReplaceFileDialog(this, this.activity, R.style.DownloadDialog);
            dialog.setMessage(this.name + " " + this.activity.getResources().getString(R.string.downloaded));
            dialog.setPositiveText(R.string.replace_file);
            dialog.setNegativeText(R.string.cancel);
            dialog.show();
        } else if (this.code == ResponseCodes.ErrorCodes.ERROR_NO_SPACE) {
            //空间不足
            ToastUtils.showLong(this.activity, R.string.storage_space_lack);
        } else if (this.code == ResponseCodes.ErrorCodes.ERROR_IO) {
            //网络失败
            ToastUtils.showLong(this.activity, R.string.check_network);
        }
    }
}
