/*
 * Loads the privacy and security settings from XML. Two rows open sub-pages instead of holding
 * values, and the title is set on every resume, so it comes back when a sub-page is left.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.lanredor.browser.R;

/**
 * Privacy and security: cookies, saved passwords and forms, location, warnings, script blocking
 * and clearing browsing data.
 */
public class PrivacySecurityPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.privacy_security_preferences);
        // Both keys must exist in the XML, as findPreference returns null for a missing key.
        findPreference("script_block").setOnPreferenceClickListener(this);
        findPreference("clear_data").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any key other than clear_data opens the script-block page; only these two rows have this
        // listener.
        startFragment("clear_data".equals(preference.getKey())
                ? new ClearDataPreferencesFragment() : new ScriptBlockSettingsFragment());
        // Returning false leaves the click unconsumed, so the framework's default click handling
        // still runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.pref_privacy_security));
    }
}
