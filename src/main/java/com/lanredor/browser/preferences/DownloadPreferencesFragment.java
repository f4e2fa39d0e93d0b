/*
 * Shows download settings from a light or dark XML screen: a custom download path that opens a
 * file picker, a dialog switch and an ADM switch. The picker is given this fragment as its
 * SettingChangeListener. onSettingChanged writes a non-empty path for custom_download_path into
 * that entry's summary. On each resume the ADM switch is added or removed depending on whether
 * PackageUtils finds an ADM package, and the dividers are set to match.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.util.PackageUtils;

public class DownloadPreferencesFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, SettingChangeListener {
    
    private BrowserSwitchPreference admPreference;
    private BrowserSwitchPreference dialogShowPreference;
    
    @Override
    public void onSettingChanged(String key, Object value) {
        switch (key) {
            case "custom_download_path":
                String path = (String) value;
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(key)) {
                    return;
                }
                setPathSummary(findPreference(key), path);
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(BrowserSettings.getInstance().isNightMode() ?
                R.xml.download_preferences_dark : R.xml.download_preferences);
        
        Preference preference = findPreference("custom_download_path");
        preference.setOnPreferenceClickListener(this);
        // The path entry is hidden when BrowserSettings says downloads should not be shown, but it
        // still gets its listener and summary.
        if (!BrowserSettings.getInstance().shouldShowDownload()) {
            getPreferenceScreen().removePreference(preference);
        }
        setPathSummary(preference, BrowserSettings.
                getInstance().getCustomDownloadPath());
    
        dialogShowPreference = (BrowserSwitchPreference) findPreference("download_dialog_show");
        // The ADM switch is kept in a field so that onResume can add it back after an earlier
        // removal.
        admPreference = (BrowserSwitchPreference) findPreference("download_adm");
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "custom_download_path":
                BrowserFilePickerFragment fragment = new BrowserFilePickerFragment();
                Bundle args = new Bundle();
                args.putCharSequence("key", preference.getKey());
                fragment.setArguments(args);
                fragment.setPickerListener(this);
                startFragment(fragment);
                Analytics.logEvent("download_events", "customdownloadpath");
                break;
        }
        // Returns false, reporting the click as unhandled even after the picker has started.
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getText(R.string.pref_download).toString());
    
        // When ADM is present, the dialog switch keeps a divider because the ADM switch follows
        // it. When ADM is absent, the dialog switch is last and its divider is hidden. New
        // visibilities take effect on the next bind.
        if (PackageUtils.getAdmPackage(getActivity()) != null) {
            getPreferenceScreen().addPreference(admPreference);
            dialogShowPreference.setDividerVisibility(View.VISIBLE);
            admPreference.setDividerVisibility(View.INVISIBLE);
        } else {
            getPreferenceScreen().removePreference(admPreference);
            dialogShowPreference.setDividerVisibility(View.INVISIBLE);
        }
    }
    
    public void setPathSummary(Preference preference, String value) {
        preference.setSummary(value);
    }
}
