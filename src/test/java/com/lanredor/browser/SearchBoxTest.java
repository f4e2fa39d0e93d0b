/*
 * Robolectric tests of the search page, reached the way a user reaches it: a click on the
 * browser's toolbar title starts SearchBoxActivity for a result, and the intent it started is
 * built into a real SearchBoxActivity. Entering text, tapping stored words or history rows, and
 * pressing hint buttons makes the page set a result intent whose url extra carries the choice. A
 * test can feed that intent back through receiveResult to see the browser load it. Stored words
 * are InputUrlEntity rows in DatabaseManager and history is written through HistoryHelper. The
 * process-text path instead forwards a web search that a new BrowserActivity turns into a search
 * URL.
 */
package com.lanredor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.bean.InputUrlEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchBoxTest {

    /**
     * Built lazily by open() and then reused, so receiveResult reaches the same activity that
     * started the search page.
     */
    private BrowserActivity browser;
    /**
     * The intent from the browser's most recent start; tests reopen the page from it or deliver
     * results against it.
     */
    private Intent searchIntent;

    /** The search page as the toolbar's address opens it. */
    private SearchBoxActivity open() {
        if (browser == null) {
            browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            // Idling lets work the browser posted during setup finish before the toolbar is
            // clicked.
            ShadowLooper.idleMainLooper();
        }
        browser.findViewById(R.id.toolbar_title).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so every open() needs a
        // fresh click.
        searchIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
        return open(searchIntent);
    }

    /**
     * Builds the page from any intent, including ones the browser never started.
     */
    private static SearchBoxActivity open(Intent intent) {
        SearchBoxActivity page = Robolectric.buildActivity(SearchBoxActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Types the text and presses Enter; the result the page returns, if any. */
    private static Intent enter(SearchBoxActivity page, String text) {
        EditText edit = page.findViewById(R.id.search_box_edit);
        edit.setText(text);
        // Both the down and the up of Enter are sent, so the editor sees a complete key press.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Stays null until the page sets a result, which is how the blank-input case is detected.
        return shadowOf(page).getResultIntent();
    }

    private static RecyclerView words(SearchBoxActivity page) {
        RecyclerView list = page.findViewById(R.id.search_input_suggestion);
        // Measuring and a 1000 by 1000 layout make the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition returns holders instead of null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void typedAddressOpensInTheTabAndIsKept() {
        SearchBoxActivity page = open();
        // Three spaces produce no result, and the page stays open.
        assertNull(enter(page, "   "));
        assertFalse(page.isFinishing());

        Intent result = enter(page, "example.org/b");
        assertTrue(page.isFinishing());
        assertEquals("http://example.org/b", result.getStringExtra("url"));
        assertTrue(result.getBooleanExtra("isInputUrl", false));
        assertEquals("example.org/b", result.getStringExtra("inputUrl"));
        // Handing the result back as the browser's activity result makes the current page load
        // that url.
        shadowOf(browser).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertEquals("http://example.org/b", shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
        // One stored InputUrlEntity row shows the typed address was kept.
        assertEquals(1, DatabaseManager.getInstance().query(InputUrlEntity.class, null, null).size());

        // Text that is not an address comes back unchanged in url, as a search term.
        assertEquals("red fox", enter(open(), "red fox").getStringExtra("url"));
        // Adding incognito to the same intent makes isInputUrl false; the default of true in this
        // call means the extra must be present and false for the assertion to pass.
        assertFalse(enter(open(searchIntent.putExtra("incognito", true)), "red fox").getBooleanExtra("isInputUrl", true));
    }

    @Test
    public void storedWordsSearchAndDelete() {
        DatabaseManager.getInstance().insert(new InputUrlEntity("http://a.org", "a.org"));
        DatabaseManager.getInstance().insert(new InputUrlEntity("https://www.google.com/search?q=b", "b"));
        SearchBoxActivity page = open();
        RecyclerView words = words(page);
        // Two stored rows give two items, and a.org at position 1 shows that the row inserted
        // later is listed first.
        assertEquals(2, words.getAdapter().getItemCount());
        words.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://a.org", shadowOf(page).getResultIntent().getStringExtra("url"));

        page = open();
        words = words(page);
        // Deleting position 0, the b row, removes it both from the list and from the database.
        words.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(1, words.getAdapter().getItemCount());
        assertEquals(1, DatabaseManager.getInstance().query(InputUrlEntity.class, null, null).size());

        // A fresh row gives the delete-all action something to clear.
        DatabaseManager.getInstance().insert(new InputUrlEntity("http://c.org", "c.org"));
        page = open();
        // the action bar's delete-all icon
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(1);
        bar.getChildAt(2).performClick();
        assertEquals(0, words(page).getAdapter().getItemCount());
        assertTrue(DatabaseManager.getInstance().query(InputUrlEntity.class, null, null).isEmpty());
    }

    @Test
    public void historyRowsFilterAndOpen() {
        // Two visited pages, of which only example.org matches the text typed below.
        HistoryHelper.updateVisitedHistory(RuntimeEnvironment.getApplication().getContentResolver(),
                "https://example.org/", "Example", null);
        HistoryHelper.updateVisitedHistory(RuntimeEnvironment.getApplication().getContentResolver(),
                "https://other.net/", "Other", null);
        SearchBoxActivity page = open();
        EditText edit = page.findViewById(R.id.search_box_edit);
        edit.setText("e");
        // setText followed by append reaches "exam" through two separate text changes.
        edit.append("xam");
        // Advancing the clock 50 ms runs any work the page posted with a delay before the list is
        // read.
        shadowOf(page.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView history = page.findViewById(R.id.search_url_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getCount());

        // getView builds a row outside of layout so that its buttons can be clicked directly.
        View row = history.getAdapter().getView(0, null, history);
        row.findViewById(R.id.select_url).performClick();
        // select_url copies the row's url into the edit box.
        assertEquals("https://example.org/", edit.getText().toString());
        // A click on the row itself returns that url as the result.
        history.performItemClick(row, 0, 0);
        assertEquals("https://example.org/", shadowOf(page).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void hintsInsertAndThePageRowCopiesAndEdits() {
        // The browser is built by hand so that a page is loaded before the search page opens,
        // which gives the page row a current url.
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.getController().loadUrl("https://example.org/a");
        browser.findViewById(R.id.toolbar_title).performClick();
        searchIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
        SearchBoxActivity page = open(searchIntent);
        EditText edit = page.findViewById(R.id.search_box_edit);

        // suggestion_edit puts the current page's url into the box.
        page.findViewById(R.id.suggestion_edit).performClick();
        assertEquals("https://example.org/a", edit.getText().toString());
        edit.setSelection(19);
        page.findViewById(R.id.hint2).performClick();
        assertEquals("https://example.org.org/a", edit.getText().toString());
        page.findViewById(R.id.search_box_clear).performClick();
        page.findViewById(R.id.hint1).performClick();
        assertEquals("www.", edit.getText().toString());

        // Copy places the current url on the clipboard and closes the page.
        page.findViewById(R.id.suggestion_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void selectedTextFromAnotherAppIsSearchedInTheBrowser() {
        // ACTION_PROCESS_TEXT with plain text is what another app's selection menu sends; setClass
        // aims it straight at the search page.
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "red fox")
                .setClass(RuntimeEnvironment.getApplication(), SearchBoxActivity.class);
        SearchBoxActivity page = open(process);
        // The page forwards the text as an ACTION_WEB_SEARCH carrying SearchManager.QUERY and then
        // finishes.
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("red fox", search.getStringExtra(SearchManager.QUERY));
        assertTrue(page.isFinishing());
        BrowserActivity opened = Robolectric.buildActivity(BrowserActivity.class, search).setup().get();
        // The space in the query is encoded as %20 in the loaded search URL.
        assertEquals("https://www.google.com/search?q=red%20fox",
                shadowOf(opened.getController().getCurrentWebView()).getLastLoadedUrl());

        // blank text opens nothing
        Intent blank = shadowOf(open(process.putExtra(Intent.EXTRA_PROCESS_TEXT, "   "))).getNextStartedActivity();
        // Blank text still starts the browser, but it loads nothing and stays on the home page.
        BrowserActivity none = Robolectric.buildActivity(BrowserActivity.class, blank).setup().get();
        assertNull(shadowOf(none.getController().getCurrentWebView()).getLastLoadedUrl());
        assertTrue(none.getController().getCurrentTab().isHomepage());
    }
}
