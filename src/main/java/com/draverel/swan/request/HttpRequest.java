/*
 * run is the whole life of one transfer: it calls start, runs fetch, folds its outcome into one
 * ErrorCodes value, hands that to task.complete and only then pauses or notifies. fetch opens the
 * connection with optional User-Agent, Referer and Range headers, checks the response code, sizes
 * the download and copies the body in 8192-byte reads, updating info and the task after each
 * write. active is volatile so a setActive(false) from another thread is seen by the copy loop.
 */
package com.draverel.swan.request;

import android.text.TextUtils;

import app.download.core.DownloadManager;
import app.download.core.ResponseCodes;
import app.download.core.ResponseCodes.ErrorCodes;

import com.lanredor.browser.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a task's URL into its file over HTTP(S). A resumable task with bytes on disk asks for the
 * rest with a Range header; a server that answers 200 instead of 206 gets the file rewritten from
 * zero. Ends with EVENT_COMPLETED, EVENT_STOPPED (value: an ErrorCodes value) or EVENT_PAUSED once
 * setActive(false) or the task's cancel() is seen.
 */
public class HttpRequest extends AbstractRequest implements Runnable {
	private static final int BUFFER_SIZE = 8192;

	private volatile boolean active = true;

	public HttpRequest(DownloadTask task) {
		super(task);
	}

	@Override
	public int getPriority() {
		return task.getPriority();
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void run() {
		start();
		int result;
		try {
			// A false from fetch means the loop saw the stop flag or a cancel, so it maps to
			// ERROR_CANCELLED, which the branch below turns into a pause rather than a stop.
			result = fetch() ? ErrorCodes.NO_ERROR : ErrorCodes.ERROR_CANCELLED;
		} catch (NetworkIOException e) {
			result = e.getErrorCode();
		} catch (IOException e) {
			result = ErrorCodes.ERROR_IO;
		}
		task.complete(result);
		if (result == ErrorCodes.ERROR_CANCELLED) {
			pause();
		} else if (result == ErrorCodes.NO_ERROR) {
			notifyListener(EVENT_COMPLETED, 0);
		} else {
			notifyListener(EVENT_STOPPED, result);
		}
	}

	/**
	 * False when stopped before the end.
	 */
	private boolean fetch() throws IOException {
		File file = new File(info.getFilePath());
		long offset = task.isResumable() && file.exists() ? file.length() : 0;
		HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
		try {
			String userAgent = DownloadManager.getInstance().getOptions().getUserAgent();
			if (!TextUtils.isEmpty(userAgent)) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			String referer = info.getResource().getReferer();
			if (!TextUtils.isEmpty(referer)) {
				connection.setRequestProperty("Referer", referer);
			}
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			int error = ResponseCodes.toErrorCode(code);
			if (error != ErrorCodes.NO_ERROR) {
				throw new NetworkIOException("HTTP " + code, error);
			}
			// Any accepted code other than 206 means the server sent the whole body, so offset
			// drops to 0 and the file is opened below without append, rewriting it.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				offset = 0;
			}
			long length = connection.getContentLengthLong();
			// Example: offset 4096 and a remaining length of 10000 give a total of 14096; an
			// unknown length (-1) leaves the total at 0, so progress reads 0.
			info.setTotalBytes(length < 0 ? 0 : offset + length);
			info.setDownloadedBytes(offset);
			task.getStats().markRunning();
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file, offset > 0);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// The check comes before the write, so the chunk just read is dropped and the
					// file ends at the last full write, which a later resume takes as its offset.
					if (!active || task.isCancelled()) {
						return false;
					}
					out.write(buffer, 0, count);
					info.setDownloadedBytes(info.getDownloadedBytes() + count);
					task.addBytes(count);
					if (task.shouldUpdateProgress()) {
						task.syncTracer();
						notifyProgress(info.getProgress());
					}
				}
			} finally {
				IoUtils.closeAll(in, out);
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}
}
