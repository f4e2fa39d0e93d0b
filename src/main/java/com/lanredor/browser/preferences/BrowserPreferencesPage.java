/*
 * Activity that shows one settings page fragment in its content area. startWithFragment names the
 * page class in an extra; onCreate themes the activity from the night-mode setting, then puts that
 * page, or the advanced settings root, in place on a fresh start. Back and the action bar's up
 * arrow both go to the current page's own back handling when it is a BasePreferenceFragment.
 */
package com.lanredor.browser.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

/**
 * The settings screen: it hosts the settings page (a framework fragment) named when started, the
 * settings root when none is named. Pages stack on its back stack; back goes to the current page.
 */
public class BrowserPreferencesPage extends Activity {

    /**
     * The request code that comes back with the result to the starting activity.
     */
    public static final int REQUEST_PREFERENCES = 3;
    private static final String EXTRA_FRAGMENT = "fragment";

    /** Started for a result, which the root page sets when the settings are reset. */
    public static void startWithFragment(Activity activity, String fragmentClass) {
        Intent intent = new Intent(activity, BrowserPreferencesPage.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        activity.startActivityForResult(intent, REQUEST_PREFERENCES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and views are built with it.
        setTheme(BrowserSettings.getInstance().isNightMode() ? R.style.BrowserSettingsDark : R.style.BrowserSettings);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // After re-creation the fragment manager restores its pages itself, so adding one again
        // would show a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Fragment.instantiate(this,
                            name != null ? name : AdvancedSettingsPreferencesFragment.class.getName()))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getFragmentManager().findFragmentById(android.R.id.content);
        // Pages not derived from BasePreferenceFragment fall back to the activity's default back
        // handling.
        if (page instanceof BasePreferenceFragment) {
            ((BasePreferenceFragment) page).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like back, so a sub-page returns to its parent page instead of
            // leaving the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
