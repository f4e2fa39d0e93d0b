/*
 * Resolves a colour resource through the application context from Browser, so callers need no
 * context of their own.
 */
package com.lanredor.browser.util;

import androidx.core.content.ContextCompat;

import com.lanredor.browser.Browser;

/**
 * Resource look-ups through the application context.
 */
public class ResourceUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(Browser.getAppContext(), colorRes);
    }
}
