package com.lanredor.browser;

/**
 * Marks the holder of the browser's settings.
 */
public interface SettingsHost {
}
