package com.lanredor.browser;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lanredor.browser.provider.BrowserContract;

/**
 * Bookmarks or history (extra initial_view, a UI.ComboViews name); a tap returns the page's URL
 * in the result's "url" extra.
 */
public class BookmarkHistoryActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean history = UI.ComboViews.History.name().equals(getIntent().getStringExtra("initial_view"));
        Cursor cursor = getContentResolver().query(history ? BrowserContract.History.CONTENT_URI
                : BrowserContract.Bookmarks.CONTENT_URI, null, history ? "date > 0" : null, null,
                history ? "date DESC" : BrowserContract.Bookmarks.POSITION);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{BrowserContract.History.TITLE, BrowserContract.History.URL},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Cursor c = (Cursor) list.getItemAtPosition(position);
        setResult(RESULT_OK, new Intent().putExtra("url",
                c.getString(c.getColumnIndexOrThrow(BrowserContract.History.URL))));
        finish();
    }
}
