/*
 * Holds the home page helper that the browser screen registers through setHelper. refresh forwards
 * to it and does nothing while none is set.
 */
package com.lanredor.browser.homepage;

import com.lanredor.browser.HomePageHelper;

/**
 * Reaches the home page of the running browser screen.
 */
public class HomepageManager {

    private static final HomepageManager INSTANCE = new HomepageManager();

    /**
     * Replaced by each setHelper call; null makes refresh a no-op.
     */
    private HomePageHelper helper;

    public static HomepageManager getInstance() {
        return INSTANCE;
    }

    public void setHelper(HomePageHelper helper) {
        this.helper = helper;
    }

    /** Reloads the home page's search box and links. */
    public void refresh() {
        if (helper != null) {
            helper.reloadContent();
        }
    }
}
