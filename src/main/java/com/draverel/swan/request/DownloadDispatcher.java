package com.draverel.swan.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadDispatcher {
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

	DownloadDispatcher(Context appContext, DownloadConfig config, ExecutorService executor, Looper looper) {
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
}
