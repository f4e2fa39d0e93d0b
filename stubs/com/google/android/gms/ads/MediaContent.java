/*
 * Stand-in for Google Mobile Ads' MediaContent: an empty type, as no ad ever fills here (see
 * AdLoader).
 */
package com.google.android.gms.ads;

public interface MediaContent {
}
