/*
 * Tracks timing and speed for one download attempt. init stamps creation, markConnected stamps the
 * start, and markRunning or setStatusAndExtras record the first status and open a speed sample.
 * addBytes fills that sample and updateSpeed closes and restarts it. finish settles the status,
 * the total time and a last speed sample, then stops sampling. Times are kept in whole seconds and
 * speeds in bytes per second.
 */
package com.draverel.swan.request;

import android.os.Bundle;

import com.draverel.bumper.common.Logger;

public class DownloadStats {
	private int bytesSinceSample;
	private long sampleStart;
	public int queueTime;
	public int connectTime;
	public int usedTime;
	public long downloadedBytes;
	public long totalBytes;
	/**
	 * Integer.MAX_VALUE means no status yet; hasStatus tests for it.
	 */
	public int status = Integer.MAX_VALUE;
	public long currentSpeed;
	public long averageSpeed;
	public long maxSpeed;
	public long lastByteTime;
	public Bundle extras;
	public long createTime;
	public long startTime;

	public synchronized void updateSpeed() {
		// A zero sampleStart means no sample is open, either before the first status or after
		// finish.
		if (sampleStart == 0) {
			return;
		}
		long now = System.currentTimeMillis();

		long startUsed = now - startTime;
		if (startUsed > 0) {
			averageSpeed = downloadedBytes * 1000 / startUsed;
		}

		long used = (now - sampleStart);
		if (used <= 0) {
			return;
		}
		// Example: 50,000 bytes over 250 ms gives 200,000 bytes per second.
		currentSpeed = bytesSinceSample * 1000L / used;

		if (currentSpeed > maxSpeed) {
			maxSpeed = currentSpeed;
		}

		Logger.debugFormat("downloadSpeed", "currentSpeed = %s //// downloadBytes = %s //// last = %s", currentSpeed, bytesSinceSample, used);
		sampleStart = now;
		bytesSinceSample = 0;
	}

	boolean hasStatus() {
		return status != Integer.MAX_VALUE;
	}

	synchronized void finish(int status) {
		if (startTime == 0) {
			// An attempt that never connected still gets a startTime here, so its queue and used
			// times are measured from this moment.
			markConnected();
		}
		if (!hasStatus()) {
			if (status != 0) {
				setStatusAndExtras(status, null);
			} else {
				markRunning();
			}
		} else {
			if (this.status != status) {
				this.status = status;
			}

		}
		long usedTime = System.currentTimeMillis() - startTime;
		// Truncated to whole seconds: 2,999 ms gives 2.
		this.usedTime = (int) (usedTime / 1000);
		updateSpeed();
		sampleStart = 0;
	}

	void markRunning() {
		if (hasStatus()) {
			return;
		}
		status = 0;
		sampleStart = lastByteTime = System.currentTimeMillis();
		long time = lastByteTime - startTime;
		this.connectTime = (int) (time / 1000);
	}

	void markConnected() {
		startTime = System.currentTimeMillis();
		this.queueTime = (int) ((startTime - createTime) / 1000);
	}


	void setStatusAndExtras(int status, Bundle extras) {
		if (hasStatus()) {
			this.status = status;
			this.extras = extras;
			return;
		}
		this.status = status;
		this.extras = extras;
		sampleStart = lastByteTime = System.currentTimeMillis();
		long time = lastByteTime - startTime;
		this.connectTime = (int) (time / 1000);
	}

	synchronized void addBytes(int bytes) {
		downloadedBytes += bytes;
		bytesSinceSample += bytes;
		lastByteTime = System.currentTimeMillis();
	}

	void init(long total) {
		createTime = System.currentTimeMillis();
		totalBytes = total;
	}
}
