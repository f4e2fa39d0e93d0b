/*
 * Each download the tab's web view starts takes one of two paths. When an outside downloader
 * package is found, the URL is opened there and nothing else runs. Otherwise the file name is
 * guessed once and a single deferred start call is built. That call then runs either at once or
 * from the confirm dialog's positive button. Both settings are read again for each download, so a
 * changed setting applies from the next link on.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.lanredor.browser.download.DownloadHelper;
import com.lanredor.browser.util.PackageUtils;
import com.lanredor.browser.widget.BuilderDialog;

/**
 * A tab's downloads: a link the web view can't show goes to ADM when the download_adm setting
 * asks for it and ADM is installed; else it is handed to the download engine, after the user
 * agrees when download_dialog_show asks first, with the tab's page as referer and the file name
 * from the response's headers.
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
        Activity activity = controller.getActivity();
        BrowserSettings settings = BrowserSettings.getInstance();
        // The package lookup runs only while the setting is on. A null package, whether it comes
        // from the setting or from the lookup, falls through to the built-in engine.
        String adm = settings.isDownloadAdm() ? PackageUtils.getAdmPackage(activity) : null;
        if (adm != null) {
            // Setting the package sends the view intent to that one app. The return stops the
            // built-in engine from fetching the same file as well.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(adm));
            return;
        }
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // tab.getUrl() is read only when the runnable runs. With the dialog open, the referer is
        // therefore the tab's address when the user confirms, not when the link was clicked.
        Runnable start = () -> DownloadHelper.getInstance().startDownload(activity, url, userAgent, contentDisposition,
                mimeType, tab.getUrl(), tab.isIncognito(), name, controller);
        if (settings.isDownloadDialogShow()) {
            // Only the positive button starts the download; cancelling leaves nothing behind.
            new BuilderDialog(activity, name)
                    .setDialogTitle(R.string.download)
                    .setNegativeText(R.string.cancel)
                    .setPositiveText(R.string.download)
                    .setPositiveListener((dialog, which) -> start.run())
                    .show();
        } else {
            start.run();
        }
    }
}
