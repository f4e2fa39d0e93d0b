/*
 * One call makes sure the process-wide CookieSyncManager exists for this context and then asks it
 * to write the current cookies.
 */
package com.draverel.bumper.plugins.cookie;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * Before Lollipop the WebView's cookies reach disk only through CookieSyncManager, which must be
 * created before first use: this creates it and queues a sync on its own thread.
 */
public class CookieSynchronizer {
    public void sync(Context context) {
        CookieSyncManager.createInstance(context).sync();
    }
}
