/*
 * Shows completed downloads in a RecyclerView, most recently finished first, and shows an
 * empty-state view when there are none. loadDownloads is the one refresh path: it pulls completed
 * entries from the DownloadManager, sorts them, flags entries whose file is gone, fills in missing
 * APK details and hands the list to the adapter. It runs on view creation, on resume, on refresh()
 * and on each DownloadCompletedEvent. The event listener is registered in onCreateView and
 * unregistered in onDestroyView. Rename requests from the adapter open DownloadRenamePage.
 */
package com.lanredor.browser.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.download.adapter.DownloadingAdapter;
import com.lanredor.browser.download.notification.DownloadCompletedEvent;
import com.lanredor.browser.notification.NotificationCenter;
import com.lanredor.browser.notification.NotificationListener;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.UrlResource;
import com.draverel.swan.util.CollectionUtils;
import com.lanredor.browser.util.FileUtils;

import app.download.core.DownloadManager;
import app.download.core.TaskInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class DownloadedFragment extends Fragment implements DownloadingAdapter.DownloadActionListener {
    /**
     * Holds the list last loaded from the manager. hasDownloadWithKey also replaces it without
     * passing the new list to the adapter.
     */
    private List<DownloadInfo> downloads;
    DownloadingAdapter adapter;
    RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private View rootView;
    /**
     * Orders by end time descending, then by id descending, then by title ascending ignoring case.
     * End times 200 and 100 put the 200 entry first, and equal end times with ids 7 and 3 put 7
     * first.
     */
    Comparator<DownloadInfo> downloadComparator = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo leftInfo, DownloadInfo rightInfo) {
            int result = Long.compare(rightInfo.getTracer().endTime, leftInfo.getTracer().endTime);
            if (result == 0) {
                result = Long.compare(rightInfo.getId(), leftInfo.getId());
                if (result == 0) {
                    return Objects.compare(leftInfo.getTitle(), rightInfo.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }
            return result;
        }
    };

    private NotificationListener<DownloadCompletedEvent> downloadListener = new NotificationListener<DownloadCompletedEvent>() {
        @Override
        public void onNotification(DownloadCompletedEvent notification) {
            DownloadedFragment.this.loadDownloads();
        }
    };

    @Override
    public void onTaskRemoved() {

    }

    private void loadDownloads() {
        downloads = DownloadManager.getInstance().getCompletedDownloads();
        // With no list from the manager, the adapter keeps whatever it showed before and only the
        // empty view is updated, here to visible.
        if (downloads == null) {
            updateEmptyView();
            return;
        }
        if (!CollectionUtils.isEmpty(downloads)) {
            Collections.sort(downloads, downloadComparator);
        }
        for (DownloadInfo downloadInfo : downloads) {
            // Entries whose file no longer exists get status -1 but stay in the list.
            if (!FileUtils.exists(downloadInfo.getFilePath())) {
                downloadInfo.setStatus(-1);
            }
            TaskInfo taskInfo = downloadInfo.getResource();
            // APK downloads without package details get them filled in and saved
            if (taskInfo instanceof UrlResource
                    && "application/vnd.android.package-archive".equalsIgnoreCase(((UrlResource) taskInfo).getMimeType())
                    && downloadInfo.getApkInfo() == null) {
                DownloadHelper.getInstance().fillApkInfo(downloadInfo.getFilePath(), getActivity(), downloadInfo);
                DownloadManager.getInstance().update(downloadInfo);
            }
        }
        // adapter is still null if this runs before onCreateView, as through refresh(); then only
        // the fields change.
        if (adapter != null) {
            adapter.setTasksWithMode(downloads, DownloadingAdapter.TYPE_DOWNLOADED);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Does nothing before onCreateView sets emptyView.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            // The empty view hides only when there is at least one entry.
            emptyView.setVisibility(downloads != null && downloads.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Scans the manager's current completed list for an entry whose key equals the given one. key
     * must not be null, because it is the receiver of equals.
     */
    public boolean hasDownloadWithKey(String key) {
        downloads = DownloadManager.getInstance().getCompletedDownloads();
        if (downloads == null) {
            return false;
        }
        for (DownloadInfo downloadInfo : downloads) {
            if (key.equals(downloadInfo.getKey())) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        loadDownloads();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(BrowserSettings.getInstance().isNightMode() ? R.layout.downloaded_fragment_dark
                : R.layout.downloaded_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.swipe_recyclerview);
        emptyView = rootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DownloadItemAnimator());
        adapter = new DownloadingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        loadDownloads();
        // Registered after the first load, so a completion event can only trigger a reload once
        // the adapter exists.
        NotificationCenter.getInstance().register(DownloadCompletedEvent.class, downloadListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().unregister(DownloadCompletedEvent.class, downloadListener);
        // Clears the RecyclerView's adapter as the view is torn down; the next onCreateView builds
        // a new one.
        recyclerView.setAdapter(null);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list matches the manager's completed downloads whenever
        // the fragment comes back.
        loadDownloads();
    }

    /**
     * Drops the entry from the local list only, ignoring any exception such as a null list, then
     * re-checks the empty view. The adapter's contents are not changed here.
     */
    public void onItemRemoved(DownloadInfo info) {
        try {
            downloads.remove(info);
        } catch (Exception ignored) {

        }
        updateEmptyView();
    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onRenameRequested(long taskId) {
        final Intent intent = new Intent(getActivity(), DownloadRenamePage.class);
        // The receiving page has to read the task id under this exact key string. Starting the
        // page from the activity sends its result, with request code 1, to the activity rather
        // than to this fragment.
        intent.putExtra("download_referance", taskId);
        getActivity().startActivityForResult(intent, 1);
    }
}
