/*
 * Stand-in for Google Mobile Ads' NativeAdOptions: empty options, as no ad ever fills here (see
 * AdLoader).
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
