/*
 * A process-wide singleton, created on first use, holding an on/off flag that starts false and is
 * not saved here. Scripts are read from string resources through the application context.
 */
package com.lanredor.browser.adblock;

import com.lanredor.browser.Browser;

/**
 * Ad blocking on the system WebView: the on/off switch and the page scripts kept in string
 * resources.
 */
public class AdBlock {

    private static AdBlock instance;

    private boolean enabled;

    /**
     * Synchronized so two first calls on different threads cannot create two instances.
     */
    public static synchronized AdBlock getInstance() {
        if (instance == null) {
            instance = new AdBlock();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The script held in the given string resource. */
    public String getScript(int resId) {
        return Browser.getAppContext().getString(resId);
    }
}
