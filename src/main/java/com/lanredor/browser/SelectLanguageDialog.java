/*
 * Shows the stored translation language and lets the user expand a list to choose another one. A
 * pick is saved to BrowserSettings at once and the list collapses. The Translate button passes the
 * current name and code to the registered OnTranslateListener and then closes the dialog.
 * setContext must be called before the view is created, because initViews builds the adapter and
 * layout manager with that context. The layout is chosen by the night-mode setting.
 */
package com.lanredor.browser;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.home.LanguageListAdapter;

/**
 * quick translation
 */
public class SelectLanguageDialog extends DialogFragment implements View.OnClickListener,
        LanguageListAdapter.LanguageSelectListener {
    private View dialogView;
    private String languageName, languageCode;
    private RecyclerView languageList;
    private LanguageListAdapter languageAdapter;
    private TextView systemDefaultLabel;
    private ImageView arrowIcon;
    private RelativeLayout languageRow;
    private TextView translateButton, cancelButton;
    private Context context;
    private OnTranslateListener translateListener;
    /**
     * Whether the language list is open. Tapping the language row or the label flips it.
     */
    private boolean expanded = false;

    public interface OnTranslateListener {
        void onTranslate(String language, String languageCode);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * loadCurrentLanguage runs last because it writes into the label found above.
     */
    private void initViews() {
        systemDefaultLabel = dialogView.findViewById(R.id.system_default_language);
        languageRow = dialogView.findViewById(R.id.select_language);
        languageList = dialogView.findViewById(R.id.language_list);
        languageAdapter = new LanguageListAdapter(this.context);
        arrowIcon = dialogView.findViewById(R.id.arrow);
        languageList.setLayoutManager(new LinearLayoutManager(this.context));
        translateButton = dialogView.findViewById(R.id.translate);
        cancelButton = dialogView.findViewById(R.id.cancel);
        languageList.setAdapter(languageAdapter);
        loadCurrentLanguage();
    }

    /**
     * display panel of language setting
     */
    private void setExpanded(boolean isExpand) {
        // The open state hides the label and both buttons and shows the list. The closed state
        // reverses this, and the arrow icon points the matching way.
        this.expanded = isExpand;
        systemDefaultLabel.setVisibility(isExpand ? View.GONE
                : View.VISIBLE);
        translateButton.setVisibility(isExpand ? View.GONE
                : View.VISIBLE);
        cancelButton.setVisibility(isExpand ? View.GONE : View.VISIBLE);
        languageList.setVisibility(isExpand ? View.VISIBLE
                : View.GONE);
        arrowIcon.setImageResource(isExpand ? R.drawable.ic_browser_dialog_arrow_up : R.drawable.ic_browser_dialog_arrow_down);
    }

    private void bindListeners() {
        languageAdapter.setOnLanguageSelectListener(this);
        systemDefaultLabel.setOnClickListener(this);
        languageRow.setOnClickListener(this);
        translateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        translateButton.setText(getResources().getString(R.string.webview_translation)
                .toUpperCase());
        cancelButton.setText(getResources().getString(R.string.cancel).toUpperCase());
    }

    /**
     * read the set language config
     */
    private void loadCurrentLanguage() {
        // The stored default language and default country form the name and code pair later passed
        // to the translate listener.
        languageName = BrowserSettings.getInstance().getDefaultLanguage();
        systemDefaultLabel.setText(languageName);
        languageCode = BrowserSettings.getInstance().getDefaultCountry();
    }

    public void setTranslateListener(OnTranslateListener listener) {
        this.translateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The language row and the label share one toggle case.
        switch (v.getId()) {
            case R.id.select_language:
            case R.id.system_default_language:
                setExpanded(!expanded);
                break;
            case R.id.cancel:
                dismiss();
                break;
            // Calls the listener without a null check, so setTranslateListener must have been
            // called. The case then falls through to dismiss.
            case R.id.translate:
                translateListener.onTranslate(languageName, languageCode);
            default:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(
                BrowserSettings.getInstance().isNightMode() ? R.layout.select_language_layout_dark
                        : R.layout.select_language_layout, container);
        initViews();
        bindListeners();
        // Sets the minimum width to the screen width so the dialog spans the full width.
        dialogView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        return dialogView;
    }

    @Override
    public void onLanguageSelected(String language, String country) {
        // Collapses the list, shows the chosen name and saves both values. A later Translate uses
        // this pair.
        setExpanded(false);
        systemDefaultLabel.setText(language);
        this.languageName = language;
        this.languageCode = country;
        BrowserSettings.getInstance().setDefaultLanguage(languageName);
        BrowserSettings.getInstance().setDefaultCountry(languageCode);
    }
}
