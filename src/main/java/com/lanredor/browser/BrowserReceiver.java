/*
 * Receives broadcasts but acts only on the download-control action, passing the download's key and
 * the requested state on to the download engine.
 */
package com.lanredor.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanredor.browser.download.DownloadHelper;
import com.lanredor.browser.provider.ProviderConstants;

/**
 * Takes a download notification's pause, resume or retry button to the download engine.
 */
public class BrowserReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ProviderConstants.ACTION_DOWNLOAD_CONTROL.equals(intent.getAction())) {
            // A missing key extra arrives as null and a missing state as -1; both are handed to
            // the engine unchanged.
            DownloadHelper.getInstance().controlDownload(intent.getStringExtra("download_key"),
                    intent.getIntExtra("download_state", -1));
        }
    }
}
