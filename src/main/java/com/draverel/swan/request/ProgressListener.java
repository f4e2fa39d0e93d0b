/*
 * Callbacks for writing downloaded bytes, reporting total against progress, and announcing
 * retries.
 */
package com.draverel.swan.request;

public interface ProgressListener {

    public boolean writeData(byte[] buffer, int offset, int count);

    public boolean onProgress(long total, long progress);

    public void onRetry(int types, int retry);
}
