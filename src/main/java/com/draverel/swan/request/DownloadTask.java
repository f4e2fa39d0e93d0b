/*
 * Wraps one DownloadInfo with its live stats, current request, priority and cancel flag.
 * startAttempt opens a new attempt in the stats and counts it on the tracer, and addBytes feeds
 * downloaded bytes in. syncTracer and complete copy the resulting speeds and times onto the info's
 * tracer when there is one. comparePriority gives the order DownloadDispatcher uses to pick the
 * next queued task.
 */
package com.draverel.swan.request;

import android.content.Context;

import app.download.core.TaskState;

public class DownloadTask {
	private static final int MIN_PROGRESS_BYTES = 2048;

	public final DownloadStats stats;
	private final Context context;
	private final DownloadInfo taskInfo;
	private AbstractRequest request;
	private boolean resumable;
	private int connectionCount;
	private int priority = 0;
	private int status;
	private DownloadState state;
	private long lastProgressBytes = -1;

	public static final int PROGRESS_MIN = 0;
	public static final int PROGRESS_MID = 50;
	public static final int PROGRESS_MAX = 100;


	public DownloadTask(Context context, DownloadInfo taskInfo) {
		this.context = context;
		this.taskInfo = taskInfo;
		this.stats = new DownloadStats();
		this.status = taskInfo.getStatus();
		this.state = toState(taskInfo);
	}

	/**
	 * Status 0 maps to intialized, 1 to 3 map to paused, 4 maps to stopped, and any other value
	 * maps to deleted.
	 */
	private static DownloadState toState(DownloadInfo info) {
		switch (info.getStatus()) {
			case 0:
				return DownloadState.intialized;
			case 1:
			case 2:
			case 3:
				return DownloadState.paused;
			case 4:
				return DownloadState.stopped;
			default:
				return DownloadState.deleted;
		}
	}

	public void setRequest(AbstractRequest request) {
		this.request = request;
	}

	public void syncTracer() {
		stats.updateSpeed();
		DownloadTracer tracer = taskInfo.getTracer();
		if (tracer != null) {
			tracer.setAvgSpeed(stats.averageSpeed);
			tracer.setMaxSpeed(stats.maxSpeed);
			tracer.setCurrentSpeed(stats.currentSpeed);
		}
	}

	/**
	 * Lower priority values sort first, and equal priorities fall back to the earlier createTime;
	 * for example, priority 0 starts before priority 1.
	 */
	public int comparePriority(DownloadTask task) {
		int result = Integer.compare(priority, task.priority);
		if (result == 0) {
			result = Long.compare(stats.createTime, task.stats.createTime);
		}
		return result;
	}

	private boolean cancelled = false;

	/**
	 * The flag is set and read under the task's lock, so a value set on one thread is seen by
	 * readers on another.
	 */
	public synchronized void cancel() {
		cancelled = true;
	}

	public void clearRequest() {
		request = null;
	}

	public Context getContext() {
		return context;
	}

	public DownloadStats getStats() {
		return stats;
	}

	public AbstractRequest getRequest() {
		return request;
	}

	public DownloadInfo getTaskInfo() {
		return taskInfo;
	}

	public int getConnectionCount() {
		return connectionCount;
	}

	public int getPriority() {
		return priority;
	}

	public int getStatus() {
		return status;
	}

	public DownloadState getState() {
		return state;
	}

	public boolean isResumable() {
		return resumable;
	}

	public boolean shouldUpdateProgress() {
		// True once the info's downloaded count is at least 2,048 bytes past the last report,
		// which then becomes the new mark; from 10,000, a count of 12,048 reports and moves the
		// mark to 12,048.
		if ((int) (taskInfo.getDownloadedBytes() - lastProgressBytes) >= MIN_PROGRESS_BYTES) {
			lastProgressBytes = taskInfo.getDownloadedBytes();
			return true;
		}
		return false;
	}

	public void complete(int status) {
		stats.finish(status);


		DownloadTracer tracer = taskInfo.getTracer();
		if (tracer == null) {
			return;
		}
		tracer.setEndTime(System.currentTimeMillis()); // 结束时间
		tracer.setConnectNetworkUsedTime(stats.connectTime); // 连接网络耗时
		tracer.setUsedTime(stats.usedTime); // 下载耗时,包括网络连接耗时
		tracer.setMaxSpeed(stats.maxSpeed); // 最大网速
		tracer.setAvgSpeed(stats.averageSpeed); // 平均网速
		tracer.setCurrentSpeed(stats.currentSpeed);
	}

	public void startAttempt() {
		// totalBytes receives the bytes already downloaded, and the tracer's start time changes
		// only for resumable tasks.
		stats.init(taskInfo.getDownloadedBytes());
		DownloadTracer tracer = taskInfo.getTracer();
		if (tracer != null) {
			tracer.tryTimes = tracer.tryTimes + 1;
			if (resumable) {
				tracer.setStartTime(stats.createTime); // 开始时间
			}
		}
	}

	void addBytes(int bytes) {
		stats.addBytes(bytes);
		// The first bytes anchor the progress mark at the current downloaded count, replacing -1.
		if (lastProgressBytes == -1) {
			lastProgressBytes = taskInfo.getDownloadedBytes();
		}
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public void setConnectionCount(int count) {
		this.connectionCount = count;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public boolean checkFileExists() {
		return TaskState.isStarted(taskInfo.getStatus());
	}
}
