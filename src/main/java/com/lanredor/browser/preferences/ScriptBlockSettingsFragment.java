/*
 * Builds the script blocking preference screen from a dark or light XML file, chosen by night
 * mode. It keeps the third-party option and the per-domain entry disabled while "block all
 * scripts" is on. onCreate applies the stored state. onPreferenceChange applies the new value as
 * it changes, returning true so the change is kept. Tapping the per-domain entry opens
 * ScriptBlockForDomainFragment.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

public class ScriptBlockSettingsFragment extends BasePreferenceFragment implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(BrowserSettings.getInstance().isNightMode() ?
                R.xml.script_block_preferences_dark : R.xml.script_block_preferences);

        // Both XML variants must declare all three keys, since the results are used without a null
        // check.
        Preference blockAllPreference = findPreference("block_all_scripts");
        blockAllPreference.setOnPreferenceClickListener(this);
        blockAllPreference.setOnPreferenceChangeListener(this);

        Preference blockAll3pPreference = findPreference("block_all_3p_scripts");
        blockAll3pPreference.setOnPreferenceClickListener(this);
        blockAll3pPreference.setOnPreferenceChangeListener(this);

        Preference blockForDomainPreference = findPreference("block_scripts_for_domain");
        ((BrowserPreference) blockForDomainPreference).setDividerVisibility(View.GONE);
        blockForDomainPreference.setOnPreferenceClickListener(this);

        // Applies the stored setting so the dependent entries match it when the screen first
        // appears.
        applyBlockAllState(BrowserSettings.getInstance().isBlockAllScripts());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		switch (key) {
			case "block_all_scripts":
				// Uses the incoming value, because the stored setting may not be updated yet when
				// this runs.
				applyBlockAllState((boolean) newValue);
				break;
		}
		
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String key = preference.getKey();
        switch (key) {
            case "block_scripts_for_domain":
                startFragment(new ScriptBlockForDomainFragment());
		}
		// Returns false for every key, including after starting the domain page.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

        // The title is set again on every resume, including on return from the domain list.
        setTitle(getText(R.string.pref_script_block).toString());
	}

    /**
     * Only the two dependent entries are toggled; the "block all" entry itself stays enabled.
     */
    void applyBlockAllState(boolean blockAll) {
        if (blockAll) {
            findPreference("block_all_3p_scripts").setEnabled(false);
            findPreference("block_scripts_for_domain").setEnabled(false);
        } else {
            findPreference("block_all_3p_scripts").setEnabled(true);
            findPreference("block_scripts_for_domain").setEnabled(true);
        }
    }
}
