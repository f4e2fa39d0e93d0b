/*
 * Shows a full-screen input box. It takes a typed or picked query, turns it into a URL when the
 * text looks like one, and returns it to the caller as an activity result before finishing. As the
 * user types, onTextChanged switches between the saved-input suggestion list (blank box) and the
 * history list (non-blank box), and afterTextChanged debounces the history filter through a
 * Handler. A global layout listener measures the keyboard height from the visible window frame and
 * scrolls the root up by that amount. That same height decides whether a drag on a list hides the
 * keyboard or closes the page. When launched with ACTION_PROCESS_TEXT, the selected text is sent
 * to BrowserActivity as a web search instead.
 */
package com.lanredor.browser;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.home.HistoryAdapter;
import com.lanredor.browser.home.SearchSuggestionAdapter;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.bean.InputUrlEntity;
import com.lanredor.browser.bean.InputWordBean;
import com.lanredor.browser.bean.UrlInfo;
import com.lanredor.browser.database.DatabaseTables;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.KeyboardUtils;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.SearchBoxHintView;
import com.lanredor.browser.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Input box page
 */
public class SearchBoxActivity extends FragmentActivity implements View.OnClickListener, TextWatcher,
        SearchSuggestionAdapter.SearchSuggestionListener, SearchBoxHintView.OnSearchHintClickListener {
    /**
     * Each edit cancels the pending filter run and schedules a new one after this many
     * milliseconds, so edits closer together than 10 ms produce a single filter call.
     */
    private static final int SUGGESTION_DELAY_MS = 10;

    /**
     * Keys of the launching intent's extras, read once in onCreate before any view is set up.
     */
    public static final String DARK_MODE_EXTRA = "dark_mode";
    public static final String TITLE_EXTRA = "title";
    public static final String CONTENT_EXTRA = "content";
    public static final String INCOGNITO_EXTRA = "incognito";

    private boolean isDarkMode;
    private String titleText, contentText;
    private boolean isIncognito;
    private EditText editText;
    private View searchRoot;
    private View rootContent;
    private SearchBoxHintView hintView;
    private ListView historyList;
    private ImageView cancelButton;
    private ImageView clearButton;
    /**
     * image of searching
     */
    private ImageView searchButton;
    private ImageView incognitoIcon;
    private HistoryAdapter historyAdapter;
    private SearchSuggestionAdapter suggestionAdapter;
    private ActionBarView actionPanel;
    private RecyclerView suggestionList;
    private RelativeLayout searchBoxContainer;
    private FrameLayout candidateContainer;
    private Handler handler;
    /**
     * Stays -1 until the first layout pass measures it, so the first real measurement is applied.
     * Until then the drag handler treats -1 like an open keyboard, because it only checks for 0.
     */
    private int keyboardHeight = -1;
    /**
     * Set to true in initViews. The first onTextChanged then keeps whichever list would have
     * appeared hidden, and clears the flag, so only later edits show a list.
     */
    private boolean firstTextChange = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Guards against running before onCreate has found the content view.
            if (rootContent == null) {
                return;
            }
            Rect visibleFrame = new Rect();
            rootContent.getWindowVisibleDisplayFrame(visibleFrame);
            // The keyboard height is the part of the content view below the visible frame. For
            // example, a bottom of 2000 with a visible bottom of 1200 gives 800, and a closed
            // keyboard gives 0.
            int newHeight = rootContent.getBottom() - visibleFrame.bottom;
            // Layout passes happen often, so the hint and scroll updates only run when the
            // measured height actually changes.
            if (keyboardHeight == newHeight)
                return;
            keyboardHeight = newHeight;
            if (hintView != null) {
                // The hint strip is shown only while the keyboard is up, meaning the height is
                // non-zero.
                hintView.setVisibility(keyboardHeight == 0 ? View.GONE : View.VISIBLE);
            }
            // Lifts the whole page by the keyboard height so the box stays above the keyboard. A
            // height of 0 scrolls it back to the top.
            searchRoot.scrollTo(0, keyboardHeight);
        }
    };

    /**
     * Posted from afterTextChanged. It filters the history adapter with the box's full current
     * text, including spaces.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // monitor what the user enters in the input field to make
            // keyword search
            String text = editText.getText().toString();
            historyAdapter.filter(text);
        }

    };

    /**
     * Wipes every saved input, hides the delete action, then reloads the suggestion list from the
     * now-empty table.
     */
    private void deleteAllInputUrls() {
        DatabaseManager.getInstance().deleteAll(InputUrlEntity.class);
        actionPanel.hide();
        refreshSuggestions();
    }

    /**
     * Only deletes the row. onDeleteClick reloads the list afterwards.
     */
    private void deleteInputUrl(int pos) {
        DatabaseManager.getInstance().delete(InputUrlEntity.class, pos);
    }

    /**
     * Copies the content extra, not the box's text, to the clipboard and then closes the page.
     */
    private void copyLink() {
        ClipboardUtils.copyText(this.getApplicationContext(), contentText);
        ToastUtils.showShort(this.getApplicationContext(), R.string.copylink_success);
        this.finish();
    }

    /**
     * Sends the query to BrowserActivity as an explicit ACTION_WEB_SEARCH in a new task. The page
     * finishes only if the launch succeeds; if no activity is found, it stays open.
     */
    private void startWebSearch(String query) {
        Analytics.logEventWithLabel("Search_events", "content", query);
        Intent i = new Intent(Intent.ACTION_WEB_SEARCH);
        i.setComponent(new ComponentName(this, BrowserActivity.class));
        i.putExtra(SearchManager.EXTRA_NEW_SEARCH, true);
        i.putExtra(SearchManager.QUERY, query);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
            finish();
        } catch (ActivityNotFoundException ex) {
            // Ignore
        }
    }

    /**
     * URL-like text is replaced by its resolved form, or kept as typed if resolving gives null.
     * Other text is returned as is. The isInputUrl flag is false in incognito mode.
     */
    private void search(String query) {
        Analytics.logEventWithLabel("Search_events", "content", query);
        if (UrlUtils.isUrlLike(query)) {
            String url = UrlUtils.resolveUrl(SearchBoxActivity.this, query);
            if (url != null)
                query = url;
        }
        returnResult(query, !isIncognito);
    }

    /**
     * Shares the title and content on two lines through a chooser. The page closes whether or not
     * a chooser could be started.
     */
    private void shareLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share the URL
        intent.putExtra(Intent.EXTRA_TEXT, titleText + "\n" + contentText);
        try {
            startActivity(Intent.createChooser(intent,
                    getApplicationContext().getString(R.string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException ex) {
            // if no app handles it, do nothing
        }
        this.finish();
    }

    /**
     * Returns three extras. "url" is the final value, "inputUrl" is the raw box text, and the two
     * differ after URL resolution or after a history row is picked.
     */
    private void returnResult(String url, boolean isInputUrl) {
        Intent data = new Intent();
        data.putExtra("url", url);
        data.putExtra("isInputUrl", isInputUrl);
        data.putExtra("inputUrl", editText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * load input url in history list
     */
    private List loadInputWords() {
        // Reads the INPUT_WORD table by column position: 0 is the index, 1 the content, 2 the
        // input word. Rows with an empty input word are skipped.
        InputWordBean inputWord = null;
        List wordLists = new ArrayList<InputWordBean>();
        Cursor cursor = DatabaseManager.getInstance().query(
                DatabaseTables.INPUT_WORD, null);
        try {
            // An empty or null cursor yields an empty list. An exception part-way through is
            // swallowed and returns the rows read so far, and the cursor is still closed in
            // finally.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    inputWord = new InputWordBean();
                    inputWord.setIndex(cursor.getInt(0));
                    inputWord.setContent(cursor.getString(1));
                    inputWord.setInputWord(cursor.getString(2));
                    if (!TextUtils.isEmpty(inputWord.getInputWord())) {
                        // newest values end up on top of the list after the reverse below
                        wordLists.add(inputWord);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // After the reversal, the last row from the cursor is at index 0.
        Collections.reverse(wordLists);
        return wordLists;
    }

    /**
     * Reflects whatever items the last refreshSuggestions call set on the adapter.
     */
    private boolean hasInputWords() {
        return suggestionAdapter.getItemCount() > 0;
    }

    /**
     * Depends on searchRoot and on the dark mode, title, content and incognito values that
     * onCreate has already read.
     */
    private void initViews() {
        searchRoot.setOnClickListener(this);
        editText = findViewById(R.id.search_box_edit);
        historyList = findViewById(R.id.search_url_history);
        clearButton = findViewById(R.id.search_box_clear);
        incognitoIcon = findViewById(R.id.incognito_icon);
        hintView = findViewById(R.id.search_hint_view);
        suggestionList = findViewById(R.id.search_input_suggestion);
        candidateContainer = findViewById(R.id.search_candidate_container);
        suggestionList.setLayoutManager(new LinearLayoutManager(this));
        ((LinearLayoutManager) suggestionList.getLayoutManager()).setStackFromEnd(true);
        suggestionAdapter = new SearchSuggestionAdapter(this, isDarkMode);
        suggestionAdapter.setListener(this);
        suggestionList.setAdapter(suggestionAdapter);
        searchBoxContainer = findViewById(R.id.search_box_container);
        searchBoxContainer.setOnClickListener(this);
        searchButton = findViewById(R.id.search);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);
        historyAdapter = new HistoryAdapter(this, null, this, isDarkMode);
        historyList.setAdapter(historyAdapter);
        initListeners();
        // A drag on either list hides the keyboard, or closes the page if the keyboard is already
        // down.
        setHideKeyboardOnTouch(historyList);
        setHideKeyboardOnTouch(suggestionList);
        handler = new Handler();
        editText.requestFocus();
        // Set after requestFocus so that only a real edit consumes the flag.
        firstTextChange = true;
        hintView.setOnSearchHintClickListener(this);
        // With content, the hint view shows a suggestion row whose title falls back to the content
        // text. Without content, it shows the pre-typing hints.
        if (!TextUtils.isEmpty(contentText)) {
            if (TextUtils.isEmpty(titleText)) {
                titleText = contentText;
            }
            hintView.showSuggestion(titleText, contentText);
        } else {
            hintView.showBeforeHints();
        }
        // In incognito mode the candidate area is hidden and onResume does not load saved inputs.
        if (isIncognito) {
            candidateContainer.setVisibility(View.GONE);
            incognitoIcon.setVisibility(View.VISIBLE);
            incognitoIcon.setColorFilter(
                    ContextCompat.getColor(getApplicationContext(),
                            isDarkMode ? R.color.blue_color_dark : R.color.blue_color));
        }
    }

    /**
     * The bar's navigation closes the page. Its action icon deletes all saved inputs, and the icon
     * is picked by dark mode. refreshSuggestions and onTextChanged show or hide the bar.
     */
    private void initActionPanel() {
        actionPanel = new ActionBarView(this);
        actionPanel
                .setNavigationListener(new ActionBarView.NavigationListener() {

                    @Override
                    public void onNavigationClick(View view) {
                        finish();
                    }
                });
        actionPanel.setActionIcon(isDarkMode ? R.drawable.delete_white_24dp : R.drawable.delete_24dp);
        actionPanel.setOnActionListener(new ActionBarView.OnActionListener() {

            @Override
            public void onMenuClick(View menu) {

            }

            @Override
            public void onActionClick(View view) {
                deleteAllInputUrls();
            }
        });
    }

    private void initListeners() {
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the query from the ViewHolder that HistoryAdapter attaches to each row as
                // its tag.
                HistoryAdapter.ViewHolder viewHolder = (HistoryAdapter.ViewHolder) view.getTag();
                search(viewHolder.textView.getText().toString());
            }
        });
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back and Enter are always consumed. Back closes only when the box is empty or
                // whitespace, and Enter searches once, on key down, only with non-blank text.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            SearchBoxActivity.this.finish();
                        }
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                        String url = editText.getText().toString().trim();
                        if (event.getAction() == KeyEvent.ACTION_DOWN && !TextUtils.isEmpty(url)) {
                            search(url);
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Reloads saved inputs from the database. The delete action appears only when there are items
     * and the suggestion list is currently visible.
     */
    private void refreshSuggestions() {
        suggestionAdapter.setItems(loadInputWords());
        if (hasInputWords() && isSuggestionVisible()) {
            actionPanel.show();
        } else {
            actionPanel.hide();
        }
    }

    private boolean isSuggestionVisible() {
        return suggestionList.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false so the list still scrolls normally after the keyboard check.
     */
    private void setHideKeyboardOnTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (keyboardHeight != 0) {
                        // hide keyboard
                        KeyboardUtils.hideKeyboard(SearchBoxActivity.this);
                    } else {// close activity
                        SearchBoxActivity.this.finish();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onSuggestionSelected(String content) {
        search(content);
    }

    /**
     * Unlike onTextChanged, the hint mode here uses the untrimmed length, so a box holding only
     * spaces shows the after-typing hints.
     */
    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, SUGGESTION_DELAY_MS);
        if (hintView != null && s.toString().length() == 0) {
            hintView.showBeforeHints();
        } else if (hintView != null && s.toString().length() > 0) {
            hintView.showAfterHints();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        deleteInputUrl(position);
        refreshSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Inserts the hint at the cursor when the cursor is inside the text and appends it otherwise.
     * For example, "abc" with the cursor at 1 and hint ".com" becomes "a.combc".
     */
    @Override
    public void onHintClick(String content) {
        int start = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        if (start >= 0 && start < editable.length()) {
            editable.insert(start, content);
        } else {
            editable.append(content);
        }
        Analytics.logEvent("Search_events",
                "inputassis");
    }

    /**
     * Every close path goes through here, so the layout listener is always removed, the exit
     * animation applied and the keyboard hidden. It relies on rootContent having been set in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        overridePendingTransition(R.anim.url_search_input_enter, R.anim.url_search_input_exit);
        KeyboardUtils.hideKeyboard(SearchBoxActivity.this);
    }

    /**
     * Also receives row clicks forwarded from the suggestion adapter. This is why suggestion and
     * URL view ids are handled here too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root outside the box closes the page.
            case R.id.search_root:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.search_box_clear:
                editText.setText("");
                break;
            case R.id.search:
                String url = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    search(url);
                }
                break;
            case R.id.suggestion_copy:
                copyLink();
                break;
            // Puts the content extra into the box with the cursor at its end, which triggers the
            // text callbacks.
            case R.id.suggestion_edit:
                editText.setText(contentText);
                editText.setSelection(contentText.length());
                break;
            case R.id.select_url:
                // The UrlInfo comes from the clicked view's tag, and its URL replaces the box
                // text.
                UrlInfo urlInfo = (UrlInfo) v.getTag();
                editText.setText(urlInfo.getUrl());
                editText.setSelection(urlInfo.getUrl().length());
                break;
            case R.id.suggestion_share:
                shareLink();
                break;
            default:
                break;
        }
    }

    /**
     * The extras are read before the layout is chosen, and the action panel is built before
     * initViews because the text and resume callbacks use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getIntent().getStringExtra(TITLE_EXTRA);
        contentText = getIntent().getStringExtra(CONTENT_EXTRA);
        isIncognito = getIntent().getBooleanExtra(INCOGNITO_EXTRA, false);
        isDarkMode = getIntent().getBooleanExtra(DARK_MODE_EXTRA, false);
        setContentView(isDarkMode ? R.layout.search_box_activity_dark : R.layout.search_box_activity);
        searchRoot = findViewById(R.id.search_root);
        rootContent = getWindow().getDecorView().findViewById(android.R.id.content);
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        initActionPanel();
        initViews();
        DisplayUtils.setupWindow(this);
        ThemeUtils.applyTheme(SearchBoxActivity.this);
        DisplayUtils.setStatusBarVisible(getWindow(), BrowserSettings.getInstance().isShowStatusBar());
        // Text selected in another app arrives here and is forwarded as a web search. The page
        // closes if the launch succeeds.
        if (Intent.ACTION_PROCESS_TEXT.equals(getIntent().getAction())) {
            startWebSearch(getIntent().getStringExtra(Intent.EXTRA_PROCESS_TEXT));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.combined, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A canceled Back release falls through to the default handling instead of
                // closing.
                if (event.isCanceled()) {
                    break;
                }
                SearchBoxActivity.this.finish();
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        KeyboardUtils.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Reloads suggestions on every resume so that deletions and new entries show up, except in
     * incognito mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isIncognito) {
            refreshSuggestions();
        }
        Analytics.onActivityResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuggestionClick(View v) {
        onClick(v);
    }

    /**
     * The branch is chosen on trimmed text, so whitespace counts as empty. An empty box shows
     * saved inputs, the cancel button and, unless incognito, the delete action. Non-blank text
     * shows history, the clear button and the search button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            historyList.setVisibility(View.GONE);
            suggestionList
                    .setVisibility(firstTextChange ? View.GONE : View.VISIBLE);
            /**
             * image of deleting
             */
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            if (hasInputWords() && !isIncognito) {
                actionPanel.show();
            } else {
                actionPanel.hideAll();
            }
        } else {
            actionPanel.hide();
            historyList.setVisibility(firstTextChange ? View.GONE : View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
        firstTextChange = false;
    }
}
