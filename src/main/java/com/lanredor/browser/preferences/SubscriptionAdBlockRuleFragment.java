/*
 * Settings page of filter-list switches; every top-level preference on it reports to this
 * fragment. Turning a list on starts a download through AdblockManager. The ubo_assets switch has
 * its own update call when on and its own reset call when off. Turning any other list off only
 * stores the new value.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.lanredor.browser.R;
import com.lanredor.browser.adblock.AdblockManager;
import com.lanredor.browser.network.HttpUtils;

/**
 * The filter lists, one switch each (BrowserSettings' list keys). Switching a list on downloads
 * it, at most once a day; switching the uBlock lists off removes them and their timestamps.
 */
public class SubscriptionAdBlockRuleFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.adblock_subscription_preferences);
        PreferenceScreen screen = getPreferenceScreen();
        // Only the screen's direct children are visited.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            screen.getPreference(i).setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes every row is a two-state preference that reports a Boolean.
        boolean on = (Boolean) newValue;
        String key = preference.getKey();
        if ("ubo_assets".equals(key)) {
            if (on) {
                AdblockManager.getInstance().updateUboAssets();
            } else {
                AdblockManager.getInstance().resetListTimestamps();
            }
        } else if (on) {
            // The key itself names the list to update, with the default network timeout.
            AdblockManager.getInstance().updateList(key, HttpUtils.DEFAULT_TIMEOUT);
        }
        // Always true, so the switch's new state is stored whatever the update does later.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(getString(R.string.subscription_rules_title));
    }
}
