/*
 * Plugs browser-specific pieces into the download engine through two DownloadModule hooks. One
 * fills a ManagerBuilder with request, resume, network and storage options, and the other attaches
 * a notifier, an event dispatcher and an observer to a DownloadManager.
 */
package com.lanredor.browser.download;

import android.content.Context;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.download.notification.DownloadEventDispatcher;
import com.lanredor.browser.download.notification.DownloadNotifier;
import com.lanredor.browser.download.notification.NetworkStatusSensor;
import com.lanredor.browser.download.notification.NoOpDownloadObserver;

import app.download.core.DownloadManager;
import app.download.core.ManagerBuilder;
import app.download.core.config.DownloadModule;

public class DownloadConfigurator implements DownloadModule {
    @Override
    public void setupManager(Context context, DownloadManager manager) {
        manager.setNotifier(new DownloadNotifier(context));
        manager.setEventDispatcher(new DownloadEventDispatcher());
        // The observer attached here does nothing with what it receives.
        manager.setObserver(new NoOpDownloadObserver());
    }

    @Override
    public void applyOptions(Context context, ManagerBuilder builder) {
        // A fixed browser-style user-agent string is sent with download requests.
        builder.setUserAgent("Mozilla/5.0 (Linux; Android 6.0.1; Nexus 6P Build/MTC19T; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/44.0.2403.117 Mobile Safari/537.36");
        builder.setResumable(true);
        builder.setNetworkSensor(new NetworkStatusSensor());
        // The cache directory is read from BrowserSettings each time options are applied, so it
        // follows the user's custom download path at that moment.
        String customPath = BrowserSettings.getInstance().getCustomDownloadPath();
        builder.setCacheDirPath(customPath);
    }
}
