/*
 * Shows the ad-block switch, the blocked counts per type, and entries to the subscription and
 * custom-rule screens. populateLayout inflates the night-mode or day-mode layout. When Zenlarix is
 * enabled, it adds the engine's blocked totals to the stored counts. It also sets the initial
 * enabled state of the rule rows from the stored setting. Toggling the switch persists the setting
 * and enables or disables those rows, and a rotation rebuilds the whole view.
 */
package com.lanredor.browser.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.widget.BrowserSwitchButton;
import com.zenlarix.webkit.SharedStatics;
import com.zenlarix.webkit.Zenlarix;

public class AdBlockSettingsFragment extends BasePreferenceFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout rootLayout;
	private BrowserSettings settings;
	private BrowserSwitchButton enableSwitch;
	private RelativeLayout subscriptionLayout;
	private TextView picBlockCountView;
	private TextView jsBlockCountView;
	private TextView clearView;
	private RelativeLayout editRulesLayout;
	private TextView subscriptionView;
	private TextView editRulesView;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Persists first, then mirrors the new state on both rule rows and their labels, so the
		// rows cannot be opened while ad blocking is off.
		settings.setAdBlock(isChecked);
		subscriptionLayout.setEnabled(isChecked);
		editRulesLayout.setEnabled(isChecked);
		subscriptionView.setEnabled(isChecked);
		editRulesView.setEnabled(isChecked);
		Analytics.logEvent("setting_events", "adblock");
		String stringValue = isChecked ? "on" : "off";
		Analytics.logEvent("adblock_events", stringValue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscription_adblock_rules_layout:
			startFragment(new SubscriptionAdBlockRuleFragment());
			break;
		case R.id.edit_rules_layout:
			startFragment(new AdBlockRuleFragment());
			break;
		case R.id.clear:
			settings.clearAdBlockCounts();
			// Refreshed at once so the count texts and the clear button reflect the cleared
			// counts.
			updateBlockCounts();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilt only on an orientation change; the new inflate rebinds every view field to the
		// fresh layout.
		if (newConfig.orientation != orientation) {
			rootLayout.removeAllViews();
			orientation = newConfig.orientation;
			populateLayout(rootLayout);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		settings = BrowserSettings.getInstance();
		rootLayout = new LinearLayout(getActivity());
		rootLayout.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        orientation = getActivity().getResources().getConfiguration().orientation;
		setTitle(getString(R.string.pref_ad_block));
		populateLayout(rootLayout);
		return rootLayout;
	}

    private void updateBlockCounts() {
    		picBlockCountView.setText(getString(R.string.ad_block_num, settings.getImgAdBlockCount()));
		jsBlockCountView.setText(getString(R.string.ad_block_num, settings.getJsAdBlockCount()));
        // Clear is usable only when the stored total is above zero.
        clearView.setEnabled(settings.getAdBlockTotal() > 0);
    }

	/**
	 * Orientation the current layout was built for; set in onCreateView and compared in
	 * onConfigurationChanged.
	 */
	private int orientation;
	
	private void populateLayout(LinearLayout layout) {
		int resId = settings.isNightMode() ? R.layout.fragment_adblock_settings_dark : R.layout.fragment_adblock_settings;
		View baseView = LayoutInflater.from(getActivity()).inflate(resId, null);
		enableSwitch = (BrowserSwitchButton) baseView.findViewById(R.id.switch_button);
		picBlockCountView = (TextView) baseView.findViewById(R.id.pic_ad_block_count_text);
		jsBlockCountView = (TextView) baseView.findViewById(R.id.js_ad_block_count_text);
		clearView = (TextView)baseView.findViewById(R.id.clear);
		enableSwitch.setFocusable(false);
		// The checked state is set before the listener is attached, so restoring it here does not
		// run onCheckedChanged, which would persist and log again.
		enableSwitch.setChecked(settings.isAdBlock());
		enableSwitch.setOnCheckedChangeListener(this);
		// Both checks are needed, since the shared statistics can be null even while Zenlarix is
		// enabled. The engine's image and script counts are added to the stored ones rather than
		// replacing them: 10 stored plus 3 reported gives 13.
		if (Zenlarix.getInstance().getEnabled() && Zenlarix.getInstance().getSharedStatics() != null) {
			settings.setImgAdBlockCount(settings.getImgAdBlockCount() + Zenlarix.getInstance().getSharedStatics().getAdsBlocked(SharedStatics.AD_IMAGE));
			settings.setJsAdBlockCount(settings.getJsAdBlockCount() + Zenlarix.getInstance().getSharedStatics().getAdsBlocked(SharedStatics.AD_SCRIPT));
		}
		updateBlockCounts();
		clearView.setOnClickListener(this);
		subscriptionLayout = (RelativeLayout) baseView.findViewById(R.id.subscription_adblock_rules_layout);
		subscriptionView = (TextView) baseView.findViewById(R.id.subscription_adblock_rules);
		subscriptionLayout.setOnClickListener(this);
		subscriptionLayout.setEnabled(settings.isAdBlock());
		editRulesLayout = (RelativeLayout) baseView.findViewById(R.id.edit_rules_layout);
		editRulesView = (TextView) baseView.findViewById(R.id.edit_rules);
		editRulesLayout.setOnClickListener(this);
		editRulesLayout.setEnabled(settings.isAdBlock());
		// The labels are only disabled here; when ad blocking is on, they keep whatever state the
		// layout gives them.
		if (!settings.isAdBlock()) {
			subscriptionView.setEnabled(false);
			editRulesView.setEnabled(false);
		}
		
		layout.addView(baseView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
