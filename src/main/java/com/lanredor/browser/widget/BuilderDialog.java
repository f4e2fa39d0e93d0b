/*
 * Builds a themed dialog with an optional title row with icon, a message, a custom content view
 * and up to three buttons, set through chained setters that only store values in fields. Nothing
 * is inflated until onCreate calls setupViews. That method picks the day or night layout, sizes
 * the root with applySize, and shows or hides each part depending on whether its field is empty.
 * Title, message, icon and button text must therefore be set before the dialog is first shown;
 * setting them later only changes the fields. Each button click goes through onClick to a handler
 * that dismisses first and then calls the matching listener.
 */
package com.lanredor.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.util.DisplayUtils;

import java.util.Map;

public class BuilderDialog extends Dialog implements View.OnClickListener {

    private Button negativeButton;
    private Button neutralButton;
    private Button positiveButton;
    private LinearLayout contentLayout;
    private View customView;
    private String title;
    private String message;
    private int iconResId;
    private String negativeText;
    private String neutralText;
    private String positiveText;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private OnClickListener positiveListener;
    private View rootView;
    /**
     * Requested size in pixels. Zero or less means applySize derives the width and the height
     * wraps its content.
     */
    private int height = 0;
    private int width = 0;

    /**
     * Used by MultiSelectDialog when its input field is shown; the map is keyed by item position.
     */
    public interface MultiSelectInputListener {
        void onInputConfirmed(String input, Map<Integer, String> selectedIndex);
    }

    public interface TextInputListener {
        void onTextConfirmed(String text);
    }

    public BuilderDialog(Context context) {
        this(context, "");
    }

    public BuilderDialog(Context context, String message) {
        // The theme follows the night-mode setting at construction time. The message is only
        // stored, as with every setter.
        this(context, BrowserSettings.getInstance().isNightMode() ? R.style.BrowserDialogDark : R.style.BrowserDialog);
        setMessage(message);
    }

    public BuilderDialog(Context context, int theme) {
        super(context, theme);

    }

