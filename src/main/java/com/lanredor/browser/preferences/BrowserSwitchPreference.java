/*
 * A switch preference row that inflates a light or dark layout according to the night-mode
 * setting, copies its checked state onto a custom switch button and shows or hides a divider. When
 * the user flips the button, the inner listener asks the preference's change listener first. It
 * then either commits the new value through setChecked or flips the button back, so the stored
 * value and the button stay in step.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.widget.BrowserSwitchButton;

public class BrowserSwitchPreference extends SwitchPreference {
    private final CheckedChangeListener checkedListener = new CheckedChangeListener();
    
    /**
     * Holds a View visibility constant. It starts at 0, which is View.VISIBLE, and is applied only
     * when the row is next bound.
     */
    private int dividerVisibility;
    
    public BrowserSwitchPreference(Context context) {
        super(context);
    }
    
    public BrowserSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BrowserSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void setDividerVisibility(int visibility) {
        dividerVisibility = visibility;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        BrowserSwitchButton switchView = (BrowserSwitchButton)
                view.findViewById(R.id.switchbutton);
        if (switchView != null) {
            // The switch is made non-focusable so that the row, not the switch, takes focus.
            switchView.setFocusable(false);
            switchView.setChecked(isChecked());
            switchView.setOnCheckedChangeListener(checkedListener);
        }
    
        ImageView dividerView = (ImageView) view.findViewById(R.id.divider);
        if (dividerView != null) {
            dividerView.setVisibility(dividerVisibility);
        }
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        boolean isNightMode = BrowserSettings.getInstance().isNightMode();
        // The layout is chosen when the view is created, so a night-mode change shows only in rows
        // created afterwards.
        return LayoutInflater.from(getContext()).inflate(isNightMode ?
                R.layout.browser_switch_preference_dark : R.layout.browser_switch_preference, null);
    }
    
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // A false result means the change was vetoed, so the button is reverted and the stored
            // value is left as it was.
            if (!callChangeListener(checked)) {
                button.setChecked(!checked);
            } else {
                setChecked(checked);
            }
        }
    }
}
