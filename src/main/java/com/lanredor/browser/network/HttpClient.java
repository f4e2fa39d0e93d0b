/*
 * Queues every request on one shared worker thread, so requests run strictly one after another in
 * the order given.
 */
package com.lanredor.browser.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs TextRequests one after another on a worker thread.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A single thread, so a request starts only after the previous one returns.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(TextRequest request) {
        worker.execute(request::run);
    }

    public void execute(TextRequest request) {
        // Also queues the request; neither method blocks the caller.
        enqueue(request);
    }
}
