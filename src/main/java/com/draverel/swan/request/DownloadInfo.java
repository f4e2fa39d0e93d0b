/*
 * Holds one download's state for the TaskInfo interface, the DownloadInfoDao row mapping and the
 * UI. The byte counters are volatile so progress can be read off the download thread; tracer is
 * made with the object and never replaced, and apkInfo is created lazily by setIcon or setAppName.
 */
package com.draverel.swan.request;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.download.core.TaskInfo;

/**
 * One download as the engine keeps and stores it. status holds a DownloadState code (or -1, which
 * the downloaded list sets when the file is gone). equals and hashCode compare only the key.
 */
public class DownloadInfo implements TaskInfo {
	/**
	 * The database row id: fromCursor sets it from _id, and the DAO's insert sets it after a
	 * successful insert.
	 */
	private long id;
	private String key;
	private String url;
	private String title;
	private String filePath;
	private int status;
	/**
	 * Written by the download thread while the UI reads them.
	 */
	private volatile long downloadedBytes;
	private volatile long totalBytes;
	private UrlResource resource;
	private ApkInfo apkInfo;
	private final DownloadTracer tracer = new DownloadTracer();

	/**
	 * Label and icon of a downloaded APK, kept in memory only.
	 */
	public static class ApkInfo {
		public String appName;
		public Drawable icon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	/**
	 * 0 while the size is unknown.
	 */
	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * 0 to 100; 0 while the size is unknown.
	 */
	public int getProgress() {
		// totalBytes is read once into a local so the zero check and the division see the same
		// value while the download thread writes it. Example: 512 of 2048 bytes gives 51200 / 2048
		// = 25.
		long total = totalBytes;
		return total > 0 ? (int) (downloadedBytes * 100 / total) : 0;
	}

	public UrlResource getResource() {
		return resource;
	}

	public void setResource(UrlResource resource) {
		this.resource = resource;
	}

	/**
	 * Start, finish and speed of the download.
	 */
	public DownloadTracer getTracer() {
		return tracer;
	}

	/**
	 * Null until setIcon or setAppName has run.
	 */
	public ApkInfo getApkInfo() {
		return apkInfo;
	}

	public void setIcon(Drawable icon) {
		apkInfo().icon = icon;
	}

	public void setAppName(String appName) {
		apkInfo().appName = appName;
	}

	private ApkInfo apkInfo() {
		// Shared by setIcon and setAppName, so whichever runs first creates the holder and the
		// other fills the same object.
		if (apkInfo == null) {
			apkInfo = new ApkInfo();
		}
		return apkInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return TextUtils.equals(key, ((DownloadInfo) o).key);
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, in step with equals, where TextUtils.equals treats two null keys
		// as equal.
		return key != null ? key.hashCode() : 0;
	}
}
