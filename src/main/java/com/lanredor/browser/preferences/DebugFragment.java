package com.lanredor.browser.preferences;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.widget.BuilderDialog;
import com.zenlarix.webkit.Zenlarix;
import com.zenlarix.webkit.VersionConstants;

import java.net.MalformedURLException;
import java.net.URL;

public class DebugFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private BrowserPreference proxyPreference;
    
    /**
     * Must run after the XML is added, since each findPreference call here expects its entry to
     * exist.
     */
    private void setupPreferences() {
        Preference prefZenlarixCore = findPreference("zenlarix_core");
        prefZenlarixCore.setOnPreferenceChangeListener(this);
        getPreferenceScreen().removePreference(prefZenlarixCore);
        prefZenlarixCore.setSummary(VersionConstants.getCoreVersion());
        // WebView.setWebContentsDebuggingEnabled exists from API 19 (KitKat) onward, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        
        Preference prefDebugViewChannel = findPreference("channel");
        getPreferenceScreen().removePreference(prefDebugViewChannel);
    
        proxyPreference = (BrowserPreference) findPreference("network_proxy");
        proxyPreference.setPersistent(true);
        proxyPreference.setValueText(BrowserSettings.getInstance().getNetworkProxy());
        proxyPreference.setOnPreferenceClickListener(this);
        proxyPreference.setDividerVisibility(View.GONE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(BrowserSettings.getInstance().isNightMode() ?
                R.xml.debug_preferences_dark : R.xml.debug_preferences);
        setupPreferences();
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes a Boolean value; only the zenlarix_core preference is routed here.
        boolean isEnabled = (Boolean) newValue;
        String key = preference.getKey();
        if (key.equals("zenlarix_core")) {
            Log.e("Zenlarix", "PREF_ZENLARIX_CORE " + isEnabled);
            Zenlarix.getInstance().setEnabled(isEnabled);
        }
        
        return true;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if (key.equals("network_proxy")) {
            final String currentProxy = BrowserSettings.getInstance().getNetworkProxy();
            BuilderDialog.createEditDialogWithResId(getActivity(), R.string.pref_network_proxy,
                    "127.0.0.1:80", currentProxy.equals("127.0.0.1:80") ? "" : currentProxy,
                    new BuilderDialog.TextInputListener() {
    
                        @Override
                        public void onTextConfirmed(String text) {
                            boolean isValidUrl = false;
                            try {
                                new URL(text.contains("://") ? text : "http://" + text);
                                isValidUrl = true;
                            } catch (MalformedURLException ex) {
                                // Invalid proxy input is ignored
                            }
                    
                            // Unchanged or unparseable input leaves both the setting and the
                            // displayed value alone.
                            if (isValidUrl && !text.equals(currentProxy)) {
                                BrowserSettings.getInstance().setNetworkProxy(text);
                                proxyPreference.setValueText(text);
                        
                            }
                        }
                    }).setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete resets to the default only when another value is set, which avoids a
                    // redundant write.
                    if (!currentProxy.equals("127.0.0.1:80")) {
                        BrowserSettings.getInstance().setNetworkProxy("127.0.0.1:80");
                        proxyPreference.setValueText("127.0.0.1:80");
                    
                    }
                }
            }).setPositiveText(R.string.ok).setNegativeText(R.string.delete).show();
        }
        // Reports the click as unhandled even after the dialog has opened.
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getText(R.string.pref_dev_options).toString());
    }
    
}
