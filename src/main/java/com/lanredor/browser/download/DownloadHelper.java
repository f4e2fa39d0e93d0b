/*
 * Process-wide coordinator for browser downloads. startDownload enqueues a URL with
 * DownloadManager and posts the result code to the UI thread as a DownloadStatusRunnable, which
 * shows toasts, a replace dialog or the tip popup through showTipPopup. The helper remembers the
 * latest activity and BookmarkTab. Its notification listener reacts to finished downloads by
 * showing a popup and opening the installer for package archives. tipPopup is shared state,
 * changed by posted runnables and by the popup's click listener. release clears the activity, so
 * later popups and installs are skipped until the next startDownload.
 */
package com.lanredor.browser.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.download.core.DownloadManager;
import app.download.core.TaskInfo;

import com.lanredor.browser.BookmarkTab;
import com.lanredor.browser.Browser;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.download.notification.DownloadEvent;
import com.lanredor.browser.download.notification.DownloadNotifier;
import com.lanredor.browser.notification.NotificationCenter;
import com.lanredor.browser.notification.NotificationListener;
import com.lanredor.browser.provider.ProviderConstants;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.StorageUtils;
import com.lanredor.browser.view.DownloadTipPopup;
import com.lanredor.browser.widget.BuilderDialog;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.UrlResource;

import java.io.File;
import java.util.List;

public class DownloadHelper {
    /**
     * One popup is reused across calls. It is set to null whenever it is dismissed for good, so
     * the next showTipPopup builds a fresh one.
     */
    DownloadTipPopup tipPopup;
    private Activity activity;
    private BookmarkTab callback;
    private DownloadNotifier notifier;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
     * initialisation makes that creation thread-safe.
     */
    public static class InstanceHolder {
        static final DownloadHelper INSTANCE = new DownloadHelper();
    }

