/*
 * Small I/O helpers: null-tolerant closing of cursors and Closeables, a buffered stream copy that
 * reports progress to a listener that may cancel it, draining a stream to its end, and capping
 * long query strings. The copy estimates total length with available() and falls back to
 * MAX_AVAILABLE_BYTES when that gives nothing.
 */
package com.lanredor.browser.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    public static final int MAX_AVAILABLE_BYTES = 500 * 1024;
    public static final int BUFFER_SIZE = 32 * 1024;
    public static final int PROGRESS_THRESHOLD_PERCENT = 75;
    public static final int MAX_QUERY_LENGTH = 1000;

    /**
     * Returning true keeps the copy going. Returning false stops it only while less than
     * PROGRESS_THRESHOLD_PERCENT has been written.
     */
    public interface ProgressListener {
        boolean onProgress(int progress, int contentLength);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Null entries are skipped and an IOException on one item is printed without stopping the
     * rest.
     */
    public static void closeAll(Closeable... closable) {
        for (Closeable c : closable) {
            close(c);
        }
    }

    public static void close(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike close, this swallows every Exception, runtime ones included, without logging.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception e) {}
    }

    public static boolean copyWithListener(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        return copyWithListenerBuffered(in, out, listener, BUFFER_SIZE);
    }

    /**
     * The listener is called once with 0 before any read, then after each chunk. On a stop the
     * method returns false without flushing or closing, leaving partial output. Because
     * available() is only an estimate, totalWritten can pass it and report over 100 percent.
     */
    public static boolean copyWithListenerBuffered(InputStream in, OutputStream out, ProgressListener listener, int bufferSize) throws IOException {
        int available = in.available();
        if (available <= 0) {
            available = MAX_AVAILABLE_BYTES;
        }
        byte[] buffer = new byte[bufferSize];
        if (shouldStopCopy(listener, 0, available)) {
            return false;
        }

        int n;
        int totalWritten = 0;
        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, n);

            totalWritten += n;
            if (shouldStopCopy(listener, totalWritten, available)) {
                return false;
            }
        }
        out.flush();
        return true;
    }

    /**
     * Reads and discards data until end of stream; an IOException just ends the drain, and the
     * stream is always closed afterwards.
     */
    public static void drainStream(InputStream in) {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (in.read(buffer, 0, buffer.length) != -1) {
            }
        } catch (IOException ex) {
            // Ignore because we're stopping anyway
        } finally {
            closeQuietly(in);
        }
    }

    public static String truncateQuery(String query) {
        // A query of 1000 chars or more is cut to its first 1000 chars plus an ellipsis, giving
        // 1001; null and empty strings come back unchanged.
        if (!TextUtils.isEmpty(query) && query.length() >= MAX_QUERY_LENGTH) {
            Log.w("Bravo", "Truncating oversized query (" + query.length() + ").");
            query = query.substring(0, MAX_QUERY_LENGTH) + "\u2026";
        }
        return query;
    }

    private static boolean shouldStopCopy(ProgressListener listener, int totalWritten, int contentLength) {
        if (listener == null || listener.onProgress(totalWritten, contentLength)) {
            return false;
        }
        // Example with a 512000 denominator: 300000 written is 58 percent, so the copy stops;
        // 400000 is 78 percent, so it goes on despite the listener. The 100L keeps the product in
        // long, since int would overflow near 21 MB.
        return totalWritten * 100L / contentLength < PROGRESS_THRESHOLD_PERCENT;
    }
}
