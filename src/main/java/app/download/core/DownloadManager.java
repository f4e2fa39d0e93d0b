/*
 * Keeps a stored list of downloads and drives them through a dispatcher. enqueue, resumeTask,
 * pauseTask and removeTask turn requests into dispatcher calls, and onEvent turns the dispatcher's
 * events back into saved status changes. Each download has one key, shared by its DownloadInfo
 * record and its UrlResource, and the constructor reads both caches from the database and
 * reattaches each resource to its record. Every status change goes through setState, which saves
 * the record, tells the list listeners and then the optional event dispatcher. The notifier, event
 * dispatcher and result observer are null-checked on each use, so any of them may stay unset.
 */
package app.download.core;

import android.content.Context;
import android.os.Looper;

import app.download.core.ResponseCodes.ErrorCodes;
import app.download.core.cache.DatabaseHelper;
import app.download.core.cache.KeyExtractor;
import app.download.core.cache.MapCache;
import app.download.core.cache.StoreConfig;
import app.download.core.config.DownloadModule;
import app.download.core.loader.LoaderRegistry;
import app.download.core.loader.ResourceLoader;

import com.draverel.swan.request.AbstractRequest;
import com.draverel.swan.request.DownloadConfig;
import com.draverel.swan.request.DownloadDispatcher;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadInfoDao;
import com.draverel.swan.request.DownloadState;
import com.draverel.swan.request.DownloadTask;
import com.draverel.swan.request.ResourceFileHelper;
import com.draverel.swan.request.SimpleUrlResourceDao;
import com.draverel.swan.request.UrlResource;
import com.draverel.swan.util.NetworkSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download engine. Downloads are DownloadInfo objects kept by key in the "downloads" table, their
 * UrlResource in "simples"; a task that was running when the app died comes back paused. Call it on
 * the main thread, where its events arrive too.
 */
public class DownloadManager implements AbstractRequest.RequestListener, NetworkSensor.Listener {
    /**
     * Set only by init, after the module's setupManager has run, so getInstance returns null
     * before init and during setupManager.
     */
    private static DownloadManager instance;

    private final Context context;
    private final TaskConfig options;
    /**
     * Download records by DownloadInfo.getKey; the same key finds the matching UrlResource in
     * resources.
     */
    private final MapCache<String, DownloadInfo> downloads;
    private final MapCache<String, UrlResource> resources;
    /**
     * Turns a UrlResource into its new DownloadInfo and cache file; built from the
     * ResourceFileHelper factory registered in the constructor.
     */
    private final ResourceLoader<UrlResource, DownloadInfo> loader;
    private final DownloadDispatcher dispatcher;
    /**
     * Each listener gets the whole record set on every update, removal and state change.
     */
    private final List<TaskListListener> taskListeners = new ArrayList<>();
    private TaskObserver notifier;
    private TaskController eventDispatcher;
    private ResultListener observer;