    public static DownloadHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void installApk(String filePath) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Intent install = new Intent();
        // The file is passed as a FileProvider content URI, so the installer needs the read-grant
        // flag. NEW_TASK lets it start from a non-task context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setAction(Intent.ACTION_VIEW);
        install.setDataAndType(FileProvider.getUriForFile(activity, ProviderConstants.FILE_PROVIDER_AUTHORITY, file), "application/vnd.android.package-archive");
        activity.startActivity(install);
    }

    /**
     * The order of posts matters. The old popup's dismiss is queued before the show runnable, so
     * on the main looper the reused popup is closed and then shown again with the new message. A
     * third runnable closes the popup and forgets it 4000 ms later.
     */
    final void showTipPopup(final Activity dialogActivity, int resId, final boolean showDownloaded) {
        if (activity == null) {
            return;
        }
        Handler handler = new Handler(dialogActivity.getMainLooper());
        if (tipPopup == null) {
            tipPopup = new DownloadTipPopup(dialogActivity);
        } else {
            handler.post(new Runnable() {
                public void run() {
                    if (dialogActivity != null && !dialogActivity.isFinishing() && tipPopup != null) {
                        tipPopup.dismiss();
                    }
                }
            });
        }
        // The popup's offset comes from the current tab, or 0 when no callback was given.
        int popupOffset = 0;
        if (callback != null) {
            popupOffset = callback.getPopupOffset();
        }
        handler.post(new DownloadPopupRunnable(this, resId, showDownloaded, dialogActivity, popupOffset));
        handler.postDelayed(new Runnable() {
            public void run() {
                if (dialogActivity != null && !dialogActivity.isFinishing() && tipPopup != null) {
                    tipPopup.dismiss();
                    tipPopup = null;
                }
            }
        }, 4000);
    }

    public void fillApkInfo(String filePath, Context context, DownloadInfo info) {
        if (context == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        // The archive is not installed. Pointing sourceDir and publicSourceDir at the file lets
        // PackageManager read the label and icon from it. An unreadable file leaves info
        // untouched.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            String appName = pm.getApplicationLabel(appInfo).toString();
            Drawable iconDrawable = pm.getApplicationIcon(appInfo);
            Drawable appIcon = appInfo.loadIcon(pm);

            // getApplicationIcon takes priority and loadIcon is the fallback. An empty label keeps
            // the existing name.
            if (iconDrawable != null) {
                info.setIcon(iconDrawable);
            } else if (appIcon != null) {
                info.setIcon(appIcon);
            }

            if (!TextUtils.isEmpty(appName)) {
                info.setAppName(appName);
            }
        }
    }

    /**
     * Codes 0 and 3 resume and log an event, 1 and 2 pause, 4 resumes silently, and any other code
     * is ignored. Only downloads still in the active list are affected. Resume goes by id, pause
     * by key.
     */
    public void controlDownload(String downloadKey, int control) {
        if (downloadKey == null) {
            return;
        }

        DownloadInfo current = findDownloadByKey(downloadKey);

        switch (control) {
            case 0:
            case 3:
                if (current != null) {
                    DownloadManager.getInstance().resumeTask(current.getId());
                    Analytics.logEvent("downloading_events", "continue");
                }
                break;
            case 1:
            case 2:
                if (current != null) {
                    DownloadManager.getInstance().pauseTask(downloadKey);
                    Analytics.logEvent("downloading_events", "pause");
                }
                break;
            case 4:
                if (current != null) {
                    DownloadManager.getInstance().resumeTask(current.getId());
                }
                break;
        }

    }


    /**
     * Linear scan that returns the first entry with a matching key. It returns null when nothing
     * matches or the list is null. key must be non-null.
     */
    public DownloadInfo findDownloadByKey(String key) {
        List<DownloadInfo> listInfo = DownloadManager.getInstance().getActiveDownloads();
        if (listInfo == null) {
            return null;
        }

        for (DownloadInfo entry : listInfo) {
            if (key.equals(entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    public boolean checkSdCardAvailable(final Context context, final String path) {
        String state = Environment.getExternalStorageState();
        // Any state other than mounted fails. Shared storage gets the busy dialog, and every other
        // state gets the no-card dialog with path in its text. The dialog is posted to the main
        // looper, so this method can run off the UI thread and returns false without waiting.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            String msg;
            final int title;
            if (state.equals(Environment.MEDIA_SHARED)) {
                msg = context.getString(R.string.download_sdcard_busy_dlg_msg);
                title = R.string.download_sdcard_busy_dlg_title;
            } else {
                msg = context.getString(R.string.download_no_sdcard_dlg_msg, path);
                title = R.string.download_no_sdcard_dlg_title;
            }

            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new BuilderDialog(context)
                            .setDialogTitle(title)
                            .setMessage(msg)
                            .setPositiveText(R.string.ok)
                            .show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * The same values are carried along so that ReplaceFileDialog can enqueue the download again
     * later.
     */
    final void showStatusMessage(final int result, final Activity activity, final String url, final String mimetype, final String name, final BookmarkTab callback) {
        if (activity == null) {
            return;
        }
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new DownloadStatusRunnable(this, result, callback, activity, name, url, mimetype));
    }

    /**
     * Clearing activity turns installApk and showTipPopup into no-ops. The popup is dismissed only
     * while the activity is still alive.
     */
    public void release() {
        if (notifier != null) {
            notifier.destroy();
        }
        if (tipPopup != null && activity != null && !activity.isFinishing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        activity = null;
    }


    public void startDownload(Activity activity, String url, String userAgent, String contentDisposition,
                              String mimetype, String referer, boolean privateBrowsing, String filename, final BookmarkTab callback) {
        // An unusable custom download folder is reset to the default before the download is
        // enqueued.
        if (!StorageUtils.isPathAvailable(activity, BrowserSettings.getInstance().getCustomDownloadPath())) {
            BrowserSettings.getInstance().setCustomDownloadPath(FileUtils.getDefaultDownloadPath());
        }

        // The popup was built for the previous activity, so it is dismissed and dropped when a
        // different activity starts a download.
        if (this.activity != null && !activity.equals(this.activity) && tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }

        this.activity = activity;
        this.callback = callback;
        // 注册
        NotificationCenter.getInstance().register(DownloadEvent.class, downloadListener);
        if (notifier == null) {
            notifier = new DownloadNotifier(Browser.getInstance().getApplicationContext());
        }

        int result = DownloadManager.getInstance().enqueue(url, filename, mimetype, referer);
        showStatusMessage(result, this.activity, url, mimetype, filename, callback);
    }

    private NotificationListener<DownloadEvent> downloadListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onNotification(DownloadEvent event) {
            // Only state events are handled, and only once the notifier exists, which is after the
            // first startDownload.
            if (notifier != null && event.type == DownloadEvent.TYPE_STATE) {
                if (event.request.getStatus() == 5) { //下载成功
                    showTipPopup(activity, R.string.downloaded, true);

                    TaskInfo task = event.request.getResource();
                    if (task instanceof UrlResource) {
                        UrlResource urlResource = (UrlResource) task;
                        // A finished package archive is opened in the installer at once. Other
                        // types only get the popup.
                        if ("application/vnd.android.package-archive".equalsIgnoreCase(urlResource.getMimeType())) {
                            installApk(event.request.getFilePath());
                        }
                    }
                }
            }
        }
    };
}
