/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: the classes the browser
 * calls, under their real names. No ad ever fills, so callers take their no-ad path.
 */
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
