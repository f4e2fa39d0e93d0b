/*
 * Adds nothing to the framework list preference; only the constructor used by XML inflation is
 * provided.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference for the settings pages' XML.
 */
public class BrowserListPreference extends ListPreference {

    public BrowserListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