    /**
     * Reads the screen size on each call but stores the derived width in the field, so later
     * calls, including refreshSize, reuse the first value. Example: a 1080 by 2340 screen gives
     * the shorter side 1080, times 9 then divided by 10, so the width is 972.
     */
    private void applySize() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        int width = DisplayUtils.getScreenWidth(getContext());
        final int height = DisplayUtils.getScreenHeight(getContext());
        // Without an explicit width, use 90% of the shorter screen side
        if (this.width <= 0) {
            this.width = (((height > width) ? width : height) * 9) / 10;
        }
        params.width = this.width;
        // Zero or negative height becomes WRAP_CONTENT.
        params.height = this.height <= 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : this.height;
        rootView.setLayoutParams(params);
    }

    /**
     * Resolves the title from a string resource and delegates to createEditDialog.
     */
    public static BuilderDialog createEditDialogWithResId(Context context, @StringRes int titleResId, String hint, String txt, final TextInputListener listener) {
        return createEditDialog(context, context.getString(titleResId), hint, txt, listener);
    }


    /**
     * Returns a dialog that has not been shown, whose custom view is a single text field. When OK
     * is pressed the dialog is dismissed first, then a non-null listener receives the field's
     * text. An empty txt or hint leaves the layout's default.
     */
    public static BuilderDialog createEditDialog(Context context, String title, String hint, String txt, final TextInputListener listener) {
        final BuilderDialog builder = new BuilderDialog(context);
        View v = View.inflate(context, BrowserSettings.getInstance().isNightMode() ? R.layout.dialog_edit_dark :
                R.layout.dialog_edit, null);
        final EditText editText = (EditText) v.findViewById(R.id.input);
        final View inputLine = v.findViewById(R.id.input_line);
        // Tapping the field switches its underline to the save color.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLine.setBackgroundResource(R.color.add_book_mark_save);
            }
        });
        if (!TextUtils.isEmpty(txt)) {
            editText.setText(txt);
        }
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
        // The starting text is set above, before this watcher is attached, so only user edits fire
        // it; by then onCreate has run and getPositiveButton is not null. OK is disabled while the
        // field is empty, but it starts enabled even when txt is empty.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                builder.getPositiveButton().setEnabled(!TextUtils.isEmpty(editText.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The dialog has not been created yet, so the view is only stored here and is added to the
        // content area in setupViews.
        builder.setCustomView(v);
        builder.setDialogTitle(title).setNegativeText(context.getText(R.string.cancel).toString()).
                setPositiveText(context.getText(R.string.ok).toString())
                .setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        if (listener != null) {
                            listener.onTextConfirmed(text);
                        }
                    }
                });
        return builder;
    }

    private void setupViews() {
        // This method is private, so subclasses cannot override it and it always runs inside
        // super.onCreate. The subclasses' own setupViews rely on contentLayout existing
        // afterwards.
        int layout = BrowserSettings.getInstance().isNightMode() ? R.layout.browser_dialog_dark : R.layout.browser_dialog;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(layout, null);
        setContentView(rootView);
        // Must follow setContentView: rootView was inflated without a parent, so it has no layout
        // params for applySize to edit until it is attached.
        applySize();
        RelativeLayout dialogTitle = (RelativeLayout) rootView.findViewById(R.id.dialog_title);
        ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        negativeButton = (Button) rootView.findViewById(R.id.negative);
        neutralButton = (Button) rootView.findViewById(R.id.neutral);
        positiveButton = (Button) rootView.findViewById(R.id.positive);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_dialog);
        TextView messageView = (TextView) rootView.findViewById(R.id.content_text);
        LinearLayout negativePositive = (LinearLayout) rootView.findViewById(R.id.negative_positive);
        // All three buttons share this dialog as their click listener, and onClick routes by view
        // id.
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        // The title row shows if either an icon or a title is set. With iconResId 0,
        // setImageResource(0) leaves the icon empty.
        if (iconResId == 0 && TextUtils.isEmpty(title)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        // Adds a view that was passed to setCustomView before creation; after creation,
        // setCustomView adds views directly.
        if (customView != null) {
            contentLayout.addView(customView);
        }
        // The button bar is hidden only when all three texts are empty. Otherwise each button
        // shows exactly when its own text is non-empty, so setting only a listener never reveals a
        // button.
        if (TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText) &&
                TextUtils.isEmpty(neutralText)) {
            negativePositive.setVisibility(View.GONE);
        } else {
            negativePositive.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setText(neutralText);
                neutralButton.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public BuilderDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    /**
     * Resolves the resource right away through the context. Like every text setter, it takes
     * effect only if called before the dialog is created.
     */
    public BuilderDialog setNeutralText(int resId) {
        this.neutralText = getContext().getText(resId).toString();
        return this;
    }

    public BuilderDialog setNeutralText(String text) {
        this.neutralText = text;
        return this;
    }

    public BuilderDialog setNeutralListener(DialogInterface.OnClickListener listener) {
        neutralListener = listener;
        return this;
    }

    public BuilderDialog setPositiveText(int resId) {
        this.positiveText = getContext().getText(resId).toString();
        return this;
    }

    public BuilderDialog setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public BuilderDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public BuilderDialog setDialogTitle(int resId) {
        this.title = getContext().getText(resId).toString();
        return this;
    }

    public BuilderDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public BuilderDialog setHeight(int height) {
        this.height = height;
        return this;
    }

    public BuilderDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public View getCustomView() {
        if (customView != null) {
            return customView;
        }
        return null;
    }

    /**
     * The button getters return null until onCreate has run setupViews.
     */
    public Button getNegativeButton() {
        return negativeButton;
    }

    public Button getNeutralButton() {
        return neutralButton;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    /**
     * Only valid after creation, since it edits rootView. The width stays at what the first
     * applySize computed unless setWidth has changed it.
     */
    public void refreshSize() {
        applySize();
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids other than the three buttons are ignored.
        switch (v.getId()) {
            case R.id.negative:
                onNegativeClicked();
                break;
            case R.id.neutral:
                onNeutralClicked();
                break;
            case R.id.positive:
                onPositiveClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * Calls Dialog.dismiss directly, so an override of dismiss in a subclass is bypassed. The
     * listener then gets this dialog and the button's view id as which, not the DialogInterface
     * BUTTON constants.
     */
    public void onNegativeClicked() {
        super.dismiss();
        if (negativeListener != null) {
            negativeListener.onClick(this, R.id.negative);
        }
    }

    public void onNeutralClicked() {
        super.dismiss();
        if (neutralListener != null) {
            neutralListener.onClick(this, R.id.neutral);
        }
    }

    public void onPositiveClicked() {
        super.dismiss();
        if (positiveListener != null) {
            positiveListener.onClick(this, R.id.positive);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Null is ignored. Before creation the view is only stored. After creation it is appended to
     * the content area at once, so two calls add both views while the field keeps only the last.
     */
    public BuilderDialog setCustomView(View v) {
        if (v != null) {
            customView = v;
            if (contentLayout != null) {
                contentLayout.addView(customView);
            }
        }
        return this;
    }

    public BuilderDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    /**
     * Resolves a theme attribute to the resource it references. If the attribute is not found,
     * resourceId stays 0 and no icon is shown.
     */
    public BuilderDialog setIconFromAttr(int attrResId) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attrResId, typedValue,
                true);
        this.iconResId = typedValue.resourceId;
        return this;
    }

    public BuilderDialog setMessage(int resId) {
        this.message = getContext().getText(resId).toString();
        return this;
    }

    public BuilderDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public BuilderDialog setNegativeText(int resId) {
        this.negativeText = getContext().getText(resId).toString();
        return this;
    }

    public BuilderDialog setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }
}
