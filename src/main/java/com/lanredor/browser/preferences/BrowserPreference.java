/*
 * Uses its own row layout, which adds a value text and a divider; the setters store the state and
 * the row picks it up on its next bind.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanredor.browser.R;

/**
 * A settings row: title, summary, the current value on the right and a divider below.
 */
public class BrowserPreference extends Preference {

    private int dividerVisibility = View.VISIBLE;
    private String valueText;

    public BrowserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.browser_preference);
    }

    public void setDividerVisibility(int visibility) {
        dividerVisibility = visibility;
        // notifyChanged makes the list rebind this row, so onBindView applies the new state.
        notifyChanged();
    }

    public void setValueText(String value) {
        valueText = value;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        // Title and summary are bound first; valueText stays null until set, which leaves the
        // value view empty.
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.value)).setText(valueText);
        view.findViewById(R.id.divider).setVisibility(dividerVisibility);
    }
}
