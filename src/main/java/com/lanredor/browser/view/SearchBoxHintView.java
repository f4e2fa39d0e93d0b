/*
 * A search panel that switches between two child containers. One is a row of hint labels filled
 * from two string-array resources; the other is a suggestion block showing a title and url with
 * share, copy and edit buttons. Child views are looked up in onFinishInflate, so the show methods
 * need the layout inflated first. One onClick handler routes every registered click to the
 * listener according to the clicked view's type.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.browser.R;

public class SearchBoxHintView extends LinearLayout implements View.OnClickListener {
	private String[] hintsBefore;
	private String[] hintsAfter;

	private TextView hintView1;
	private TextView hintView2;
	private TextView hintView3;
	private TextView hintView4;
	private TextView hintView5;
	private LinearLayout hintContainer;
	private LinearLayout suggestionContainer;

	private OnSearchHintClickListener listener;

	public SearchBoxHintView(Context context) {
		this(context, null);
	}

	/**
	 * The before array needs at least four entries and the after array at least five, to match the
	 * indexes the show methods read.
	 */
	private void loadHintStrings() {
		Resources resources = getContext().getResources();
		hintsBefore = resources.getStringArray(R.array.search_box_hint_before);
		hintsAfter = resources.getStringArray(R.array.search_box_hint_after);
	}

	public SearchBoxHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadHintStrings();
	}

	public void setOnSearchHintClickListener(OnSearchHintClickListener l) {
		listener = l;
	}

	/**
	 * Fills all five labels and makes the fifth visible again, because showBeforeHints hides it.
	 */
	public void showAfterHints() {
		showHintContainer();
		hintView1.setText(hintsAfter[0]);
		hintView2.setText(hintsAfter[1]);
		hintView3.setText(hintsAfter[2]);
		hintView4.setText(hintsAfter[3]);
		hintView5.setVisibility(View.VISIBLE);
		hintView5.setText(hintsAfter[4]);
	}

	/**
	 * Uses only four labels and hides the fifth with GONE so it takes no space in the row. Its
	 * previous text stays in place.
	 */
	public void showBeforeHints() {
		showHintContainer();
		hintView1.setText(hintsBefore[0]);
		hintView2.setText(hintsBefore[1]);
		hintView3.setText(hintsBefore[2]);
		hintView4.setText(hintsBefore[3]);
		hintView5.setVisibility(View.GONE);
	}
	
	public void showHintContainer() {
		suggestionContainer.setVisibility(View.GONE);
		hintContainer.setVisibility(View.VISIBLE);
	}
	/**
	 * Looks up the title and url views on every call rather than caching them in onFinishInflate.
	 */
	public void  showSuggestion(String title, String url) {
		hintContainer.setVisibility(View.GONE);
		suggestionContainer.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title)).setText(title);
		((TextView)findViewById(R.id.url)).setText(url);
	}

	public interface OnSearchHintClickListener {
		void onHintClick(String hint);
		void onSuggestionClick(View suggestion);
	}

	@Override
	public void onClick(View v) {
		// With no listener, clicks are ignored. A TextView sends its current text, so the listener
		// receives exactly the hint shown. A LinearLayout sends the view itself. Because the
		// TextView check runs first, a TextView is never reported as a suggestion.
		if (listener != null) {
			if (v instanceof TextView) {
				listener.onHintClick(((TextView) v).getText().toString());
			} else if (v instanceof LinearLayout) {
				listener.onSuggestionClick(v);
			}
		}

	}

	@Override
	protected void onFinishInflate() {
		// Runs once the XML children exist. Every id looked up below must be present in the
		// layout, or the cast or the listener call throws.
		super.onFinishInflate();
		hintView1 = (TextView) findViewById(R.id.hint1);
		hintView2 = (TextView) findViewById(R.id.hint2);
		hintView3 = (TextView) findViewById(R.id.hint3);
		hintView4 = (TextView) findViewById(R.id.hint4);
		hintView5 = (TextView) findViewById(R.id.hint5);

		hintView1.setOnClickListener(this);
		hintView2.setOnClickListener(this);
		hintView3.setOnClickListener(this);
		hintView4.setOnClickListener(this);
		hintView5.setOnClickListener(this);
		
		findViewById(R.id.suggestion_share).setOnClickListener(this);
		findViewById(R.id.suggestion_copy).setOnClickListener(this);
		findViewById(R.id.suggestion_edit).setOnClickListener(this);
		
		hintContainer = (LinearLayout)findViewById(R.id.search_hint_container);
		suggestionContainer = (LinearLayout)findViewById(R.id.search_suggestion_container);
	}
}
