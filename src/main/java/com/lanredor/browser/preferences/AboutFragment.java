/*
 * Builds the About screen. populateLayout inflates a night-mode or day-mode layout into a bare
 * LinearLayout, shows a randomly picked sentence and the version line, and sends every tap to
 * onClick. onClick opens web pages, sharing or the coffee screen, and after a burst of icon taps
 * it opens the debug screen. A rotation clears the root and repopulates it. A static flag and a
 * static dialog track a loading dialog shared by all instances; DismissHandler closes it and
 * onDestroy marks it as gone.
 */
package com.lanredor.browser.preferences;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.download.DownloadHelper;
import com.lanredor.browser.util.AppInfo;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.IntentNavigator;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.view.LoadingDialog;
import com.zenlarix.webkit.Zenlarix;
import com.zenlarix.webkit.VersionConstants;

import java.lang.ref.WeakReference;
import java.util.Random;

public class AboutFragment extends BasePreferenceFragment implements View.OnClickListener {

    private static final int DEV_TAP_COUNT = 4;
    private static final long DEV_TAP_WINDOW_MS = 3000;

    private LinearLayout rootLayout;
    private int tapCount = 0;
    private long firstTapTime = 0;
    /**
     * Static, so the guard in showUpdateDialog holds across every instance of this fragment;
     * DismissHandler and onDestroy clear it.
     */
    private static boolean updateDialogShowing;
    private DismissHandler handler;
    /**
     * Holds the activity only weakly, so a queued message does not keep it alive; if the activity
     * has already been collected, the message is ignored and the dialog is left as it is.
     */
    static class DismissHandler extends Handler {
        WeakReference<Activity> activityRef;
        DismissHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = activityRef.get();
            if (activity != null) {
                updateDialogShowing = false;
                updateDialog.dismiss();
            }
        }
    }
    
    /**
     * Static so that the static DismissHandler can reach it without a fragment reference.
     */
    private static LoadingDialog updateDialog;

    /**
     * Creates and shows a new dialog only when none is marked as showing; a second call before
     * dismissal does nothing.
     */
    private void showUpdateDialog() {
        if (!updateDialogShowing) {
            updateDialogShowing = true;
            updateDialog = new LoadingDialog(getActivity());
            updateDialog.setLoadingTextRes(R.string.check_for_update);
            updateDialog.show();
        }
    }

    private String argumentKey;
    private String[] niceSentences;
    private TextView niceSentenceView;
    
    private void populateLayout(LinearLayout layout) {
        // The fragment must be started with an arguments bundle, as
        // AdvancedSettingsPreferencesFragment does with the key "key"; otherwise getArguments()
        // returns null here.
        argumentKey = getArguments().getString("key");
        niceSentences = getActivity().getResources().getStringArray(R.array.nice_sentences);
        int resId = BrowserSettings.getInstance().isNightMode() ? R.layout.about_fragment_no_update_dark : R.layout.about_fragment_no_update;
        View baseView = LayoutInflater.from(getActivity()).inflate(resId, null);
        niceSentenceView = (TextView) baseView.findViewById(R.id.nice_sentence);
        // A fresh pick on every call, so rebuilding after a rotation may show a different
        // sentence; the array must be non-empty or nextInt throws.
        niceSentenceView.setText(niceSentences[new Random().nextInt(niceSentences.length)]);
        String version = getString(R.string.pref_version_summary, AppInfo.getVersionName(getActivity()));
        // Only with Zenlarix enabled does the line become "<version summary> Zenlarix: <core
        // version>".
        if (Zenlarix.getInstance().getEnabled()) {
        	version = version + " Zenlarix: " + VersionConstants.getCoreVersion();
        }
        TextView view = (TextView) baseView.findViewById(R.id.version);
        view.setText(version);
        baseView.findViewById(R.id.icon).setOnClickListener(this);
        baseView.findViewById(R.id.features).setOnClickListener(this);
        baseView.findViewById(R.id.feedback).setOnClickListener(this);
        baseView.findViewById(R.id.share).setOnClickListener(this);
        baseView.findViewById(R.id.coffee).setOnClickListener(this);

        layout.addView(baseView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void openUrl(String url) {
        IntentNavigator.openInBrowser(getActivity(), url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.features:
                Analytics.logEvent("about_events", "features");
                openUrl(getString(R.string.features_url));
                break;
            case R.id.feedback:
                Analytics.logEvent("about_events", "feedback");
                openUrl(getString(R.string.feedback_url));
                break;
            case R.id.share:
                ClipboardUtils.shareApp(getActivity());
                break;
            case R.id.coffee:
                startFragment(new CoffeeFragment());
                break;
            case R.id.icon:
                // Repeated taps on the icon within the time window unlock the debug settings
                if (firstTapTime == 0) {
                    firstTapTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - firstTapTime > DEV_TAP_WINDOW_MS) {
                    tapCount = 0;
                    firstTapTime = System.currentTimeMillis();
                }
                tapCount++;
                // More than four taps are needed. Taps one to four inside the three-second window
                // raise the count to 4, and the fifth makes it 5 > 4, which opens the debug
                // screen. A tap more than 3000 ms after the first restarts the count at 1.
                if (tapCount > DEV_TAP_COUNT) {
                    startFragment(new DebugFragment());
                    ToastUtils.showLongText(getActivity(), getResources().getString(R.string.show_dev_on));
                    // Only the count is reset; firstTapTime keeps its value, so the window still
                    // runs from the first tap of the earlier burst.
                    tapCount = 0;
                }
                break;
        }
    }

    private int orientation;
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change rebuilds the view; other configuration changes leave it
        // untouched.
        if (newConfig.orientation != orientation) {
            // Cleared first because populateLayout adds a new child rather than replacing the
            // existing one.
            rootLayout.removeAllViews();
            orientation = newConfig.orientation;
            populateLayout(rootLayout);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(getString(R.string.pref_about));
        populateLayout(rootLayout);
        // Recorded so the first onConfigurationChanged can tell whether the orientation actually
        // changed.
        orientation = getActivity().getResources().getConfiguration().orientation;
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset here because the flag is static and would otherwise block the dialog for the next
        // instance.
        updateDialogShowing = false;
        DownloadHelper.getInstance().release();
    }
}
