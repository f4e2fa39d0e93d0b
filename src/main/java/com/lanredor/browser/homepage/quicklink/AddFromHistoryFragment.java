/*
 * A list of visited pages, newest first, from which the user turns quick links on and off.
 * onCreateLoader queries BrowserContract.History, and onLoadFinished passes the cursor to
 * HistoryAdapter, which builds a HistoryItem per row and draws it. A row tap adds the URL through
 * QuickLinkManager when indexOfUrl returns -1 and removes it otherwise. Each bind checks
 * indexOfUrl again to set the check mark.
 */
package com.lanredor.browser.homepage.quicklink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.QueryProjections;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.ResourceUtils;
import com.lanredor.browser.util.ThreadedCursorAdapter;
import com.lanredor.browser.view.RoundImageView;

@SuppressLint("ValidFragment")
public class AddFromHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AddFromHistoryFragment.class.getSimpleName();

    private View rootView, emptyView;

    private ListView listView;

    private HistoryAdapter adapter;

    private QuickLinkManager quickLinkManager;

    /**
     * Values for one history row. buildValue reuses the object and writes all three fields.
     */
    static class HistoryItem {
        public String title;
        public Bitmap icon;
        public String url;
    }

    @SuppressLint("ValidFragment")
    public AddFromHistoryFragment(QuickLinkManager quickLinkManager) {
        this.quickLinkManager = quickLinkManager;
    }

    /**
     * Child views of one row plus the item last bound to it. It is stored as the row view's tag.
     */
    static class HistoryViewHolder {
        HistoryItem item;
        View itemView;
        View content;
        RoundImageView icon;
        TextView title;
        ImageView complete;
        View placeView;

        void setStarred(boolean isStarred) {
            if (isStarred) {
                complete.setVisibility(View.VISIBLE);
            } else {
                complete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps history cursor rows to HistoryItem values and draws them into reused row views. A
     * holder and its click listener are attached on a view's first bind.
     */
    class HistoryAdapter extends ThreadedCursorAdapter<HistoryItem> {
        private LayoutInflater inflater;

        HistoryAdapter(Context context) {
            super(context, null);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * The listener reads holder.item when the click happens, so on a reused view it toggles
         * the item bound last. A tap does nothing while canEdit is false or before any item is
         * bound.
         */
        private HistoryViewHolder createHolder(View view) {
            final HistoryViewHolder holder = new HistoryViewHolder();
            holder.itemView = view;
            holder.content = view.findViewById(R.id.content);
            holder.icon = view.findViewById(R.id.bookmark_item_icon);
            holder.title = view.findViewById(R.id.bookmark_item_title);
            holder.complete = view.findViewById(R.id.bookmark_item_complete);
            holder.placeView = view.findViewById(R.id.place_view);
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!quickLinkManager.canEdit()) {
                        return;
                    }
                    HistoryItem item = holder.item;
                    if (item == null) {
                        return;
                    }
                    int index = quickLinkManager.indexOfUrl(item.url);
                    if (index == -1) {
                        // validate is false, and the check mark appears only if the manager
                        // accepts the link.
                        if (quickLinkManager.addLink(item.title, item.url, false)) {
                            holder.setStarred(true);
                            Analytics.logEvent("QLmore_events", "add");
                        }
                    } else {
                        if (quickLinkManager.removeLink(index)) {
                            holder.setStarred(false);
                        }
                    }
                }
            });
            return holder;
        }

        /**
         * The stable row id is column 0, read as an int.
         */
        @Override
        protected long getStableId(Cursor cursor) {
            return cursor.getInt(0);
        }

        @Override
        public View newItemView(Context context, ViewGroup parent) {
            BrowserSettings settings = BrowserSettings.getInstance();
            boolean isNightMode = settings.isNightMode();
            int layoutId = isNightMode ? R.layout.bookmark_history_item_dark :
                    R.layout.bookmark_history_item;
            return inflater.inflate(layoutId, parent, false);
        }

        @Override
        public void bindItem(View view, int position, HistoryItem item) {
            // A new view already has the colours of the layout picked in newItemView. A reused
            // view may come from before a night-mode change, so its colours are set again.
            HistoryViewHolder holder = ((HistoryViewHolder)view.getTag());
            if (holder == null) {
                holder = createHolder(view);
            } else {
                boolean isNightMode = BrowserSettings.getInstance().isNightMode();
                holder.content.setBackgroundColor(ResourceUtils.getColor(isNightMode ? R.color.dark_gray : R.color.white));
                holder.title.setTextColor(ResourceUtils.getColor(isNightMode ? R.color.menu_text_color_dark : R.color.menu_text_color));
                holder.placeView.setBackgroundColor(ResourceUtils.getColor(isNightMode ? R.color.dark_gray : R.color.white));
            }

            holder.item = item;
            if (item.title != null) {
                holder.title.setText(item.title);
            }
            // Clearing first keeps a reused row from showing the previous item's bitmap. With no
            // icon, a default is picked from the URL.
            holder.icon.setImageBitmap(null);
            Bitmap bitmap = item.icon;
            if (bitmap == null) {
                holder.icon.setDefaultIconByUrl(item.url);
            } else {
                holder.icon.setImageBitmap(bitmap);
            }

            int index = quickLinkManager.indexOfUrl(item.url);
            // The check mark shows only when the URL is already a quick link.
            holder.setStarred(index != -1);
            // placeView appears under the last row only when that row's title is not empty. With
            // 12 rows, position 11 shows it only if its title is set.
            if (position == getCount() - 1 && !TextUtils.isEmpty(item.title)) {
                holder.placeView.setVisibility(View.VISIBLE);
            } else {
                holder.placeView.setVisibility(View.GONE);
            }
        }

        @Override
        public HistoryItem createEmptyValue() {
            return new HistoryItem();
        }

        @Override
        public HistoryItem buildValue(Cursor c, HistoryItem target) {
            HistoryItem item = target;
            if (item == null) {
                item = new HistoryItem();
            }
            item.url = c.getString(3);
            item.title = c.getString(2);
            if (TextUtils.isEmpty(item.title)) {
                item.title = UrlUtils.titleFromUrl(item.url);
            }
            item.icon = null;
            byte[] data = c.getBlob(4);
            if (data != null) {
                item.icon = BitmapUtils.decodeBytes(data);
            }
            return item;
        }
    }

    /**
     * Rebinds the visible rows without a new query, so the check marks pick up quick-link changes.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        listView.setVisibility(View.VISIBLE);
        adapter.changeCursor(data);
        // The empty view shows only when the loaded cursor gives no rows.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept rootView avoids inflating again and calling initLoader a second time.
        if (rootView != null) {
            return rootView;
        }
        BrowserSettings settings = BrowserSettings.getInstance();
        int layoutId = settings.isNightMode() ? R.layout.add_from_history_dark :
                R.layout.add_from_history;
        rootView = inflater.inflate(layoutId, container, false);
        emptyView = rootView.findViewById(R.id.empty);
        listView = rootView.findViewById(R.id.history_list);
        adapter = new HistoryAdapter(getActivity());
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection date > 0 leaves out rows with a date of 0 or below. Sorting by date DESC
        // puts the latest visit at position 0.
        Uri.Builder builder = BrowserContract.History.CONTENT_URI.buildUpon();
        return new CursorLoader(getActivity(), builder.build(),
                QueryProjections.History.PROJECTION, "date > 0", null, "date DESC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter no longer reads one the loader has released.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }
}
