/*
 * Web browsing settings page. Three rows open other pages: the search engine row opens a radio
 * picker whose choice returns through onSettingChanged, and the other two open sub-pages. The
 * search engine row shows the current engine's label, set on create and again after each choice.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

/**
 * Web browsing: the search engine, page switches, eye protection and the extras page.
 */
public class WebBrowsingPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, SettingChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.web_browsing_preferences);
        findPreference("search_engine").setOnPreferenceClickListener(this);
        findPreference("eye_protect_settings").setOnPreferenceClickListener(this);
        findPreference("advanced").setOnPreferenceClickListener(this);
        showSearchEngine();
    }

    /**
     * The engine is read from BrowserSettings each time, so the label follows the stored choice.
     */
    private void showSearchEngine() {
        ((BrowserPreference) findPreference("search_engine"))
                .setValueText(BrowserSettings.getInstance().getSearchEngine().getLabel());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the three rows given this listener reach here; any other key falls through and does
        // nothing.
        switch (preference.getKey()) {
            case "search_engine":
                startRadioFragment("search_engine");
                break;
            case "eye_protect_settings":
                startFragment(new EyeProtectSettingsFragment());
                break;
            case "advanced":
                startFragment(new AdvancedPreferencesFragment());
                break;
        }
        return false;
    }

    @Override
    public void onSettingChanged(String key, Object value) {
        // The picker's value is stored as the engine name, and the label is then read again.
        BrowserSettings.getInstance().setSearchEngineName((String) value);
        showSearchEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.pref_web_browsing));
    }
}
