package com.lanredor.browser;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.lanredor.browser.download.DownloadHelper;

/**
 * A tab's downloads: a link the web view can't show is handed to the download engine, with the
 * tab's page as referer and the file name from the response's headers.
 */
public class BrowserDownloadListener implements DownloadListener {
    private final BookmarkTab controller;
    private final Tab tab;

    public BrowserDownloadListener(BookmarkTab controller, Tab tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        DownloadHelper.getInstance().startDownload(controller.getActivity(), url, userAgent, contentDisposition, mimeType,
                tab.getUrl(), tab.isIncognito(), URLUtil.guessFileName(url, contentDisposition, mimeType), controller);
    }
}
