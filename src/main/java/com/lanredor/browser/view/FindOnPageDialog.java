/*
 * Provides a find-in-page bar as a dialog bound to a WebView. Each edit of the search field starts
 * an asynchronous search, or clears highlights when the field is empty. The back and forward
 * buttons step through matches, and the WebView reports results back through onFindResultReceived,
 * which updates the match counter. The query field is shared between the text watcher and that
 * callback, so that an empty search shows no counter while a failed search shows 0/0.
 */
package com.lanredor.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.KeyboardUtils;
import com.lanredor.browser.analytics.Analytics;

public class FindOnPageDialog extends Dialog implements View.OnClickListener, WebView.FindListener {

    private EditText searchInput;
    private WebView webView;
    private TextView matchCount;
    private String query;
    private View contentView;


    /**
     * The layout is inflated and wired here, before onCreate. Fields such as searchInput are
     * therefore usable as soon as the object exists, even if the dialog has never been shown.
     */
    public FindOnPageDialog(Context context, int themeResId, WebView webView) {
        super(context, themeResId);
        this.webView = webView;
        boolean nightMode = BrowserSettings.getInstance().isNightMode();
        if (nightMode) {
            contentView = View.inflate(context, R.layout.find_on_page_pop_dark, null);
        } else {
            contentView = View.inflate(context, R.layout.find_on_page_pop, null);
        }
        initViews();
    }

    /**
     * Clearing the field also fires the text watcher, which ends up setting query to an empty
     * string and clearing matches again.
     */
    public void reset() {
        query = null;
        searchInput.setText("");
        webView.clearMatches();
        matchCount.setText("");
    }

    public void initViews() {
        searchInput = (EditText) contentView.findViewById(R.id.find_text);
        matchCount = (TextView) contentView.findViewById(R.id.find_number);
        // The find listener registered here is what drives onFindResultReceived.
        webView.setFindListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The old counter is blanked until the WebView reports results for the new text.
                matchCount.setText("");
                query = charSequence.toString();

                try {
                    // If the field is empty, highlights are removed instead of searching, so
                    // deleting all text clears the page.
                    if (TextUtils.isEmpty(query)) {
                        webView.clearMatches();
                    } else {
                        webView.findAllAsync(query);

                        // Each keystroke that leaves text logs an event, with the typed text as
                        // its label.
                        Analytics.logEventWithLabel("Search_events", "searchinpage", charSequence.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        contentView.findViewById(R.id.close_icon).setOnClickListener(this);
        contentView.findViewById(R.id.forward_btn).setOnClickListener(this);
        contentView.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * This replaces the target, for example after switching tabs, and registers this dialog as the
     * new view's find listener.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        webView.setFindListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                reset();
                KeyboardUtils.hideKeyboardForDialog(this);
                dismiss();
                break;

            // The keyboard is hidden before stepping, so the highlighted match is not covered.
            // false steps backwards and true steps forwards.
            case R.id.back_btn:
                KeyboardUtils.hideKeyboardForDialog(this);
                webView.findNext(false);
                break;

            case R.id.forward_btn:
                KeyboardUtils.hideKeyboardForDialog(this);
                webView.findNext(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view inflated in the constructor becomes the dialog's content.
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        if (numberOfMatches != 0) {
            // activeMatchOrdinal is zero-based, so the first of 5 matches shows as 1/5.
            matchCount.setText((activeMatchOrdinal + 1) + "/" + numberOfMatches);
        } else {
            // An empty query shows nothing, while a non-empty query with no hits shows 0/0.
            if (TextUtils.isEmpty(query)) {
                matchCount.setText("");
            } else {
                matchCount.setText("0/0");
            }
        }
    }
}
