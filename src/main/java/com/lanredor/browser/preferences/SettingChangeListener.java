/*
 * The picker calls this with the key it was opened for; the value's type depends on the picker,
 * e.g. a String path.
 */
package com.lanredor.browser.preferences;

/**
 * Told by a picker page (RadioFragment, BrowserFilePickerFragment) of the value chosen for a key.
 */
public interface SettingChangeListener {
    void onSettingChanged(String key, Object value);
}
