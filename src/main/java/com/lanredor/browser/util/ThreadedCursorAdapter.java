/*
 * A list adapter over a Cursor that binds a placeholder first and fills each row later. A hidden
 * CursorAdapter owns the cursor and its change notifications; getView binds the placeholder, tags
 * the view and posts a load message. loadHandler builds the row value from the cursor under lock,
 * and resultHandler binds it only if the tag still matches that row and data version. Both
 * handlers use the constructing thread's Looper, so loads run later on that thread's queue.
 * Subclasses supply the empty value, value building, stable ids, view creation and binding.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import com.lanredor.browser.R;

import java.lang.ref.WeakReference;

public abstract class ThreadedCursorAdapter<T> extends BaseAdapter {
    private static final String TAG = "ThreadedCursorAdapter";
    private static final boolean DEBUG = false;

    /**
     * Used only to hold the cursor and forward change events; its view methods throw because views
     * come from newItemView and bindItem.
     */
    private CursorAdapter cursorAdapter;

    private Handler loadHandler;
    private Handler resultHandler;
    private T emptyValue;
    private Context context;
    private boolean hasCursor;
    /**
     * Bumped on every change or invalidation; tags carry the value they were posted with, so
     * results computed before a change are dropped.
     */
    private long dataVersion;
    private int count;
    /**
     * Serializes cursor reads in loadItem and getItemId against cursor swaps in changeCursor.
     */
    private Object lock = new Object();

    public ThreadedCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.hasCursor = cursor != null;

        cursorAdapter = new CursorAdapter(context, cursor, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                throw new IllegalStateException("not supported");
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                throw new IllegalStateException("not supported");
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // The unqualified getCount here is the inner CursorAdapter's, so the cached count
                // is refreshed from the cursor before the outer adapter notifies its observers.
                count = getCount();
                dataVersion++;
                ThreadedCursorAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void notifyDataSetInvalidated() {
                super.notifyDataSetInvalidated();
                count = getCount();
                dataVersion++;
                ThreadedCursorAdapter.this.notifyDataSetInvalidated();
            }
        };
        this.count = cursorAdapter.getCount();

        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one.
        this.loadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadItem(msg.what, (LoadTag) msg.obj);
            }
        };

        this.resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadTag tag = (LoadTag) msg.obj;

                if (tag == null)
                    return;

                View view = tag.viewRef.get();
                if (view == null)
                    return;

                // Drops the result if the view was recycled for another position, was detached
                // from its window, or the data changed since the load was posted.
                if (tag.owner == ThreadedCursorAdapter.this &&
                        tag.position == msg.what &&
                        view.getWindowToken() != null &&
                        tag.version == dataVersion) {
                    tag.loaded = true;
                    bindItem(view, tag.position, tag.value);
                }
            }
        };
    }

    /**
     * Created once on first use and shared by every placeholder bind.
     */
    private T getEmptyValue() {
        if (this.emptyValue == null)
            this.emptyValue = createEmptyValue();
        return this.emptyValue;
    }

    private void loadItem(int position, LoadTag tag) {
        // Checks the tag again because the view may have been reused between posting and handling.
        // The message's what is the requested position.
        if (tag != null && tag.position == position && tag.owner == this && tag.viewRef.get() != null) {
            synchronized (lock) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(position);
                // On a missing or closed cursor no result is posted, so the row keeps its
                // placeholder.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }

                // The previous value is passed in so buildValue may reuse it.
                tag.value = buildValue(cursor, tag.value);
            }

            Message result = resultHandler.obtainMessage(position, tag);
            result.sendToTarget();
        }
    }

    public void changeCursor(Cursor cursor) {
        // Pending loads and results for the old cursor are discarded first.
        // CursorAdapter.changeCursor closes the old cursor and fires the notify overrides above,
        // which refresh count and dataVersion.
        this.loadHandler.removeCallbacksAndMessages(null);
        this.resultHandler.removeCallbacksAndMessages(null);

        synchronized (lock) {
            this.hasCursor = cursor != null;
            cursorAdapter.changeCursor(cursor);
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Cursor getItem(int position) {
        // Returns the adapter's shared cursor moved to that position, not a per-row snapshot.
        return (Cursor) this.cursorAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        synchronized (lock) {
            return getStableId(getItem(position));
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LoadTag tag;

        if (view == null) {
            view = newItemView(context, parent);
        }

        tag = (LoadTag) view.getTag(R.id.load_object);

        if (tag == null) {
            tag = new LoadTag();
            tag.viewRef = new WeakReference<>(view);
            view.setTag(R.id.load_object, tag);
        }

        // Rebinds the cached value at once only when this tag was loaded for this very position
        // and data version.
        if (tag.position == position &&
                tag.owner == this &&
                tag.loaded &&
                tag.version == dataVersion) {
            bindItem(view, tag.position, tag.value);
        } else {
            // Binds the placeholder under the tag's previous position, which is 0 on a new tag.
            // Without a cursor, nothing is loaded afterwards.
            bindItem(view, tag.position, getEmptyValue());

            if (hasCursor) {
                tag.position = position;
                tag.loaded = false;
                tag.owner = this;
                tag.version = dataVersion;
                Message msg = loadHandler.obtainMessage(position, tag);
                msg.sendToTarget();
            }
        }

        return view;
    }

    /**
     * Per-view load state. The view is held weakly so queued messages do not keep recycled views
     * alive, and owner tells apart tags left on the view by a different adapter.
     */
    private class LoadTag {
        int position;
        boolean loaded;
        WeakReference<View> viewRef;
        T value;
        Adapter owner;
        long version;
    }

    /**
     * Called under the lock with the cursor already moved to the row.
     */
    protected abstract long getStableId(Cursor cursor);

    public abstract T createEmptyValue();

    /**
     * Runs on the handler's thread under the lock; object is the row's previous value, or null on
     * the first load.
     */
    public abstract T buildValue(Cursor cursor, T object);

    public abstract View newItemView(Context context, ViewGroup parent);

    /**
     * Called both for the placeholder from createEmptyValue and for the built value.
     */
    public abstract void bindItem(View view, int position, T object);
}
