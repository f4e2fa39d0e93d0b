/*
 * Shows system notifications for download tasks by observing them as a TaskObserver. Progress,
 * completion, removal and failure each build the same custom RemoteViews layout on one channel.
 * Each is posted under an id derived from the task key, so a later update replaces that task's
 * earlier notification. A no-space failure also posts a separate storage notice under a fixed id.
 * The constructor resolves the NotificationManager and, on Android O and later, creates the
 * channel that every builder names, so it must run before any callback.
 */
package com.lanredor.browser.download.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.download.core.ResponseCodes;
import app.download.core.TaskInfo;
import app.download.core.TaskObserver;

import com.lanredor.browser.BrowserReceiver;
import com.lanredor.browser.R;
import com.lanredor.browser.download.DownloadManagerActivity;
import com.lanredor.browser.provider.ProviderConstants;
import com.lanredor.browser.analytics.Analytics;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.util.FormatUtils;

public class DownloadNotifier implements TaskObserver {
    /**
     * Fixed id for the storage notice. It also serves as that notice's PendingIntent request code,
     * so repeated notices replace one another.
     */
    private static final int NOTIFICATION_ID = 0x1234;
    private static final String CHANNEL_ID = "downloads";
    /**
     * Apps targeting Android 12 and later must declare mutability on every PendingIntent;
     * FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    final Context context;
    NotificationManager notificationManager;
    Resources resources;

    public DownloadNotifier(Context context) {
        // The application context is held so the notifier can outlive whatever Activity created
        // it.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        resources = this.context.getResources();
        // Channels exist only from Android O. IMPORTANCE_LOW keeps download notices silent there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    resources.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** Removes every download notification. */
    public void destroy() {
        notificationManager.cancelAll();
    }

    /**
     * Builds the broadcast behind the action button, carrying the task key and its current status.
     * Extras do not count toward PendingIntent identity, so each task's key gives its own request
     * code, and FLAG_UPDATE_CURRENT replaces that task's extras with the latest ones.
     */
    private PendingIntent createPendingIntent(String key, int state) {
        Intent actionIntent = new Intent(context, BrowserReceiver.class);
        actionIntent.setAction(ProviderConstants.ACTION_DOWNLOAD_CONTROL);
        actionIntent.putExtra("download_key", key);
        actionIntent.putExtra("download_state", state);
        return PendingIntent.getBroadcast(context, key.hashCode(), actionIntent, FLAGS);
    }

    /**
     * Opens the downloads screen on its downloading tab. It hides the progress bar and action
     * button, so only title and message show.
     */
    private void showStorageLackNotification() {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setAction(ProviderConstants.ACTION_SHOW_DOWNLOADS);
        intent.putExtra("download_state", DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);

        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, FLAGS);

