/*
 * Dialog shown when the file already exists. The positive button removes the task keyed by the
 * URL, passing true to removeTask, and enqueues the same URL, name and mimetype again without a
 * referer. The new code goes back through showStatusMessage, so another conflict reopens this
 * dialog. Errors are printed and dropped.
 */
package com.lanredor.browser.download;

import android.content.Context;

import app.download.core.DownloadManager;

import com.draverel.swan.request.UrlResource;
import com.lanredor.browser.widget.BuilderDialog;

class ReplaceFileDialog extends BuilderDialog {
	final DownloadStatusRunnable statusRunnable;

	ReplaceFileDialog(DownloadStatusRunnable statusRunnable, Context context, int themeResId) {
		super(context, themeResId);
		this.statusRunnable = statusRunnable;
	}

	@Override
	public void onNegativeClicked() {
		super.onNegativeClicked();

	}

	@Override
	public void onPositiveClicked() {
		super.onPositiveClicked();
		try {
			UrlResource res = new UrlResource(this.statusRunnable.url);
			DownloadManager.getInstance().removeTask(res.getKey(), true);
			int result = DownloadManager.getInstance().enqueue(this.statusRunnable.url, this.statusRunnable.name, this.statusRunnable.mimetype, null);
			this.statusRunnable.downloadHelper.showStatusMessage(result, this.statusRunnable.activity, this.statusRunnable.url, this.statusRunnable.mimetype, this.statusRunnable.name, this.statusRunnable.callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
