/*
 * Page naming the app that currently handles links, with a button to that app's system details
 * screen. newInstance puts the resolved activity in a field; onCreateView reads its label and
 * onClick its package name.
 */
package com.lanredor.browser.preferences;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanredor.browser.R;

/**
 * Names the app that opens links now and leads to its system page, where its defaults are cleared.
 */
public class ClearDefaultBrowserFragment extends BasePreferenceFragment implements View.OnClickListener {

    private ResolveInfo info;

    public static ClearDefaultBrowserFragment newInstance(ResolveInfo info) {
        ClearDefaultBrowserFragment fragment = new ClearDefaultBrowserFragment();
        fragment.info = info;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.default_browser_preference, container, false);
        setTitle(getString(R.string.set_default_browser));
        ((TextView) rootView.findViewById(R.id.default_browser_message)).setText(getString(
                R.string.default_browser_set, info.loadLabel(getActivity().getPackageManager())));
        // The layout's button is given the clear-default label and wired to this fragment.
        Button button = (Button) rootView.findViewById(R.id.to_set_default_browser);
        button.setText(R.string.clear_default_browser);
        button.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The package URI opens the app-details settings screen for the handling app itself, where
        // its open-by-default choice can be cleared.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", info.activityInfo.packageName, null)));
    }
}
