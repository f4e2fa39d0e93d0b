/*
 * Shows a page with one button. Tapping it opens a fixed web address through IntentUtils.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.IntentUtils;

public class SetDefaultBrowserFragment extends BasePreferenceFragment implements View.OnClickListener {

    public static SetDefaultBrowserFragment newInstance() {
        return new SetDefaultBrowserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout, chosen by night mode, instead of calling the base onCreateView.
        View rootView = inflater.inflate(
                BrowserSettings.getInstance().isNightMode()
                        ? R.layout.default_browser_preference_dark
                        : R.layout.default_browser_preference,
                container, false);

        setTitle(getString(R.string.set_default_browser));

        rootView.findViewById(R.id.to_set_default_browser).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the button with this id has a handler. Clicks from any other view do nothing.
            case R.id.to_set_default_browser:

                IntentUtils.openUrl(getActivity(), "https://www.google.com");

                break;
        }
    }
}
