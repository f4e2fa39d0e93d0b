package com.draverel.swan.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs at most getMaxRunning() tasks at once and queues the rest. Its methods and the events it
 * passes on run on the looper's thread.
 */
public class DownloadDispatcher implements AbstractRequest.RequestListener {
	private final Context appContext;
	private final Map<String, DownloadTask> taskMap;
	private final Map<String, DownloadTask> pendingTasks;
	private final Map<String, DownloadTask> completedTasks;
	private final Map<String, DownloadTask> stoppedTasks;
	private final ExecutorService executor;
	private final DownloadConfig config;
	private Handler handler = null;
	private boolean running = true;
	private int runningCount = 0;
	private AbstractRequest.RequestListener listener;

	public DownloadDispatcher(Context appContext, DownloadConfig config, ExecutorService executor, Looper looper) {
		// Keeps only the application context, so the dispatcher never holds a shorter-lived
		// context.
		this.appContext = appContext.getApplicationContext();
		this.config = config;
		this.taskMap = new HashMap<String, DownloadTask>(10);
		// Initial capacity is at least 3, even when the running limit is lower.
		this.pendingTasks = new HashMap<String, DownloadTask>(Math.max(config.getMaxRunning(), 3));
		this.completedTasks = new HashMap<String, DownloadTask>(10);
		this.stoppedTasks = new HashMap<String, DownloadTask>(10);
		if (executor == null) {
			// The default pool has one thread per running slot plus the extra threads. A supplied
			// executor is used unchanged.
			this.executor = Executors.newFixedThreadPool(config.getMaxRunning() + config.getExtraThreads(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, "download_task");
				}
			});
		} else {
			this.executor = executor;
		}
		// Callbacks posted here run on the given looper.
		this.handler = new Handler(looper);
	}

	public void setListener(AbstractRequest.RequestListener listener) {
		this.listener = listener;
	}

	public DownloadTask getTask(String key) {
		return taskMap.get(key);
	}

	public Collection<DownloadTask> getStoppedTasks() {
		return new ArrayList<DownloadTask>(stoppedTasks.values());
	}

	/**
	 * Queues a new or paused task; it starts as soon as a running slot is free. A task whose request
	 * is still winding down after a pause keeps that request.
	 */
	public void enqueue(DownloadTask task) {
		if (task.getRequest() != null) {
			task.getRequest().setActive(true);
			return;
		}
		String key = task.getTaskInfo().getKey();
		taskMap.put(key, task);
		stoppedTasks.remove(key);
		task.startAttempt();
		pendingTasks.put(key, task);
		startNext();
	}

	/**
	 * A queued task is paused at once, a running one when its request sees it.
	 */
	public void pause(String key) {
		DownloadTask task = pendingTasks.remove(key);
		if (task != null) {
			listener.onEvent(task, AbstractRequest.EVENT_PAUSED, 0);
			return;
		}
		task = taskMap.get(key);
		if (task != null && task.getRequest() != null) {
			task.getRequest().setActive(false);
		}
	}

	public void remove(String key) {
		DownloadTask task = taskMap.remove(key);
		if (task != null) {
			task.cancel();
			pendingTasks.remove(key);
			stoppedTasks.remove(key);
		}
	}

	/**
	 * Starts queued tasks in comparePriority order while slots are free.
	 */
	private void startNext() {
		while (running && runningCount < config.getMaxRunning() && !pendingTasks.isEmpty()) {
			DownloadTask next = null;
			for (DownloadTask task : pendingTasks.values()) {
				if (next == null || task.comparePriority(next) < 0) {
					next = task;
				}
			}
			pendingTasks.remove(next.getTaskInfo().getKey());
			HttpRequest request = new HttpRequest(next);
			request.setListener(this);
			next.setRequest(request);
			runningCount++;
			executor.execute(request);
		}
	}

	/**
	 * Called on a download thread; passes the event on on the looper's thread.
	 */
	@Override
	public void onEvent(final DownloadTask task, final int event, final int value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event == AbstractRequest.EVENT_PAUSED || event == AbstractRequest.EVENT_STOPPED || event == AbstractRequest.EVENT_COMPLETED) {
					task.clearRequest();
					runningCount--;
					String key = task.getTaskInfo().getKey();
					if (event == AbstractRequest.EVENT_STOPPED && taskMap.get(key) == task) {
						stoppedTasks.put(key, task);
					}
				}
				listener.onEvent(task, event, value);
				startNext();
			}
		});
	}
}
