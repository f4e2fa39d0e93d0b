package com.lanredor.browser;

import android.app.Application;
import android.content.Context;

import com.lanredor.browser.download.DownloadConfigurator;
import com.zenlarix.webkit.Zenlarix;

import app.download.core.DownloadManager;

/**
 * The application: holds the static instance the helpers reach through
 * {@link #b()}, {@link #getInstance()} and {@link #getAppContext()}, and starts
 * the libraries before any activity or WebView exists.
 */
public class Browser extends Application {

    private static Browser instance;

    public static Browser b() {
        return instance;
    }

    public static Browser getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the engine hooks WebViewFactory, so it comes before any WebView; its core downloads on Wi-Fi only
        Zenlarix.init(this, true);
        BrowserSettings.init(this);
        DownloadManager.init(this, new DownloadConfigurator());
    }
}
