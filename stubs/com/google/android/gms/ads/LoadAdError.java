/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: the classes the browser
 * calls, under their real names. No ad ever fills, so callers take their no-ad path.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The SDK's code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
