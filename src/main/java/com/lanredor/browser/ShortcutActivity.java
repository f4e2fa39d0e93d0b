/*
 * Lets the user pick a bookmark to turn into a shortcut. It hosts BrowserBookmarksPage in
 * read-only mode and listens for selections. A non-folder entry becomes the result, via the intent
 * built by BrowserBookmarksPage.createShortcutIntent, and the activity finishes. For folders it
 * returns false and stays open. The cancel button and the custom action bar's left button close it
 * without setting a result.
 */
package com.lanredor.browser;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ThemeUtils;

public class ShortcutActivity extends FragmentActivity implements CursorActionListener, View.OnClickListener {
    private BrowserBookmarksPage bookmarksFragment;

    @Override
    public boolean onCursorResult(Cursor cursor, boolean hasMore) {
        return true;
    }

    @Override
    public boolean onEntrySelected(BookmarkItem entry) {
        // Folders are not accepted as shortcuts, so the method returns false and does not finish.
        if (entry.isFolder)
            return false;
        setResult(RESULT_OK, BrowserBookmarksPage.createShortcutIntent(this, entry));
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.shortcut_bookmark_title);
        setContentView(R.layout.pick_bookmark);
        // If the fragment cannot be found or cast, the exception is printed and no listener is
        // set, so no bookmark can be picked.
        try {
            bookmarksFragment = (BrowserBookmarksPage) getSupportFragmentManager().findFragmentById(R.id.bookmarks);
            bookmarksFragment.setEditable(false);
            bookmarksFragment
                    .setListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cancel button is optional in this layout, so it is wired only when present.
        final View cancel = findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        DisplayUtils.setupWindow(this);
        ThemeUtils.applyTheme(this);
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.setStatusBarVisible(getWindow(), BrowserSettings.getInstance().isShowStatusBar());
    }

    public void initActionBar() {
        // Replaces the action bar with a custom view whose left button closes the activity through
        // onClick.
        final ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setCustomView(R.layout.layout_custom_actionbar);
            View leftButton = bar.getCustomView().findViewById(R.id.actionbar_left);
            leftButton.setOnClickListener(this);
        }
    }

    @Override
    public boolean onStringsSelected(String... items) {
        return false;
    }
}
