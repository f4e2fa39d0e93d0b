/*
 * Stand-in for Google Mobile Ads' AdRequest: an empty request, as there is no ad service here
 * and the stand-in AdLoader never loads (see AdLoader).
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
