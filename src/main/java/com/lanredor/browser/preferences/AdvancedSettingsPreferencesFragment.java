/*
 * Builds the top-level advanced settings screen, choosing the night or day XML once in onCreate,
 * and turns most rows into links to sub-screens through onPreferenceClick. The default-browser row
 * is removed when the device cannot set a default. Otherwise refreshDefaultBrowserState classifies
 * the current default on create and on each resume, and openDefaultBrowserDialog uses that result
 * to pick a set screen or a clear screen. Toggles are applied in onPreferenceChange, and
 * confirming the reset hands the work to the calling activity by finishing with a result.
 */
package com.lanredor.browser.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.util.DefaultBrowserUtils;
import com.lanredor.browser.util.DisplayUtils;

public class AdvancedSettingsPreferencesFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    private BrowserDialogPreference resetPreference;
    private BrowserSettings settings;

    private void initPreferences() {
        settings = BrowserSettings.getInstance();
        Preference p = findPreference("web_browsing");
        p.setOnPreferenceClickListener(this);
        p = findPreference("tool_bar");
        p.setOnPreferenceClickListener(this);
        p = findPreference("ad_block");
        p.setOnPreferenceClickListener(this);
        
        p = findPreference("privacy_security");
        p.setOnPreferenceClickListener(this);
        
        p = findPreference("default_browser");
        // Removing the row makes findPreference return null later, which
        // refreshDefaultBrowserState checks for.
        if (!DefaultBrowserUtils.canSetDefaultBrowser(getActivity())) {
        		getPreferenceScreen().removePreference(p);
        } else {
        		p.setOnPreferenceClickListener(this);
        }
        p = findPreference("app_score");
        p.setOnPreferenceClickListener(this);

        Preference preference = findPreference("app_name");
        ((BrowserPreference)preference).setDividerVisibility(View.GONE);
        preference.setOnPreferenceClickListener(this);
        // Has both listeners: the click only logs, while the reset itself runs from the change
        // callback.
        resetPreference = (BrowserDialogPreference) findPreference("reset_default_preferences");
        resetPreference.setOnPreferenceChangeListener(this);
        resetPreference.setOnPreferenceClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BrowserSettings.getInstance().isNightMode()) {
            addPreferencesFromResource(R.xml.advanced_settings_preferences_dark);
        } else {
            addPreferencesFromResource(R.xml.advanced_settings_preferences);
        }
        initPreferences();
        // Runs after initPreferences so a removed default-browser row is already gone when it
        // checks.
        refreshDefaultBrowserState();
    }

    /**
     * Who currently handles browsing: no default chosen (the system resolver), this app, or
     * another app.
     */
    private static final int DEFAULT_SYSTEM = 0;
    private static final int DEFAULT_SELF = 1;
    private static final int DEFAULT_OTHER = 2;

    /**
     * Stays DEFAULT_SYSTEM until a lookup succeeds, and keeps its last value when a lookup throws.
     */
    private int defaultBrowserState = DEFAULT_SYSTEM;

    private void openDefaultBrowserDialog() {
        final Activity activity = getActivity();
        // If this app or another app is the default, the screen for clearing it opens with the
        // resolved activity info; with no default, the screen for setting one opens.
        switch (defaultBrowserState) {
            case DEFAULT_SELF:
            case DEFAULT_OTHER:
                final ResolveInfo info = DefaultBrowserUtils.getDefaultBrowserInfo(activity);
                startFragment(ClearDefaultBrowserFragment.newInstance(info));
                break;

            case DEFAULT_SYSTEM:
                startFragment(SetDefaultBrowserFragment.newInstance());
                break;

        }
    }

    private void refreshDefaultBrowserState() {
        final Activity activity = getActivity();
        Preference preference = findPreference("default_browser");
        // Null when initPreferences removed the row, in which case there is no state to track.
        if (preference == null) {
            return;
        }

        try {
            final ResolveInfo info = DefaultBrowserUtils.getDefaultBrowserInfo(activity);
            // android is set to default
            final String pkgName = info.activityInfo.packageName;
            // A resolution to the "android" package means the system chooser answered, so no
            // browser is the default.
            if ("android".equals(pkgName)) {
                defaultBrowserState = DEFAULT_SYSTEM;
            } else if (TextUtils.equals(pkgName, activity.getPackageName())) {
                defaultBrowserState = DEFAULT_SELF;
            } else {
                defaultBrowserState = DEFAULT_OTHER;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Closes the reset dialog so it is not left showing over a paused screen.
        resetPreference.dismissDialog();
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        switch (pref.getKey()) {
            case "confirm_on_exit":
            		Analytics.logEvent("setting_events", "confirmexit");
                Boolean val = (Boolean) newValue;
                Analytics.logEvent("confirmexit_events", val ? "on" : "off");
                settings.setConfirmOnExit(val);
                // Returns true directly; the remaining cases break and reach the same true at the
                // end.
                return true;

            case "lock_toolbar":
            	    Analytics.logEvent("setting_events", "locktoolbar");
                boolean locktoolbarVal = (Boolean) newValue;
                settings.setLockToolbar(locktoolbarVal);
                break;

            case "show_status_bar":
            	Analytics.logEvent("setting_events", "statusdisplayed");
            	Window window = getActivity().getWindow();
                Boolean showStatusBar = (Boolean) newValue;
                DisplayUtils.setStatusBarVisible(window, showStatusBar);
                Analytics.logEvent("statusdisplayed_events", showStatusBar ? "on" : "off");
                return true;

            case "notification_tool_show":
                Boolean notificationToolShow = (Boolean) newValue;
                Analytics.logEventWithLabel("advanced_events", "notificationsearch",
                        notificationToolShow ? "on" : "off");
                if (notificationToolShow) {
                    settings.showSearchNotification();
                } else {
                    settings.hideSearchNotification();
                }
                break;

            case "reset_default_preferences":
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_TEXT, pref.getKey());
                // The key is returned in EXTRA_TEXT so the activity that started these settings
                // can perform the reset; finishing closes the settings screen.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
        }
        // Every change is accepted and stored.
        return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "web_browsing":
                startFragment(new WebBrowsingPreferencesFragment());
                break;
            case "tool_bar":
                startFragment(new ToolbarPreferencesFragment());
                break;
            case "ad_block":
                startFragment(new AdBlockSettingsFragment());
                break;
            case "privacy_security":
            	Analytics.logEvent("setting_events", "privacysecurity");
                startFragment(new PrivacySecurityPreferencesFragment());
                break;
            case "default_browser":
                Analytics.logEvent("setting_events", "defaultbrowser");
                openDefaultBrowserDialog();
                break;
            case "app_score":
                startFragment(new CoffeeFragment());
                break;
            case "app_name":
                Analytics.logEvent("setting_events", "about");
                AboutFragment aboutFragment = new AboutFragment();
                Bundle args = new Bundle();
                // AboutFragment reads this "key" argument in populateLayout, so the bundle must be
                // set before the fragment is shown.
                args.putCharSequence("key", preference.getKey());
                aboutFragment.setArguments(args);
                startFragment(aboutFragment);
                break;
            case "reset_default_preferences":
                Analytics.logEvent("setting_events", "resetdefault");
                break;
        }
        // Returning false leaves the preference's own click handling running.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getActivity().getTitle().toString());
        // Re-resolved on each resume so the state reflects any change of default made while this
        // screen was hidden.
        refreshDefaultBrowserState();
    }
}