    /**
     * Builds the engine from the module's options, lets the module install its listeners and makes
     * it the one getInstance returns.
     */
    public static void init(Context context, DownloadModule module) {
        ManagerBuilder builder = new ManagerBuilder(context);
        // The module sees the builder before build, so every option it sets is in place when the
        // constructor reads them.
        module.applyOptions(context, builder);
        DownloadManager manager = builder.build();
        // The manager arrives as a parameter here; getInstance still returns the earlier instance
        // or null, because the field is assigned only on the next line.
        module.setupManager(context, manager);
        instance = manager;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    DownloadManager(Context context, TaskConfig options) {
        this.context = context;
        this.options = options;
        // The DAOs below reach the database through DatabaseHelper.getInstance, so it must exist
        // first; init also closes any database an earlier engine opened.
        DatabaseHelper.init(context);
        downloads = new MapCache<>(new DownloadInfoDao(context), new KeyExtractor<String, DownloadInfo>() {
            @Override
            public String extractKey(DownloadInfo entity) {
                return entity.getKey();
            }
        });
        resources = new MapCache<>(new SimpleUrlResourceDao.SimpleUrlResourceFactory().createStore(context, new StoreConfig()), new KeyExtractor<String, UrlResource>() {
            @Override
            public String extractKey(UrlResource entity) {
                return entity.getKey();
            }
        });
        // A failed load leaves the engine unusable, so it leaves the constructor, and init, as an
        // unchecked IllegalStateException.
        try {
            downloads.load();
            resources.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Reattaches each stored record to its resource by the shared key.
        for (DownloadInfo info : downloads.getAll()) {
            info.setResource(resources.get(info.getKey()));
            // Only records not yet completed get their status recomputed from a fresh
            // DownloadTask; completed and negative statuses stay as stored.
            if (isActive(info)) {
                info.setStatus(new DownloadTask(context, info).getState().getCode());
            }
        }
        LoaderRegistry registry = new LoaderRegistry(context);
        registry.registerFactory(UrlResource.class, DownloadInfo.class, new ResourceFileHelper.ResourceFileHelperFactory());
        loader = registry.buildLoader(UrlResource.class, DownloadInfo.class);
        // Parallel count and silent running size come from options; events are delivered on the
        // main looper, which is where onEvent runs.
        dispatcher = new DownloadDispatcher(context, new DownloadConfig(options.getParallelCount(), options.getSilentRunningSize()), null, Looper.getMainLooper());
        dispatcher.setListener(this);
        // Without a network sensor, onStatusChanged is never called and enqueue skips its network
        // check.
        if (options.getNetworkSensor() != null) {
            options.getNetworkSensor().register(context, this);
        }
    }

    public TaskConfig getOptions() {
        return options;
    }

    public void setNotifier(TaskObserver notifier) {
        this.notifier = notifier;
    }

    public void setEventDispatcher(TaskController eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public void setObserver(ResultListener observer) {
        this.observer = observer;
    }

    public void addTaskListener(TaskListListener listener) {
        taskListeners.add(listener);
    }

    public void removeTaskListener(TaskListListener listener) {
        taskListeners.remove(listener);
    }

    /**
     * Starts fetching url into the download directory. Returns NO_ERROR when it started,
     * CODE_STARTED when it is already queued or running, ERROR_FILE_EXISTS when it was downloaded
     * before, ERROR_NO_SPACE when the directory has less than the minimum free space and ERROR_IO
     * when there is no network. A paused or failed download of url is resumed.
     */
    public int enqueue(String url, String filename, String mimeType, String referer) {
        UrlResource resource = new UrlResource(url, filename, mimeType, referer);
        // The key comes from the resource, so a repeated call for the same download finds its
        // existing record here.
        DownloadInfo info = downloads.get(resource.getKey());
        if (info != null) {
            // Completed records and those with a negative status are not active, so they are
            // reported as existing files and not downloaded again.
            if (!isActive(info)) {
                return ErrorCodes.ERROR_FILE_EXISTS;
            }
            // Ready or active means the task is already in the dispatcher, so it is not enqueued
            // twice.
            if (isQueued(info)) {
                return ResponseCodes.CODE_STARTED;
            }
            // Any other status below completed restarts through start, without the network and
            // space checks and without onTaskAdded.
            start(info);
            return ErrorCodes.NO_ERROR;
        }
        // Only new downloads are checked for network; a missing sensor counts as online.
        NetworkSensor sensor = options.getNetworkSensor();
        if (sensor != null && sensor.getNetworkStatus() == NetworkSensor.NetworkStatus.NONE) {
            return ErrorCodes.ERROR_IO;
        }
        info = loader.getResourceId(resource);
        File file = loader.getCacheFile(resource, info);
        // The directory is created before it is measured, since File.getUsableSpace gives 0 for a
        // path that does not exist.
        file.getParentFile().mkdirs();
        // On ERROR_NO_SPACE nothing is stored, but the directory made above stays.
        if (file.getParentFile().getUsableSpace() < options.getMinimumSdSpace()) {
            return ErrorCodes.ERROR_NO_SPACE;
        }
        // The path is set before start, so the record that setState saves already holds it.
        info.setFilePath(file.getPath());
        // The download record itself is saved by start, through setState and update.
        resources.save(resource);
        start(info);
        // Listeners hear of the new task only after it has been stored and queued.
        if (notifier != null) {
            notifier.onTaskAdded(info);
        }
        if (eventDispatcher != null) {
            eventDispatcher.startAll(info);
        }
        return ErrorCodes.NO_ERROR;
    }

    /**
     * Resumes a paused download, or retries a failed one, with the given id.
     */
    public void resumeTask(long id) {
        // Linear scan: the first record with this id that is neither completed nor queued is
        // started; an unknown, completed or queued id does nothing.
        for (DownloadInfo info : downloads.getAll()) {
            if (info.getId() == id && isActive(info) && !isQueued(info)) {
                start(info);
                return;
            }
        }
    }

    public void pauseTask(String key) {
        // Only asks the dispatcher; the saved status becomes paused when EVENT_PAUSED reaches
        // onEvent.
        dispatcher.pause(key);
    }

    public void removeTask(String key, boolean deleteFile) {
        // The dispatcher drops the task even when no record exists for the key.
        dispatcher.remove(key);
        DownloadInfo info = downloads.get(key);
        if (info == null) {
            return;
        }
        // If downloads no longer holds this instance after the delete, onEvent ignores the task's
        // late events instead of saving the record again.
        downloads.delete(info);
        resources.delete(info.getResource());
        if (deleteFile) {
            new File(info.getFilePath()).delete();
        }
        // Set on the in-memory object only; it is not saved, since the row is already gone.
        info.setStatus(DownloadState.deleted.getCode());
        notifyTasksUpdated();
        if (eventDispatcher != null) {
            eventDispatcher.removeAll(info);
        }
    }

    /**
     * Stores a download's changed title, file path or status.
     */
    public void update(DownloadInfo info) {
        // Saves, then tells every list listener; setState comes through here for every status
        // change.
        downloads.save(info);
        notifyTasksUpdated();
    }

    /**
     * Downloads not yet completed, paused and failed ones included.
     */
    public List<DownloadInfo> getActiveDownloads() {
        return list(true);
    }

    public List<DownloadInfo> getCompletedDownloads() {
        return list(false);
    }

    /**
     * Splits records by isActive: true gives statuses below completed, false gives completed ones
     * and negative statuses such as -1.
     */
    private List<DownloadInfo> list(boolean active) {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : downloads.getAll()) {
            if (isActive(info) == active) {
                list.add(info);
            }
        }
        return list;
    }

    public List<DownloadInfo> getAllTasks() {
        // A new list, so changing it leaves the cache's collection as it is.
        return new ArrayList<>(downloads.getAll());
    }

    /**
     * Events of the dispatcher, on the main thread. A progress event reaches the event dispatcher
     * as TaskController.updateProgress.
     */
    @Override
    public void onEvent(DownloadTask task, int event, int value) {
        DownloadInfo info = task.getTaskInfo();
        // Reference check: an event whose record the cache no longer holds, or holds as another
        // instance, is dropped, so it cannot save a removed or replaced record again.
        if (downloads.get(info.getKey()) != info) {
            return;
        }
        // STARTED, PROGRESS and unknown events return early; paused, stopped and completed break
        // out to report the task's stats to the observer.
        switch (event) {
            case AbstractRequest.EVENT_STARTED:
                setState(info, DownloadState.active);
                return;
            // Progress does not go through setState, so it causes no database write and no
            // list-listener call.
            case AbstractRequest.EVENT_PROGRESS:
                if (notifier != null) {
                    notifier.onTaskProgress(info, value);
                }
                if (eventDispatcher != null) {
                    eventDispatcher.updateProgress(info);
                }
                return;
            case AbstractRequest.EVENT_PAUSED:
                setState(info, DownloadState.paused);
                // the notification's button turns to resume
                if (notifier != null) {
                    notifier.onTaskProgress(info, info.getProgress());
                }
                break;
            case AbstractRequest.EVENT_STOPPED:
                setState(info, DownloadState.stopped);
                if (notifier != null) {
                    // The event's value is passed on unchanged.
                    notifier.onTaskStateChanged(info, value);
                }
                break;
            case AbstractRequest.EVENT_COMPLETED:
                setState(info, DownloadState.completed);
                if (notifier != null) {
                    // A completed task is reported complete and then removed from the notifier,
                    // and the event dispatcher drops it too.
                    notifier.onTaskCompleted(info);
                    notifier.onTaskRemoved(info);
                }
                if (eventDispatcher != null) {
                    eventDispatcher.removeAll(info);
                }
                break;
            default:
                return;
        }
        if (observer != null) {
            observer.onTaskResult(task, task.getStats());
        }
    }

    /**
     * Back on the network, downloads that failed on an I/O error start again.
     */
    @Override
    public void onStatusChanged(NetworkSensor.NetworkStatus status) {
        if (status == NetworkSensor.NetworkStatus.NONE) {
            return;
        }
        // Only stopped tasks whose stats show ERROR_IO restart; tasks stopped for other errors
        // stay stopped, and going offline does nothing.
        for (DownloadTask task : dispatcher.getStoppedTasks()) {
            if (task.getStats().status == ErrorCodes.ERROR_IO) {
                start(task.getTaskInfo());
            }
        }
    }

    private void start(DownloadInfo info) {
        // A task the dispatcher still holds is reused, so a paused or stopped download goes on
        // from it; only a new task gets the resumable option.
        DownloadTask task = dispatcher.getTask(info.getKey());
        if (task == null) {
            task = new DownloadTask(context, info);
            task.setResumable(options.isResumable());
        }
        // Ready is saved before the task is queued, so isQueued is already true and a repeated
        // enqueue returns CODE_STARTED.
        setState(info, DownloadState.ready);
        dispatcher.enqueue(task);
    }

    private void setState(DownloadInfo info, DownloadState state) {
        info.setStatus(state.getCode());
        // update saves and notifies the list listeners before the event dispatcher sees the new
        // state.
        update(info);
        if (eventDispatcher != null) {
            eventDispatcher.updateState(info, state);
        }
    }

    private void notifyTasksUpdated() {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // onTasksUpdated, or the ArrayList iterator throws ConcurrentModificationException.
        for (TaskListListener listener : taskListeners) {
            listener.onTasksUpdated(downloads.getAll());
        }
    }

    /**
     * Not yet completed; -1, which the downloaded list sets for a missing file, counts as completed.
     */
    private static boolean isActive(DownloadInfo info) {
        // Active means 0 <= status < completed's code: -1 fails the first test, and completed's
        // own code fails the second.
        return info.getStatus() >= 0 && info.getStatus() < DownloadState.completed.getCode();
    }

    /**
     * Queued means waiting in or running on the dispatcher, the two statuses that start and
     * EVENT_STARTED set.
     */
    private static boolean isQueued(DownloadInfo info) {
        return info.getStatus() == DownloadState.ready.getCode() || info.getStatus() == DownloadState.active.getCode();
    }
}
