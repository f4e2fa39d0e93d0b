/*
 * HttpClient's worker calls run. It checks isValid, which by default asks shouldRun. It then calls
 * request, which by default calls fetch. A result goes to onResponse, which by default calls
 * onResult; an I/O failure goes to onError. Example: a translate task overrides only fetch and
 * onResult, and run still reaches both through the defaults.
 */
package com.lanredor.browser.network;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A text download that HttpClient runs on a worker thread. Each hook has two names, one per
 * family of callers: the translate tasks override isValid, fetch and onResult, the ad-block tasks
 * shouldRun, request, onResponse and onError. The second name of each pair falls back to the first.
 * Results arrive on the worker thread.
 */
public abstract class TextRequest {

    protected Context context;
    /**
     * Milliseconds. run never reads it; only a subclass that passes getTimeout on uses it.
     */
    private long timeout = HttpUtils.DEFAULT_TIMEOUT;

    public TextRequest(Context context) {
        this.context = context;
    }

    /** Extra request headers; none by default. */
    public Map<String, String> getHeaders() {
        // A new map on every call, so a caller may fill it freely.
        return new HashMap<>();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean shouldRun() {
        return true;
    }

    public boolean isValid() {
        return shouldRun();
    }

    public String fetch() throws IOException {
        // Without an override the request yields null, which still reaches onResponse.
        return null;
    }

    public String request() throws IOException {
        return fetch();
    }

    public void onResult(String result) {
    }

    public void onResponse(String response) {
        onResult(response);
    }

    /** The download failed with an I/O error. */
    public void onError() {
    }

    void run() {
        if (!isValid()) {
            // An invalid request ends with no callback at all.
            return;
        }
        String response;
        try {
            response = request();
        } catch (IOException e) {
            // Only I/O errors are caught; other exceptions escape to the worker thread.
            onError();
            return;
        }
        onResponse(response);
    }
}
