/*
 * Suggests visited pages as the user types. filter runs a history query and swaps the resulting
 * cursor in. newView builds a row once, with the theme's text colour and the click listener.
 * bindView then fills the address and tags the row's button with a fresh UrlInfo each time the row
 * is reused.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanredor.browser.R;
import com.lanredor.browser.bean.UrlInfo;
import com.lanredor.browser.provider.BrowserContract;

/**
 * The visited pages whose address or title holds the typed text, most visited first. A row shows
 * the address; its select_url button (tag: the row's UrlInfo) goes to the click listener.
 */
public class HistoryAdapter extends CursorAdapter {

    private final View.OnClickListener listener;
    private final boolean darkMode;

    public static class ViewHolder {
        public TextView textView;
    }

    public HistoryAdapter(Context context, Cursor cursor, View.OnClickListener listener, boolean darkMode) {
        // Flags 0 register no content observer, so the list changes only when filter swaps in a
        // new cursor.
        super(context, cursor, 0);
        this.listener = listener;
        this.darkMode = darkMode;
    }

    public void filter(String text) {
        // Example: "  news " becomes "%news%". An empty text gives "%%", which matches every
        // non-null address or title.
        String like = "%" + text.trim() + "%";
        // Column 0 is the _id that CursorAdapter requires; column 1 is the address that bindView
        // reads. changeCursor closes the previous cursor.
        changeCursor(mContext.getContentResolver().query(BrowserContract.History.CONTENT_URI,
                new String[]{"_id", BrowserContract.History.URL},
                BrowserContract.History.URL + " LIKE ? OR " + BrowserContract.History.TITLE + " LIKE ?",
                new String[]{like, like}, BrowserContract.History.VISITS + " DESC, "
                        + BrowserContract.History.DATE_LAST_VISITED + " DESC"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.search_history_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.textView = row.findViewById(R.id.url);
        holder.textView.setTextColor(ContextCompat.getColor(context,
                darkMode ? R.color.menu_text_color_dark : R.color.menu_text_color));
        row.setTag(holder);
        // The listener is set once per new row; only the button's tag changes as rows are
        // recycled.
        row.findViewById(R.id.select_url).setOnClickListener(listener);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Index 1 depends on the projection order in filter.
        String url = cursor.getString(1);
        ((ViewHolder) view.getTag()).textView.setText(url);
        view.findViewById(R.id.select_url).setTag(new UrlInfo(url));
    }
}
