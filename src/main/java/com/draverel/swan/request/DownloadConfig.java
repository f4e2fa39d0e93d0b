/*
 * An immutable pair of counts handed to the dispatcher; both are stored as given, with no check
 * for zero or negative values.
 */
package com.draverel.swan.request;

/**
 * What the dispatcher needs: how many downloads run at once, and how many more threads its pool
 * keeps beside them.
 */
public class DownloadConfig {
	private final int maxRunning;
	private final int extraThreads;

	public DownloadConfig(int maxRunning, int extraThreads) {
		this.maxRunning = maxRunning;
		this.extraThreads = extraThreads;
	}

	public int getMaxRunning() {
		return maxRunning;
	}

	public int getExtraThreads() {
		return extraThreads;
	}
}
