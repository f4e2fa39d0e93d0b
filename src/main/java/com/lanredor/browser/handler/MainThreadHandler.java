/*
 * Gives other code one place to reach the handler that BackgroundExecutor keeps.
 */
package com.lanredor.browser.handler;

import android.os.Handler;

import com.lanredor.browser.BackgroundExecutor;

/**
 * The shared handler on the main looper.
 */
public class MainThreadHandler {

    public static Handler getInstance() {
        return BackgroundExecutor.getHandler();
    }
}
