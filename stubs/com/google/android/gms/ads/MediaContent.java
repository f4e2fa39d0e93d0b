package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' MediaContent (see AdLoader).
 */
public interface MediaContent {
}
