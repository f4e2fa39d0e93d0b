/*
 * A fragment that loads the provider's bookmarks through BookmarksLoader into a cursor-backed list
 * and shows an empty view when there are none. Each row is turned into a BookmarkItem by column
 * position. A tap passes that item to the listener. When the page is editable, a long press stores
 * the item and opens a popup whose buttons come back to onClick to edit, add to the home-page
 * grid, send a launcher shortcut broadcast or delete. Edits and inserts go through a title and
 * address dialog that writes to the provider.
 */
package com.lanredor.browser;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.ShortcutUtil;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.BookmarkPopup;
import com.lanredor.browser.view.RoundImageView;

/**
 * The bookmarks of the browser's provider as a list. A tap hands the bookmark to the listener;
 * when the page is editable, a long press opens BookmarkPopup (edit, add to the home page, add to
 * the launcher, delete).
 */
public class BrowserBookmarksPage extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * The weight given to a home-page link that has a favicon; links without one get 0.
     */
    private static final int ICON_WEIGHT = 2;

    /**
     * May stay null; every use is guarded.
     */
    private CursorActionListener listener;
    /**
     * False by default, so long presses are ignored until setEditable(true).
     */
    private boolean editable;
    private CursorAdapter adapter;
    private View emptyView;
    /**
     * Snapshot of the long-pressed row, read by onClick after the popup closes.
     */
    private BookmarkItem selected;
    private BookmarkPopup popup;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(CursorActionListener listener) {
        this.listener = listener;
    }

    /** The result a launcher asks for: the bookmark's page opens in the browser, with its icon. */
    public static Intent createShortcutIntent(Context context, BookmarkItem item) {
        Intent intent = ShortcutUtil.createShortcutIntent(item.title, item.url);
        // A touch icon wins over a favicon; with neither, the browser logo resource is used.
        Bitmap icon = item.touchIcon != null ? item.touchIcon : item.favicon;
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_browser_logo));
        }
        return intent;
    }

    /** The row under the cursor, read by column position. */
    static BookmarkItem toItem(Cursor c) {
        BookmarkItem item = new BookmarkItem();
        // The indices assume the provider's full column order: 0 id, 1 url, 2 title, 3 touch icon,
        // 5 favicon, 6 folder flag, 10 visits.
        item.id = c.getString(0);
        item.url = c.getString(1);
        item.title = c.getString(2);
        item.touchIcon = BitmapUtils.decodeIntoBitmap(c.getBlob(3), null);
        item.favicon = BitmapUtils.decodeIntoBitmap(c.getBlob(5), null);
        // Follows the decode result, so a stored blob that fails to decode counts as no favicon.
        item.hasFavicon = item.favicon != null;
        // Any nonzero value, such as 1, marks a folder.
        item.isFolder = c.getInt(6) != 0;
        item.visits = c.getLong(10);
        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once when the view is built; the row layouts chosen later reuse this value, not the
        // current mode.
        final boolean night = BrowserSettings.getInstance().isNightMode();
        View root = inflater.inflate(night ? R.layout.add_from_bookmark_dark : R.layout.add_from_bookmark,
                container, false);
        emptyView = root.findViewById(android.R.id.empty);
        ListView list = root.findViewById(R.id.bookmark_list);
        // Starts with no cursor and shows nothing until onLoadFinished supplies one.
        adapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(night ? R.layout.bookmark_history_item_dark
                        : R.layout.bookmark_history_item, parent, false);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                BookmarkItem item = toItem(cursor);
                ((TextView) view.findViewById(R.id.bookmark_item_title))
                        .setText(TextUtils.isEmpty(item.title) ? item.url : item.title);
                RoundImageView icon = view.findViewById(R.id.bookmark_item_icon);
                if (item.favicon != null) {
                    icon.setIconBitmap(item.url, item.favicon);
                } else {
                    icon.setDefaultIconByUrl(item.url);
                }
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // Loader id 0; initLoader reconnects to an existing loader instead of creating a new one.
        getLoaderManager().initLoader(0, null, this);
        return root;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new BookmarksLoader(getActivity(), "", "");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, since the loader owns and closes it.
        adapter.swapCursor(data);
        // The empty view shows when the cursor has zero rows.
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onCursorResult(data, false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // getItem returns the adapter's cursor moved to the tapped row, so it is converted at
            // once.
            listener.onEntrySelected(toItem((Cursor) adapter.getItem(position)));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editable) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
        selected = toItem((Cursor) adapter.getItem(position));
        popup = new BookmarkPopup(getActivity());
        popup.bindClickListeners(this);
        popup.showAnchored(view);
        return true;
    }

    /** The popup's actions on the long-pressed bookmark. */
    @Override
    public void onClick(View v) {
        // The popup closes first, whichever button was pressed.
        popup.dismiss();
        Context context = getActivity();
        int id = v.getId();
        if (id == R.id.popwindow_update) {
            // The bookmark's id is passed, so saving updates it; the favicon argument is only used
            // when adding.
            showEditDialog(selected.id, selected.title, selected.url, null);
        } else if (id == R.id.popwindow_add_homepage) {
            addQuickLink(context, selected);
        } else if (id == R.id.popwindow_add_desktop) {
            context.sendBroadcast(createShortcutIntent(context, selected));
        } else if (id == R.id.popwindow_delete) {
            // The stored id string is parsed as the row id for the provider URI.
            context.getContentResolver().delete(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI,
                    Long.parseLong(selected.id)), null, null);
        }
    }

    /** The bookmark becomes a link of the home page grid, unless it is there or the grid is full. */
    private static void addQuickLink(Context context, BookmarkItem item) {
        DatabaseManager database = DatabaseManager.getInstance();
        // A link with the exact same URL string counts as already present.
        if (!database.query(QuickLinkEntity.class, "url = ?", new String[]{item.url}).isEmpty()) {
            ToastUtils.showShort(context, R.string.right_recommend_add_link_repeat);
        } else if (database.query(QuickLinkEntity.class, null, null).size()
                >= context.getResources().getInteger(R.integer.recommend_item_max_count)) {
            ToastUtils.showShort(context, R.string.add_up_to_15);
        } else {
            QuickLinkEntity link = new QuickLinkEntity();
            // An empty title falls back to a name derived from the URL.
            link.setDisplayName(TextUtils.isEmpty(item.title) ? UrlUtils.titleFromUrl(item.url) : item.title);
            link.setUrl(item.url);
            link.setImageIcon(BitmapUtils.toPngBytes(item.favicon));
            link.setWeight(item.favicon != null ? ICON_WEIGHT : 0);
            database.insert(link);
        }
    }

    /**
     * The title and address form of a bookmark. Saving rewrites the bookmark with this id, or adds
     * one (with the favicon, if given) when the id is null.
     */
    public void showEditDialog(final String id, String title, String url, final Bitmap favicon) {
        final Context context = getActivity();
        final Dialog dialog = new Dialog(context);
        View form = View.inflate(context, BrowserSettings.getInstance().isNightMode()
                ? R.layout.edit_navigation_dark : R.layout.edit_navigation, null);
        final EditText titleEdit = form.findViewById(R.id.title);
        final EditText urlEdit = form.findViewById(R.id.address);
        titleEdit.setText(title);
        urlEdit.setText(url);
        form.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        form.findViewById(R.id.ok).setOnClickListener(v -> {
            // The typed text is normalized; null means it is not usable as an address.
            String address = UrlUtils.resolveUrl(context, urlEdit.getText().toString());
            if (address == null) {
                ToastUtils.showShort(context, R.string.right_recommend_add_link_url_format);
                // Returning before dismiss keeps the dialog open so the address can be corrected.
                return;
            }
            ContentValues values = new ContentValues();
            // The title is trimmed and the address is stored as resolved.
            values.put(BrowserContract.Bookmarks.TITLE, titleEdit.getText().toString().trim());
            values.put(BrowserContract.Bookmarks.URL, address);
            // Only a new bookmark gets a creation time and favicon; an update rewrites just title
            // and URL and keeps the other columns.
            if (id == null) {
                values.put(BrowserContract.Bookmarks.DATE_CREATED, System.currentTimeMillis());
                values.put(BrowserContract.Bookmarks.FAVICON, BitmapUtils.toPngBytes(favicon));
                context.getContentResolver().insert(BrowserContract.Bookmarks.CONTENT_URI, values);
            } else {
                context.getContentResolver().update(ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI,
                        Long.parseLong(id)), values, null, null);
            }
            dialog.dismiss();
        });
        dialog.setContentView(form);
        dialog.show();
    }
}
