/*
 * Gets true for portrait and false for landscape.
 */
package com.lanredor.browser.homepage;

/**
 * Told when the home page is laid out again for an orientation.
 */
public interface HomeVisibilityListener {

    void onHomepageShown(boolean portrait);
}
