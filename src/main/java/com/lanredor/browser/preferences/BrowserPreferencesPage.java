package com.lanredor.browser.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * The settings screen: it hosts the settings page (a framework fragment) named when started.
 */
public class BrowserPreferencesPage extends Activity {

    private static final String EXTRA_FRAGMENT = "fragment";

    public static void startWithFragment(Activity activity, String fragmentClass) {
        Intent intent = new Intent(activity, BrowserPreferencesPage.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (savedInstanceState == null && name != null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, Fragment.instantiate(this, name))
                    .commit();
        }
    }
}
