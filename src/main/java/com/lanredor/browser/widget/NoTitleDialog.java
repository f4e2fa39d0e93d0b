/*
 * Adds a day or night message layout as the custom view during onCreate and fills its text view
 * from contentMessage, which both setMessage overrides write to.
 */
package com.lanredor.browser.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;

/**
 * Shows the message in its own content view, kept in contentMessage, so the base message view stays
 * empty and hidden. The base title row still shows if a title or icon is set.
 */
public class NoTitleDialog extends BuilderDialog {

    private String contentMessage;

    public NoTitleDialog(Context context, String message) {
        this(context, BrowserSettings.getInstance().isNightMode() ? R.style.BrowserDialogDark : R.style.BrowserDialog);
        this.contentMessage = message;
    }

    public NoTitleDialog(Context context, int theme) {
        super(context, theme);
    }

    public NoTitleDialog(Context context) {
        this(context,"");
    }

    /**
     * Runs after the base setupViews inside onCreate, so the content is attached at once. A
     * message set after creation is not shown.
     */
    private void setupViews() {
        int layout = BrowserSettings.getInstance().isNightMode() ? R.layout.notitle_dialog_dark : R.layout.notitle_dialog;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(layout, null);
        setCustomView(content);
        TextView messageView = (TextView) content.findViewById(R.id.content_text);
        // An empty message, as passed by the one-argument constructor, leaves the layout's own
        // text.
        if (!TextUtils.isEmpty(contentMessage)) {
            messageView.setText(contentMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public BuilderDialog setMessage(int resId) {
        this.contentMessage = getContext().getText(resId).toString();
        return this;
    }

    @Override
        public BuilderDialog setMessage(String message){
        this.contentMessage = message;
        return this;
    }
}
