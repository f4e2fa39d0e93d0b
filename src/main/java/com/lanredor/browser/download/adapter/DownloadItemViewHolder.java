/*
 * Fills one download row from a DownloadInfo. bind writes the title, icon, speed, size text and
 * progress through the base holder's id-based setters, then calls bindStatusIcon, which picks the
 * action icon for the task's status and may overwrite the speed or size text. bindStatusIcon also
 * tags the action and container views with the task. bindListeners makes the adapter the click
 * listener for both views, and the adapter's onClick reads the task back from those tags.
 */
package com.lanredor.browser.download.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.util.FormatUtils;

public class DownloadItemViewHolder extends DownloadingAdapter.DownloadViewHolder {

    public DownloadItemViewHolder(Context context, View v) {
        super(context, v);
    }

    /**
     * Runs last in bind, so what it writes to item_speed and item_percent replaces the values bind
     * set earlier. A status not listed in the switch leaves the icon as the recycled view last
     * showed it.
     */
    private void bindStatusIcon(DownloadInfo task) {
        int status = task.getStatus();
        boolean isNightMode = BrowserSettings.getInstance().isNightMode();
        ImageView actionView = itemView.findViewById(R.id.item_action);
        // The tags let the adapter's onClick find the task from the tapped view.
        actionView.setTag(task);
        setTag(R.id.item_container, task);
        // Night mode only swaps each drawable for its _dark variant; the status alone chooses
        // between play, pause and reload.
        switch (status) {
            case 0:
            case 3:
                if (isNightMode) {
                    actionView.setImageResource(R.drawable.ic_browser_download_play_dark);
                } else {
                    actionView.setImageResource(R.drawable.ic_browser_download_play);
                }
                // Status 0 or 3 shows a zero speed instead of the tracer's last reading.
                setText(R.id.item_speed, FormatUtils.formatSpeed(0L));
                break;
            case 1:
            case 2:
                if (isNightMode) {
                    actionView.setImageResource(R.drawable.ic_browser_download_pause_dark);
                } else {
                    actionView.setImageResource(R.drawable.ic_browser_download_pause);
                }
                break;
            case 4:
                if (isNightMode) {
                    actionView.setImageResource(R.drawable.ic_browser_download_reload_dark);
                } else {
                    actionView.setImageResource(R.drawable.ic_browser_download_reload);
                }
                // Status 4 replaces the speed text with the failed message.
                setText(R.id.item_speed, actionView.getResources().getText(R.string.download_failed));
                break;
            case -1:
                // A downloaded file that is gone from disk says so in place of its size.
                setText(R.id.item_percent, actionView.getResources().getText(R.string.file_missing));
                break;
        }
    }

    /**
     * Both the action button and the whole row send clicks to the adapter, which tells them apart
     * by view id.
     */
    @Override
    protected void bindListeners(DownloadingAdapter clickListener) {
        super.bindListeners(clickListener);
        setClickListener(R.id.item_action, clickListener);
        setClickListener(R.id.item_container, clickListener);
    }

    @Override
    public void bind(DownloadInfo item) {
        // A downloaded APK shows its app's label and icon.
        DownloadInfo.ApkInfo apk = item.getApkInfo();
        // Falls back to the task title when there is no APK info or it has no app name.
        setText(R.id.item_title, apk != null && apk.appName != null ? apk.appName : item.getTitle());
        ImageView icon = itemView.findViewById(R.id.item_icon);
        if (icon != null) {
            // Passing null clears an icon left by a recycled row when the task has no APK info.
            icon.setImageDrawable(apk != null ? apk.icon : null);
        }
        setText(R.id.item_speed, FormatUtils.formatSpeed(item.getTracer().currentSpeed));
        String totalFormatted = FormatUtils.formatSize(item.getTotalBytes());
        String downloadedFormatted = FormatUtils.formatSize(item.getDownloadedBytes());
        String percent = getContext().getResources().getString(R.string.download_size_text_format, downloadedFormatted, totalFormatted);
        // The two-value size format is shown once bytes have arrived or when the total is unknown
        // (zero or less). For example, 0 bytes downloaded of a known 10 MB total shows only the
        // total size.
        setText(R.id.item_percent, item.getDownloadedBytes() > 0 || item.getTotalBytes() <= 0 ? percent : totalFormatted);
        setProgress(item.getProgress());
        bindStatusIcon(item);
    }
}
