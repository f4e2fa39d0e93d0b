/*
 * Builds a screen with two tappable areas: one opens the app's store listing and the other shows
 * an interstitial ad. The layout, light or dark according to night mode, is inflated into a
 * LinearLayout created here and rebuilt when the orientation changes. Each build also starts an ad
 * load. The loaded ad is kept in interstitialAd, which the load and full-screen callbacks set and
 * clear, and showAd uses it if present or otherwise starts another load.
 */
package com.lanredor.browser.preferences;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.PackageUtils;
import com.lanredor.browser.util.ToastUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class CoffeeFragment extends BasePreferenceFragment implements View.OnClickListener {
    private static final String TAG = "CoffeeFragment";
    private BrowserSettings settings;
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first change that reports
     * portrait or landscape rebuilds the layout.
     */
    private int orientation;
    private LinearLayout container;
    /**
     * Null until a load succeeds, and null again after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        settings = BrowserSettings.getInstance();
        this.container = new LinearLayout(getActivity());
        this.container.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(getString(R.string.buy_coffee));
        populateLayout(this.container);
        return this.container;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            // The old views are removed first so the rebuilt layout is not stacked beside the
            // previous one.
            container.removeAllViews();
            orientation = newConfig.orientation;
            populateLayout(container);
        }
    }
    
    private void rateApp() {
        String packageName = getActivity().getPackageName();
        try {
            // com.android.vending is the Google Play Store package. When it is installed the
            // market app page opens; otherwise the web listing opens.
            if (PackageUtils.isPackageInstalled(getActivity(), "com.android.vending")) {
                PackageUtils.openMarketPage(getActivity(), packageName);
            } else {
                PackageUtils.openMarketWebPage(getActivity(), packageName);
            }
        } catch (Throwable tr) {
            PackageUtils.openMarketWebPage(getActivity(), packageName);
        }
    }
    
    private void populateLayout(LinearLayout container) {
        boolean isNightMode = settings.isNightMode();
        int layoutId = isNightMode ? R.layout.coffee_fragment_dark : R.layout.coffee_fragment;
        View layoutView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        layoutView.findViewById(R.id.score_container).setOnClickListener(this);
        layoutView.findViewById(R.id.sponsor_container).setOnClickListener(this);
        container.addView(layoutView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    
        // Each layout build, rotations included, starts a new ad load whose result replaces
        // interstitialAd.
        try {
            loadAd();
        } catch (Throwable tr) {
            // Ad loading failures are ignored
        }
    }
    
    private void showAd() {
        if (interstitialAd != null) {
            interstitialAd.show(getActivity());
        } else {
            try {
                loadAd();
            } catch (Throwable tr) {
                // Ad loading failures are ignored
            }
            // The toast shows even if the new load succeeds shortly after; a later tap can then
            // show that ad.
            ToastUtils.showShortText(getActivity(), "Ad did not load");
        }
    }
    
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
    
        InterstitialAd.load(getActivity(),
                getString(R.string.admob_interstitial_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;
                    }
            
                    @Override
                    public void onAdLoaded(
                            @NonNull InterstitialAd ad) {
                        // Keeping the ad here lets showAd display it on a later tap. The callbacks
                        // below clear it after dismissal or a failed show, so that ad is not
                        // reused and the next tap starts a fresh load.
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }
    
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }
    
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }
                });
    }
    
    @Override
    public void onClick(View v) {
        // Clicks on anything other than the two containers do nothing.
        switch (v.getId()) {
            case R.id.score_container:
                rateApp();
                break;
            case R.id.sponsor_container:
                showAd();
                break;
        }
    }
}
