/*
 * Toolbar settings page. Its style row shows the current style's label and opens a radio picker.
 * The picked value comes back through onSettingChanged, is stored in BrowserSettings, and the
 * label is redrawn.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

/**
 * Toolbar: its style, the status bar, keeping the toolbar shown and quick controls.
 */
public class ToolbarPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, SettingChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.toolbar_preferences);
        findPreference("toolbar_style").setOnPreferenceClickListener(this);
        showStyle();
    }

    /**
     * The stored style is an index into pref_toolbar_styles; e.g. style 1 shows the second label.
     */
    private void showStyle() {
        ((BrowserPreference) findPreference("toolbar_style")).setValueText(getResources()
                .getStringArray(R.array.pref_toolbar_styles)[BrowserSettings.getInstance().getToolbarStyle()]);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        startRadioFragment("toolbar_style");
        return false;
    }

    @Override
    public void onSettingChanged(String key, Object value) {
        // The picker returns a String, which is parsed to the int index that showStyle reads, e.g.
        // "2" becomes 2; a non-numeric value throws NumberFormatException.
        BrowserSettings.getInstance().setToolbarStyle(Integer.parseInt((String) value));
        showStyle();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.pref_tool_bar));
    }
}
