/*
 * A list of bookmarks from which the user turns quick links on and off. onCreateView builds the
 * list and starts loader 0, and onCreateLoader returns a BookmarksLoader. onLoadFinished passes
 * the loader's cursor to BookmarkAdapter, whose buildValue turns each row into a BookmarkItem and
 * whose bindItem draws it. A row tap adds the URL when QuickLinkManager.indexOfUrl returns -1 and
 * removes it otherwise. Every bind asks the same manager again, so the check marks follow its
 * current list.
 */
package com.lanredor.browser.homepage.quicklink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import androidx.loader.content.Loader;

import com.lanredor.browser.R;
import com.lanredor.browser.BookmarkItem;
import com.lanredor.browser.BookmarksLoader;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.ResourceUtils;
import com.lanredor.browser.util.ThreadedCursorAdapter;
import com.lanredor.browser.view.RoundImageView;

@SuppressLint("ValidFragment")
public class AddFromBookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private View rootView, emptyView;
    private ListView listView;
    private BookmarkAdapter adapter;
    private QuickLinkManager quickLinkManager;

    @SuppressLint("ValidFragment")
    public AddFromBookmarkFragment(QuickLinkManager quickLinkManager) {
        this.quickLinkManager = quickLinkManager;
    }

    /**
     * Reads the blob in the given column and decodes it with BitmapUtils.decodeIntoBitmap, passing
     * def along. A null cursor gives null, not def. buildValue calls this with def null for
     * columns 5 and 3.
     */
    static Bitmap decodeBlob(Cursor c, int column_index, Bitmap def) {
        if (c == null) return null;
        byte[] data = c.getBlob(column_index);
        return BitmapUtils.decodeIntoBitmap(data, def);
    }

    /**
     * Maps cursor rows to BookmarkItem values in buildValue and draws them into reused row views
     * in bindItem. Each row view gets its holder and click listener on its first bind.
     */
    class BookmarkAdapter extends ThreadedCursorAdapter<BookmarkItem> {
        private LayoutInflater inflater;
        private Context context;

        public BookmarkAdapter(Context context) {
            super(context, null);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Looks up the row's child views once and stores the holder as the view's tag, so later
         * binds reuse it. The listener reads holder.item when the click happens, so on a reused
         * view it acts on the item bound last.
         */
        private BookmarkViewHolder createHolder(View view) {
            final BookmarkViewHolder holder = new BookmarkViewHolder();
            holder.itemView = view;
            holder.icon = view.findViewById(R.id.bookmark_item_icon);
            holder.content = view.findViewById(R.id.content);
            holder.title = view.findViewById(R.id.bookmark_item_title);
            holder.complete = view.findViewById(R.id.bookmark_item_complete);
            holder.placeView = view.findViewById(R.id.place_view);

            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the manager refuses edits, taps do nothing.
                    if (!quickLinkManager.canEdit()) {
                        return;
                    }
                    BookmarkItem item = holder.item;
                    // A row tapped before any bind has no item yet.
                    if (item == null) {
                        return;
                    }
                    // A URL already among the quick links is removed. Any other URL is added with
                    // validate set to false.
                    int index = quickLinkManager.indexOfUrl(item.url);
                    if (index == -1) {
                        // The check mark changes only when the manager reports success, so a
                        // refused add leaves the row unmarked.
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
         * The row id is the long in column 0, the same column buildValue stores as item.id.
         */
        @Override
        protected long getStableId(Cursor cursor) {
            return cursor.getLong(0);
        }

        @Override
        public View newItemView(Context context, ViewGroup parent) {
            BrowserSettings settings = BrowserSettings.getInstance();
            int layoutId = settings.isNightMode() ? R.layout.bookmark_history_item_dark :
                    R.layout.bookmark_history_item;
            return inflater.inflate(layoutId, parent, false);
        }

        @Override
        public void bindItem(View view, int position, BookmarkItem item) {
            // A missing tag means the view was just inflated, so its colours already come from the
            // day or night layout picked in newItemView. A reused view may have been inflated
            // before the mode changed, so its colours are set again to match the current mode.
            BookmarkViewHolder holder = ((BookmarkViewHolder)view.getTag());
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
            holder.icon.setRoundBg(ResourceUtils.getColor(R.color.snap_item_background));
            // The icon is cleared first so a reused row does not keep the previous item's bitmap.
            // Without a favicon, a default icon is picked from the URL.
            holder.icon.setImageBitmap(null);
            Bitmap bitmap = item.favicon;
            if (bitmap == null) {
                holder.icon.setDefaultIconByUrl(item.url);
            } else {
                holder.icon.setImageBitmap(bitmap);
            }

            // The check mark is worked out again on every bind, so refreshList after the quick
            // links change brings visible rows up to date.
            int index = quickLinkManager.indexOfUrl(item.url);
            if (index != -1) {
                holder.complete.setVisibility(View.VISIBLE);
            } else {
                holder.complete.setVisibility(View.GONE);
            }
            // Only the last row shows placeView. With getCount() equal to 20, that is position 19.
            if (position == getCount() - 1) {
                holder.placeView.setVisibility(View.VISIBLE);
            } else {
                holder.placeView.setVisibility(View.GONE);
            }
        }

        @Override
        public BookmarkItem createEmptyValue() {
            return new BookmarkItem();
        }

        /**
         * Rows whose column 9 holds 4 show the other_bookmarks string. All other rows show the
         * text in column 2.
         */
        String getDisplayTitle(Cursor cursor) {
            int type = cursor.getInt(9);
            if (type == 4) {
                return context.getString(R.string.other_bookmarks);
            } else {
                return cursor.getString(2);
            }
        }

        @Override
        public BookmarkItem buildValue(Cursor c, BookmarkItem target) {
            BookmarkItem item = target;
            if (item == null) {
                item = new BookmarkItem();
            }
            item.favicon = null;
            Bitmap bitmap = decodeBlob(c, 5, null);
            item.favicon = bitmap;
            item.hasFavicon = bitmap != null;
            bitmap = decodeBlob(c, 3, null);
            item.touchIcon = bitmap;
            item.isFolder = c.getInt(6) != 0;
            item.url = c.getString(1);
            item.title = getDisplayTitle(c);
            // An empty or null display title falls back to a title derived from the URL in column
            // 1.
            if (TextUtils.isEmpty(item.title)) {
                item.title = UrlUtils.titleFromUrl(item.url);
            }
            item.id = c.getString(0);
            item.visits = c.getLong(10);
            return item;
        }
    }

    /**
     * Child views of one row plus the item last bound to it. It is stored as the row view's tag.
     */
    static class BookmarkViewHolder {
        BookmarkItem item;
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
     * Returns 0 before onCreateView has made the adapter. As a side effect, a count above 0 makes
     * the list visible.
     */
    public int getBookmarkCount() {
        if (adapter == null) {
            return 0;
        }
        if (adapter.getCount() != 0) {
            listView.setVisibility(View.VISIBLE);
        }
        return adapter.getCount();
    }

    /**
     * Rebinds the visible rows without reloading the cursor, which calls indexOfUrl again for each
     * row.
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
        // The empty view shows only when the new cursor gives the adapter no rows.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the kept rootView skips a second inflate and a second initLoader call when the
        // view is asked for again.
        if (rootView != null) {
            return rootView;
        }
        BrowserSettings settings = BrowserSettings.getInstance();
        int layoutId = settings.isNightMode() ? R.layout.add_from_bookmark_dark :
                R.layout.add_from_bookmark;
        rootView = inflater.inflate(layoutId, container, false);
        emptyView = rootView.findViewById(android.R.id.empty);
        listView = rootView.findViewById(R.id.bookmark_list);
        adapter = new BookmarkAdapter(getActivity());
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BookmarksLoader(getActivity(), "", "");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor so the adapter stops reading it once the loader lets it go.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }
}
