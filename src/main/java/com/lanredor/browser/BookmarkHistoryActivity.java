/*
 * Switches three tab labels between the BrowserBookmarksPage fragment and one shared ListView.
 * Depending on the tab, the list holds a history cursor adapter or a list of saved-page names.
 * Every pick ends in returnUrl, which sets RESULT_OK and finishes; a bookmark arrives through
 * onEntrySelected and a row through onItemClick. The bookmark fragment reports to this activity as
 * its CursorActionListener.
 */
package com.lanredor.browser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanredor.browser.provider.BrowserContract;
import com.lanredor.browser.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks, history and saved pages. It opens on the page that menu_id (saved_pages) or
 * initial_view (a UI.ComboViews name) names; with menu_id add_bookmark it also opens the bookmark
 * form for the "url" extra (title and favicon in combo_args). A tap returns the page's URL in the
 * result's "url" extra.
 */
public class BookmarkHistoryActivity extends FragmentActivity implements CursorActionListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int[] TABS = {R.id.tab_bookmarks, R.id.tab_history, R.id.tab_saved_pages};

    private BrowserBookmarksPage bookmarksPage;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_history);
        ThemeUtils.applyTheme(this);
        // The fragment comes from the layout and is made editable, with this activity as the
        // listener for its picks.
        bookmarksPage = (BrowserBookmarksPage) getSupportFragmentManager().findFragmentById(R.id.bookmarks);
        bookmarksPage.setEditable(true);
        bookmarksPage.setListener(this);
        list = findViewById(R.id.history_list);
        list.setOnItemClickListener(this);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        Intent intent = getIntent();
        int menuId = intent.getIntExtra("menu_id", 0);
        boolean history = UI.ComboViews.History.name().equals(intent.getStringExtra("initial_view"));
        // menu_id saved_pages wins over initial_view, and without either the bookmarks show. For
        // example, menu_id add_bookmark with a url opens the bookmarks tab and then the form.
        showPage(menuId == R.id.saved_pages ? R.id.tab_saved_pages : history ? R.id.tab_history : R.id.tab_bookmarks);
        String url = intent.getStringExtra("url");
        if (menuId == R.id.add_bookmark && url != null) {
            editBookmarkOf(url, intent.getBundleExtra("combo_args"));
        }
    }

    /** The form of the page's bookmark, or of a new one with the page's title and icon. */
    private void editBookmarkOf(String url, Bundle args) {
        // Looks for a bookmark with exactly this URL and takes the first match's id and title.
        try (Cursor c = getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"_id", BrowserContract.Bookmarks.TITLE}, BrowserContract.Bookmarks.URL + " = ?",
                new String[]{url}, null)) {
            if (c != null && c.moveToFirst()) {
                // An existing bookmark opens its form with its stored title and no favicon.
                bookmarksPage.showEditDialog(c.getString(0), c.getString(1), url, null);
                return;
            }
        }
        // With no match, a new form is filled from combo_args, or left without a title and icon
        // when there are none.
        bookmarksPage.showEditDialog(null, args != null ? args.getString("title") : null, url,
                args != null ? (Bitmap) args.getParcelable("favicon") : null);
    }

    private void showPage(int tab) {
        for (int t : TABS) {
            ((TextView) findViewById(t)).setTextColor(ContextCompat.getColor(this,
                    t == tab ? R.color.blue_color : R.color.dark_gray));
        }
        bookmarksPage.getView().setVisibility(tab == R.id.tab_bookmarks ? View.VISIBLE : View.GONE);
        list.setVisibility(tab == R.id.tab_bookmarks ? View.GONE : View.VISIBLE);
        if (tab == R.id.tab_history) {
            // History rows with a date above zero are listed newest first, and the cursor goes to
            // the adapter.
            Cursor cursor = getContentResolver().query(BrowserContract.History.CONTENT_URI, null,
                    "date > 0", null, "date DESC");
            list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                    new String[]{BrowserContract.History.TITLE, BrowserContract.History.URL},
                    new int[]{android.R.id.text1, android.R.id.text2}, 0));
        } else if (tab == R.id.tab_saved_pages) {
            // The saved-page list is rebuilt from the folder every time the tab is shown.
            List<String> pages = new ArrayList<>();
            addSavedPages(BookmarkTab.getSavedPagesDir(this), "", pages);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pages));
        }
    }

    /** A saved page's name is its encoded address; a long one goes on in the folders below. */
    private static void addSavedPages(File dir, String name, List<String> pages) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // Folder names are prefixed to whatever lies under them, so the 200-character
                // pieces rejoin into the full encoded URL before it is decoded and .mht is
                // dropped.
                addSavedPages(file, name + file.getName(), pages);
            } else {
                pages.add(Uri.decode((name + file.getName()).replaceFirst("\\.mht$", "")));
            }
        }
    }

    @Override
    public void onClick(View v) {
        showPage(v.getId());
    }

    /** A history row opens its page; a saved page opens its archive. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The cursor adapter gives a Cursor moved to the row, and the saved-page adapter gives the
        // decoded URL string.
        if (item instanceof Cursor) {
            Cursor c = (Cursor) item;
            returnUrl(c.getString(c.getColumnIndexOrThrow(BrowserContract.History.URL)));
        } else {
            // getSavedPage encodes the URL again into the same path, which is returned as a file
            // URI.
            returnUrl(Uri.fromFile(BookmarkTab.getSavedPage(this, (String) item)).toString());
        }
    }

    private void returnUrl(String url) {
        setResult(RESULT_OK, new Intent().putExtra("url", url));
        finish();
    }

    @Override
    public boolean onEntrySelected(BookmarkItem item) {
        // Folders return false and leave the activity open; only a bookmark returns its URL.
        if (item.isFolder) {
            return false;
        }
        returnUrl(item.url);
        return true;
    }

    @Override
    public boolean onStringsSelected(String... strings) {
        return false;
    }

    @Override
    public boolean onCursorResult(Cursor result, boolean hasMore) {
        return true;
    }
}
