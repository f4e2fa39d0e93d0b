/*
 * Both public methods go through get. It opens the connection, applies the timeout to connecting
 * and reading alike, sets caching and headers, reads the whole body into memory as UTF-8 text, and
 * always disconnects.
 */
package com.lanredor.browser.network;

import android.content.Context;

import com.lanredor.browser.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Blocking HTTP GETs that return the body as UTF-8 text. An error status throws IOException.
 */
public class HttpUtils {

    /**
     * 15 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 15000;

    public static String request(Context context, String url, Map<String, String> headers, boolean useCaches)
            throws IOException {
        return get(url, headers, DEFAULT_TIMEOUT, useCaches);
    }

    public static String fetchString(Context context, String url, long timeoutMillis, boolean useCaches)
            throws IOException {
        return get(url, Collections.emptyMap(), (int) timeoutMillis, useCaches);
    }

    private static String get(String url, Map<String, String> headers, int timeout, boolean useCaches)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Milliseconds; 0 would mean no limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(useCaches);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // HttpURLConnection throws here for a 4xx or 5xx status, so only a successful body is
            // read.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IoUtils.copyWithListener(in, out, null);
                // The whole body is held in memory before decoding.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on failure, after try-with-resources has closed the stream.
            connection.disconnect();
        }
    }
}
