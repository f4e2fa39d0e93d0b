/*
 * Fills each advanced row from BrowserSettings after loading the XML. Tapping download path,
 * encoding or user agent opens a picker fragment, which gets the preference key in its arguments
 * and this fragment as its listener. The picker's answer updates the row, and for encoding and
 * user agent it also writes the setting. The notification switch applies its new value directly in
 * onPreferenceChange.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;

/**
 * Download path, text encoding, user agent and notification toggle. The picker and radio fragments
 * report choices back through onSettingChanged.
 */
public class AdvancedPreferencesFragment extends BasePreferenceFragment implements 
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, SettingChangeListener {

	private BrowserSettings settings;
	/**
	 * Display names for user agents, indexed by the integer that BrowserSettings stores; filled in
	 * initPreferences and used again by onSettingChanged.
	 */
	private String[] userAgentValues;
	private void initPreferences() {
		settings = BrowserSettings.getInstance();
        Preference customDownloadPathPreference = findPreference("custom_download_path");
        ((BrowserPreference) customDownloadPathPreference).setDividerVisibility(View.GONE);
        customDownloadPathPreference.setOnPreferenceClickListener(this);
        setSummaryValue(customDownloadPathPreference, settings.getCustomDownloadPath());
        Preference defaultTextEncodingPreference = findPreference("default_text_encoding");
        String encoding = settings.getDefaultTextEncoding();
        ((BrowserPreference)defaultTextEncodingPreference).setValueText(encoding);
        defaultTextEncodingPreference.setOnPreferenceClickListener(this);
        Preference userAgentPreference = findPreference("user_agent");
        // Not persisted by the preference framework; the choice is stored through
        // settings.setUserAgent instead.
        userAgentPreference.setPersistent(false);
        userAgentValues = getResources().getStringArray(R.array.pref_user_agent_choices);
        // The stored index must lie inside the choices array, or this throws.
        String userAgent = userAgentValues[settings.getUserAgent()];
        ((BrowserPreference) userAgentPreference).setValueText(userAgent);
        userAgentPreference.setOnPreferenceClickListener(this);
        Preference notificationToolPreference = findPreference("notification_tool_show");
        ((BrowserSwitchPreference)notificationToolPreference).setChecked(settings.isNotificationToolShow());
        notificationToolPreference.setOnPreferenceChangeListener(this);
    }
	
    public void setSummaryValue(Preference preference, String value) {
        preference.setSummary(value);
    }
    
    @Override
    public void onSettingChanged(String key, Object newValue) {
        // Every picker must report a String; any other type fails this cast.
        String value = (String)newValue;
        switch (key) {
            case "custom_download_path":
                // An empty value leaves both the row and the setting unchanged.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    Preference pref = findPreference(key);
                    setSummaryValue(pref, value);
                }
                break;

            case "user_agent":
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    ((BrowserPreference)findPreference(key)).setValueText(userAgentValues[Integer.parseInt(value)]);
                    settings.setUserAgent(value);
                }
                break;

            case "default_text_encoding":
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    BrowserPreference pref = (BrowserPreference)findPreference(key);
                    pref.setValueText(value);
                    BrowserSettings.getInstance().setDefaultTextEncoding(value);
                }
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.advanced_preferences);
        initPreferences();
	}
	
    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (preference.getKey()) {
		case "notification_tool_show":
			final Boolean notificationToolShow = (Boolean) newValue;
			Analytics.logEventWithLabel("advanced_events", "notificationsearch", notificationToolShow ? "on" : "off");
			// Applies the switch at once by showing or hiding the search notification.
			if (notificationToolShow) {
				settings.showSearchNotification();
			} else {
				settings.hideSearchNotification();
			}
			break;
        
        case "default_text_encoding":
            preference.setSummary((String) newValue);
            break;
            
        case "user_agent":
            BrowserListPreference listPreference = (BrowserListPreference)preference;
            CharSequence[] entries = listPreference.getEntries();
            String value = (String)newValue;
        		// The value is a string index into the list entries, parsed as for
        		// onSettingChanged.
        		preference.setSummary(entries[Integer.parseInt(value)]);
        		break;
        }
        
		// Always returns true, so the preference accepts and keeps the new value.
		return true;
	}
	
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each picker receives the preference key under "key" so it can tell which setting it
        // edits; this fragment is registered as its listener.
        switch (preference.getKey()) {
            case "custom_download_path":
            		BrowserFilePickerFragment pathPicker = new BrowserFilePickerFragment();
                Bundle pathArgs = new Bundle();
                pathArgs.putCharSequence("key", preference.getKey());
                pathPicker.setArguments(pathArgs);
                pathPicker.setPickerListener(this);
                startFragment(pathPicker);
                Analytics.logEvent("advanced_events", "customdownloadpath");
                break;
            case "default_text_encoding":
                //text encoding
                RadioFragment encodingPicker = new RadioFragment();
                Bundle encodingArgs = new Bundle();
                encodingArgs.putCharSequence("key", preference.getKey());
                encodingPicker.setArguments(encodingArgs);
                encodingPicker.setListener(this);
                startFragment(encodingPicker);
                Analytics.logEvent("advanced_events", "textcoding");
                break;
            case "user_agent":
            	    //user agent
                RadioFragment userAgentPicker = new RadioFragment();
                Bundle userAgentArgs = new Bundle();
                userAgentArgs.putCharSequence("key", preference.getKey());
                userAgentPicker.setArguments(userAgentArgs);
                userAgentPicker.setListener(this);
                startFragment(userAgentPicker);
                Analytics.logEvent("advanced_events", "useragent");
                break;
        }
        // Returns false so the preference's own click handling still runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored whenever this screen returns to the
        // foreground.
        setTitle(getText(R.string.pref_extras_title).toString());
    }
}
