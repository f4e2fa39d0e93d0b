/*
 * Backs a RecyclerView list of downloads for one mode at a time: listMode picks the downloading or
 * downloaded layout, in a light or dark variant, and each row is bound by DownloadItemViewHolder.
 * While attached, the adapter listens to DownloadManager's task list and to DownloadEvent
 * notifications. It redraws single rows on progress or state events and drops a task from the list
 * when it reaches status 5. It is the click listener for row views and for the shared
 * DownloadPopup, reading the task from the view's tag or from the popup. It forwards rename
 * requests and removals to DownloadActionListener. Tasks in the selection, matched by key, are
 * left out of per-row redraws.
 */
package com.lanredor.browser.download.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmManagerClient;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.download.core.DownloadManager;
import app.download.core.TaskListListener;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.download.notification.DownloadEvent;
import com.lanredor.browser.notification.NotificationCenter;
import com.lanredor.browser.notification.NotificationListener;
import com.lanredor.browser.provider.ProviderConstants;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.FileUtil;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.DownloadPopup;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadViewHolder> implements View.OnClickListener {
    /**
     * These values serve both as view types and as indexes into layoutIds and darkLayoutIds.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DOWNLOADING = 1;
    public static final int TYPE_DOWNLOADED = 2;
    public static final int TYPE_DEFAULT = TYPE_DOWNLOADING;

    private static final String TAG = "DownloadingAdapter";
    private final LayoutInflater inflater;
    private final Context context;
    private List<DownloadInfo> downloads = new ArrayList<>();
    private DownloadPopup popupMenu;
    /**
     * Index 0 matches TYPE_NONE; getItemViewType never returns it, so that entry is never looked
     * up for inflation.
     */
    private int[] layoutIds = {0, R.layout.item_downloading, R.layout.item_downloaded};
    private int[] darkLayoutIds = {0, R.layout.item_downloading_dark, R.layout.item_downloaded_dark};
    /**
     * Set by setTasksWithMode; any value other than TYPE_DOWNLOADING gives the downloaded layout.
     */
    private int listMode = TYPE_DEFAULT;
    private RecyclerView recyclerView;
    /**
     * Compared by getKey, so a different DownloadInfo instance for the same task still counts as
     * selected.
     */
    private List<DownloadInfo> selectedTasks = new ArrayList<>();

    private DownloadActionListener listener;

    private TaskListListener downloadListener = new TaskListListener() {
        @Override
        public void onTasksUpdated(Collection<DownloadInfo> requests) {
            // Skipped before the adapter is attached and while RecyclerView computes a layout,
            // because RecyclerView throws if notified during layout.
            if (recyclerView == null || recyclerView.isComputingLayout()) {
                return;
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Progress events redraw one row; state events may also remove the task from the list.
     */
    private NotificationListener<DownloadEvent> downloadEventListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onNotification(DownloadEvent event) {
            switch (event.type) {
                case DownloadEvent.TYPE_PROGRESS:
                    refreshTask(event.request);
                    break;
                case DownloadEvent.TYPE_STATE:
                    onTaskStateChanged(event.request);
                    break;
                default:
                    return;
            }
        }
    };

    public DownloadingAdapter(Context context, DownloadActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Sets the icon the row will show after the action before DownloadManager reports back; the
     * next bind redraws the icon from the task's actual status.
     */
    private void handleItemAction(View v, DownloadInfo task) {
        int status = task.getStatus();
        boolean isNightMode = BrowserSettings.getInstance().isNightMode();
        switch (status) {
            case 0:
            case 3:
                if (isNightMode) {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_pause_dark);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_pause);
                }
                // Resume goes by id, while pause below goes by key.
                DownloadManager.getInstance().resumeTask(task.getId());
                Analytics.logEvent("downloading_events", "continue");
                break;
            case 1:
            case 2:
                if (isNightMode) {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_play_dark);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_play);
                }
                DownloadManager.getInstance().pauseTask(task.getKey());
                Analytics.logEvent("downloading_events", "pause");
                break;
            case 4:
                if (isNightMode) {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_pause_dark);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.ic_browser_download_pause);
                }
                // Logs the task URL with the retry event, then resumes the task the same way as
                // status 0 or 3.
                Analytics.logEvent("downloading_events", "retry");
                Analytics.logEventWithLabel("retry_events", "URL", task.getUrl());
                DownloadManager.getInstance().resumeTask(task.getId());
                break;
            // Status 5 opens the popup menu instead of changing the task.
            case 5:
                showPopupMenu(v, task);
                break;
        }
    }

    private void showPopupMenu(View v, DownloadInfo task) {
        // One popup is created lazily and reused, with its task replaced on each show.
        if (popupMenu == null) {
            popupMenu = new DownloadPopup(v.getContext());
        }
        boolean completed = task.getStatus() == 5;
        popupMenu.setRequest(task);
        popupMenu.setRenameDisabled(!completed);
        // Popup item clicks come back to onClick under the popwindow_* ids.
        popupMenu.bindClickListeners(this);
        popupMenu.showAnchored(v);
    }

    /**
     * Linear scan over selectedTasks, matching by key.
     */
    private boolean isSelected(DownloadInfo task) {
        for (DownloadInfo selected : selectedTasks) {
            if (task.getKey().equals(selected.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handle task state changed event
     */
    private void onTaskStateChanged(DownloadInfo task) {
        // indexOf relies on DownloadInfo.equals to find the row.
        int position = downloads.indexOf(task);
        // At status 5 the task leaves this list, so the whole list is refreshed and the host is
        // told. This happens even when indexOf found no matching row.
        if (task.getStatus() == 5) {
            downloads.remove(task);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onTaskRemoved();
            }
        } else if (position != -1 && !isSelected(task)) {
            // Passing the task as a payload still ends in a full onBindViewHolder, because only
            // the two-argument form is overridden. Selected rows are not redrawn.
            notifyItemChanged(position, task);
        }
    }

    private void openFile(Context context, DownloadInfo task) {
        File file = new File(task.getFilePath());
        Intent intent = new Intent();
        String mimeType = null;
        // The MIME type comes from the lowercased extension of the download URL, not of the stored
        // file path.
        String extension = FileUtils.getFileExtension(task.getUrl());
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // DRM-wrapped types are replaced by the original type of the content, read from the file
        // on disk.
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("application/vnd.oma.drm")) {
            DrmManagerClient dm = new DrmManagerClient(context);
            mimeType = dm.getOriginalMimeType(file.getAbsolutePath());
        }
        // With no usable type, the user gets a toast and nothing is launched.
        if (TextUtils.isEmpty(mimeType)) {
            ToastUtils.showShort(context, R.string.unknown_file);
            return;
        }
        // The read grant lets the viewer open the FileProvider content URI; NEW_TASK allows
        // starting the viewer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, ProviderConstants.FILE_PROVIDER_AUTHORITY, file), mimeType);
        try {
            // Checking for a handler first shows a toast instead of reaching the exception path.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(context, R.string.cannot_open_the_file);
            }
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Progress for tasks not in this list, or for selected tasks, changes nothing.
     */
    private void refreshTask(DownloadInfo task) {
        int position = downloads.indexOf(task);
        if (position == -1) {
            return;
        }
        if (!isSelected(task)) {
            notifyItemChanged(position, task);
        }
    }

    private void shareLink(Context context, String title, String link) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The shared text puts the title and the link on two lines; if no app can take it, the
        // failure is swallowed.
        i.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        try {
            context.startActivity(Intent.createChooser(i, context.getString(R.string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onTasksUpdated can check the layout state before notifying.
        this.recyclerView = recyclerView;
        // Both registrations are undone only in onDetachedFromRecyclerView.
        NotificationCenter.getInstance().register(DownloadEvent.class, downloadEventListener);
        DownloadManager.getInstance().addTaskListener(downloadListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        NotificationCenter.getInstance().unregister(DownloadEvent.class, downloadEventListener);
        DownloadManager.getInstance().removeTaskListener(downloadListener);
    }

    public void deleteAt(int position) {
        DownloadInfo task = getTask(position);
        deleteTask(task);
        Analytics.logEventWithLabel("downloadingdelete_events", "URL", task.getUrl());
    }

    /**
     * Removes the row locally first, then asks DownloadManager to remove the task by key.
     */
    public void deleteTask(DownloadInfo task) {
        if (task == null) {
            return;
        }
        downloads.remove(task);
        notifyDataSetChanged();
        DownloadManager.getInstance().removeTask(task.getKey(), true);
    }

    public DownloadInfo getTask(int position) {
        return downloads != null ? downloads.get(position) : null;
    }

    /**
     * For example, viewType 2 in night mode gives item_downloaded_dark, and a viewType past the
     * end of the arrays gives 0.
     */
    protected int getLayoutResId(int viewType) {
        if (viewType < layoutIds.length) {
            boolean isNightMode = BrowserSettings.getInstance().isNightMode();
            return isNightMode ? darkLayoutIds[viewType] : layoutIds[viewType];
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // bind runs before bindListeners every time a row is bound.
        holder.bind(getTask(position));
        holder.bindListeners(this);
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutResId(viewType);
        View v = inflater.inflate(layoutId, parent, false);
        // Every view type uses DownloadItemViewHolder; only the inflated layout differs.
        return new DownloadItemViewHolder(context, v);
    }

    /**
     * Type 0 adds the row's task and type 1 removes entries with the same key; any other type does
     * nothing. Position -1 and status-5 tasks are ignored, and adding does not check for an
     * existing entry.
     */
    public void updateSelection(int position, int type) {
        if (position == -1) {
            return;
        }
        DownloadInfo task = downloads.get(position);
        if (task.getStatus() == 5) {
            return;
        }
        switch (type) {
            case 0:
                selectedTasks.add(task);
                break;
            case 1:
                try {
                    for (DownloadInfo request : selectedTasks) {
                        if (request.getKey().equals(task.getKey())) {
                            selectedTasks.remove(request);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The mode is stored even when newDownloads is empty, in which case the previous list is kept.
     * Neither this method nor replaceTasks notifies the RecyclerView, so the caller must refresh
     * it.
     */
    public void setTasksWithMode(Collection<DownloadInfo> newDownloads, int mode) {
        listMode = mode;
        if (CollectionUtils.isEmpty(newDownloads)) {
            return;
        }
        downloads.clear();
        downloads.addAll(newDownloads);
    }

    /**
     * Unlike setTasksWithMode, this empties the list when given nothing.
     */
    public void replaceTasks(Collection<DownloadInfo> newDownloads) {
        downloads.clear();
        if (CollectionUtils.isEmpty(newDownloads)) {
            return;
        }
        downloads.clear();
        downloads.addAll(newDownloads);
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    @Override
    public void onClick(View v) {
        // Row views carry the task as the tag set in bindStatusIcon; the popup ids below read the
        // task from popupMenu instead.
        DownloadInfo task = (DownloadInfo) v.getTag();
        switch (v.getId()) {
            case R.id.item_container:
                // Records the file access before trying to open it.
                FileUtil.updateLastAccess(task.getFilePath());
                openFile(context, task);
                break;
            case R.id.item_action:
                handleItemAction(v, task);
                break;
            case R.id.popwindow_rename:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (this.listener != null && popupMenu.getRequest() != null) {
                    // Rename passes getId, not the key used elsewhere.
                    this.listener.onRenameRequested(popupMenu.getRequest().getId());
                }
                break;
            case R.id.popwindow_copylink:
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                if (popupMenu.getRequest() != null) {
                    ClipboardUtils.copyText(v.getContext(), popupMenu.getRequest().getUrl());
                    ToastUtils.showShort(v.getContext(), R.string.copylink_success);
                }
                break;
            // Delete removes the popup's task both from this list and from DownloadManager.
            case R.id.popwindow_delete:
                popupMenu.dismiss();
                deleteTask(popupMenu.getRequest());
                break;
            case R.id.popwindow_share:
                if (popupMenu.getRequest() != null) {
                    shareLink(context, popupMenu.getRequest().getTitle(), popupMenu.getRequest().getUrl());
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_NONE is never returned, so a row always uses the downloading or downloaded layout.
        return listMode == TYPE_DOWNLOADING ? TYPE_DOWNLOADING : TYPE_DOWNLOADED;
    }

    /**
     * Base holder whose setters look up a view by id on every call and skip ids the layout lacks,
     * so a layout can leave out views such as the icon or progress bar.
     */
    abstract static class DownloadViewHolder extends RecyclerView.ViewHolder {
        private final Context context;

        public DownloadViewHolder(Context context, View v) {
            super(v);
            this.context = context;
        }

        public abstract void bind(DownloadInfo item);

        protected void bindListeners(DownloadingAdapter clickListener) {
        }

        public Context getContext() {
            return context;
        }

        public void setTextRes(int id, int resId) {
            setText(id, context.getResources().getString(resId));
        }

        public void setFormattedText(int id, int formatResId, Object... args) {
            this.setText(id, context.getResources().getString(formatResId, args));
        }

        public void setText(int id, CharSequence text) {
            TextView textView = itemView.findViewById(id);
            if (textView != null) {
                textView.setText(text);
            }
        }

        public void setProgress(int progress) {
            // Always uses R.id.progress; layouts without that view show no progress.
            ProgressBar progressBar = itemView.findViewById(R.id.progress);
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

        public void onTextChanged(int id, String text) {

        }

        public void setClickListener(int id, View.OnClickListener listener) {
            View view = itemView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }

        public void setTag(int id, Object tag) {
            View view = itemView.findViewById(id);
            if (view != null) {
                view.setTag(tag);
            }
        }

        public void onMessage(String msg) {

        }
    }

    /**
     * Host callbacks: onRenameRequested receives the task's id, and onTaskRemoved follows a task
     * leaving the list at status 5.
     */
    public interface DownloadActionListener {
        void onRenameRequested(long id);
        void onTaskRemoved();
        void onCountChanged(int count);
    }
}