        int iconResId;
        // Above KITKAT_WATCH (API 20), the download drawable is used as the small icon; older
        // releases fall back to the launcher mipmap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            iconResId = R.drawable.ic_browser_menu_download_dark;
        } else {
            iconResId = R.mipmap.ic_launcher_browser;
        }

        String title = resources.getString(R.string.storage_space_lack);
        String text = resources.getString(R.string.notification_content_text);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, text);
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher_browser);
        remoteViews.setViewVisibility(R.id.action, View.GONE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        // From GINGERBREAD_MR1 the builder attaches the custom view. Older releases get it
        // assigned to contentView after build, further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder.setContent(remoteViews);
        }

        Notification notification = builder.build();
        notification.sound = null;
        // Plain assignment replaces every flag the builder set with auto-cancel alone, so a tap
        // dismisses the notice.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = remoteViews;
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Picks the action icon from the task's status code. 1 and 2 show pause, 0 and 3 show play,
     * and 4 shows reload. Any other code keeps the layout's icon but still binds the click.
     */
    private void updateActionButton(final DownloadInfo info, RemoteViews remoteViews) {
        int targetState = info.getStatus();
        switch (targetState) {
            case 1:
            case 2:
                remoteViews.setImageViewResource(R.id.action, R.drawable.ic_browser_download_pause);
                break;
            case 0:
            case 3:
                remoteViews.setImageViewResource(R.id.action, R.drawable.ic_browser_download_play);
                break;
            case 4:
                remoteViews.setImageViewResource(R.id.action, R.drawable.ic_browser_download_reload);
                break;
            default:
                break;
        }
        // The broadcast carries the status read above, so the receiver decides the action from the
        // state shown when the notification was built.
        remoteViews.setOnClickPendingIntent(R.id.action, createPendingIntent(info.getKey(), targetState));
    }

    /**
     * Clears any notification still shown for this key, so a newly added task starts without a
     * leftover from an earlier run.
     */
    @Override
    public void onTaskAdded(TaskInfo taskInfo) {
        // Notification ids are derived from the task key and kept non-negative
        int id = taskInfo.getKey().hashCode();
        // Worked example: a key hashing to -5 gives -5 + 2147483647 = 2147483642. Every callback
        // here applies the same step, so they all address one notification per key.
        if (id < 0) {
            id += Integer.MAX_VALUE;
        }

        notificationManager.cancel(id);
    }

    /**
     * Despite the removal callback, this posts a "downloaded" notice that opens the downloads
     * screen on its downloaded tab for this key.
     */
    @Override
    public void onTaskRemoved(TaskInfo taskInfo) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setAction(ProviderConstants.ACTION_SHOW_DOWNLOADS);
        intent.putExtra("download_key", taskInfo.getKey());
        intent.putExtra("download_state", DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED);

        // Activity and broadcast PendingIntents are matched separately, so sharing the raw hash as
        // a request code with the action broadcast does not make them overwrite each other.
        PendingIntent contentIntent = PendingIntent.getActivity(context, taskInfo.getKey().hashCode(), intent, FLAGS);

        int iconResId;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            iconResId = R.drawable.ic_browser_menu_download_dark;
        } else {
            iconResId = R.mipmap.ic_launcher_browser;
        }

        String title = taskInfo.getTitle();
        String text = resources.getString(R.string.downloaded);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, text);
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher_browser);
        remoteViews.setViewVisibility(R.id.action, View.GONE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder.setContent(remoteViews);
        }

        Notification notification = builder.build();
        notification.sound = null;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = remoteViews;
        }

        int id = taskInfo.getKey().hashCode();
        if (id < 0) {
            id += Integer.MAX_VALUE;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id as onTaskProgress, so the finished notice replaces the running one.
        notificationManager.notify(id, notification);
    }

    /**
     * The bar's maximum is 100, so progress is read as a percentage.
     */
    @Override
    public void onTaskProgress(TaskInfo taskInfo, int progress) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setAction(ProviderConstants.ACTION_SHOW_DOWNLOADS);
        intent.putExtra("download_key", taskInfo.getKey());
        intent.putExtra("download_state", DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);

        PendingIntent contentIntent = PendingIntent.getActivity(context, taskInfo.getKey().hashCode(), intent, FLAGS);

        int iconResId;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            iconResId = R.drawable.ic_browser_menu_download_dark;
        } else {
            iconResId = R.mipmap.ic_launcher_browser;
        }

        String title = taskInfo.getTitle();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        String text = resources.getString(R.string.downloading);

        // Only a DownloadInfo has byte counts and a status. Other TaskInfo types show the generic
        // "downloading" text, and their action button is left unbound.
        if (taskInfo instanceof DownloadInfo) {
            final DownloadInfo info = (DownloadInfo) taskInfo;

            String downloaded = FormatUtils.formatSize(info.getDownloadedBytes());
            String max = FormatUtils.formatSize(info.getTotalBytes());
            String combination = resources.getString(R.string.download_size_text_format, downloaded, max);
            // Without a known total size only the downloaded amount is shown
            if (!(info.getTotalBytes() > 0 || info.getDownloadedBytes() <= 0)) {
                combination = downloaded;
            }
            text = combination;

            updateActionButton(info, remoteViews);
        }

        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, text);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        // false keeps the bar determinate, so it shows progress out of 100.
        remoteViews.setProgressBar(R.id.progress, 100, progress, false);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher_browser);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder.setContent(remoteViews);
        }

        Notification notification = builder.build();
        notification.sound = null;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = remoteViews;
        }

        int id = taskInfo.getKey().hashCode();
        if (id < 0) {
            id += Integer.MAX_VALUE;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Every call with a non-null task whose error is not ERROR_IO ends in a failure notification
     * and two analytics events.
     */
    @Override
    public void onTaskStateChanged(TaskInfo taskInfo, int error) {
        if (taskInfo == null) {
            return;
        }

        // The id is computed before the switch, so the failure notice replaces this task's
        // progress notification.
        int id = taskInfo.getKey().hashCode();
        if (id < 0) {
            id += Integer.MAX_VALUE;
        }

        // -5 (ERROR_IO) posts nothing. -6 (ERROR_NO_SPACE) posts the storage notice and then falls
        // through to the failure notification, so both appear.
        switch (error) {
            case ResponseCodes.ErrorCodes.ERROR_IO:
                return;

            case ResponseCodes.ErrorCodes.ERROR_NO_SPACE:
                showStorageLackNotification();
                break;
        }

        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.setAction(ProviderConstants.ACTION_SHOW_DOWNLOADS);
        intent.putExtra("download_key", taskInfo.getKey());
        intent.putExtra("download_state", DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);

        PendingIntent contentIntent = PendingIntent.getActivity(context, taskInfo.getKey().hashCode(), intent, FLAGS);

        int iconResId;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            iconResId = R.drawable.ic_browser_menu_download_dark;
        } else {
            iconResId = R.mipmap.ic_launcher_browser;
        }

        String title = taskInfo.getTitle();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        String text = resources.getString(R.string.download_failed);

        // The reload icon always pairs with status 4 in the click broadcast, whatever the task's
        // actual status. This matches the reload case in updateActionButton.
        remoteViews.setImageViewResource(R.id.action, R.drawable.ic_browser_download_reload);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.message, text);
        remoteViews.setViewVisibility(R.id.progress, View.GONE);
        remoteViews.setOnClickPendingIntent(R.id.action,
                createPendingIntent(taskInfo.getKey(), 4));

        // The bar is reset to 0 while hidden, so the stale progress value is not kept in the view.
        remoteViews.setProgressBar(R.id.progress, 100, 0, false);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher_browser);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            builder.setContent(remoteViews);
        }

        Notification notification = builder.build();
        notification.sound = null;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = remoteViews;
        }

        notificationManager.notify(id, notification);
        // Analytics runs only after the notice is posted. The second event records the failing
        // task's URL as its label.
        Analytics.logEvent("downloading_events", "downloadfail");
        Analytics.logEventWithLabel("downloadfail_events", "URL", taskInfo.getUrl());
    }

    /**
     * Completion reuses the progress rendering with the stored progress, so the final notice keeps
     * the bar and sizes. A TaskInfo that is not a DownloadInfo gets no completion update.
     */
    @Override
    public void onTaskCompleted(TaskInfo taskInfo) {
        if (taskInfo instanceof DownloadInfo) {
            onTaskProgress(taskInfo, ((DownloadInfo) taskInfo).getProgress());
        }
    }
}
