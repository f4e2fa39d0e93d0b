/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: the classes the browser
 * calls, under their real names. No ad ever fills, so callers take their no-ad path.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
