/*
 * Configures an eye-protect mode and its schedule from a light or dark XML screen. Start and end
 * times are stored in BrowserSettings as minutes since midnight. Clicking either entry opens a
 * 24-hour time picker seeded from the stored value, and the chosen time is saved back and shown as
 * HH:MM text. Toggling the main eye_protect switch enables or disables the schedule, start, end
 * and dim entries, and onCreate also sets them from the stored flag.
 */
package com.lanredor.browser.preferences;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

public class EyeProtectSettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(BrowserSettings.getInstance().isNightMode() ?
                R.xml.eye_protect_preferences_dark : R.xml.eye_protect_preferences);
        setTitle(getText(R.string.pref_eye_protect).toString());
        
        Preference eyeProtect = findPreference("eye_protect");
        eyeProtect.setOnPreferenceClickListener(this);
        eyeProtect.setOnPreferenceChangeListener(this);
        
        Preference startPreference = findPreference("eye_protect_schedule_start");
        ((BrowserPreference) startPreference).setValueText(formatMinutes(
                BrowserSettings.getInstance().getEyeProtectScheduleStart()));
        startPreference.setOnPreferenceClickListener(this);
        
        Preference endPreference = findPreference("eye_protect_schedule_end");
        ((BrowserPreference) endPreference).setValueText(formatMinutes(
                BrowserSettings.getInstance().getEyeProtectScheduleEnd()));
        endPreference.setOnPreferenceClickListener(this);
        
        Preference dimPreference = findPreference("eye_protect_dim");
        dimPreference.setOnPreferenceChangeListener(this);
        
        // The dependent entries start enabled or disabled to match the stored setting, before any
        // toggle happens.
        setScheduleEnabled(BrowserSettings.getInstance().isEyeProtect());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "eye_protect":
                boolean isChecked = (Boolean) newValue;
                setScheduleEnabled(isChecked);
                break;
        }
        // Returning true lets the new value be saved.
        return true;
    }
    
    private void setScheduleEnabled(boolean enabled) {
        findPreference("eye_protect_schedule").setEnabled(enabled);
        findPreference("eye_protect_schedule_start").setEnabled(enabled);
        findPreference("eye_protect_schedule_end").setEnabled(enabled);
        findPreference("eye_protect_dim").setEnabled(enabled);
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        int hour = 0;
        int minute = 0;
        switch (key) {
            case "eye_protect_schedule_start":
                int minutes = BrowserSettings.getInstance().getEyeProtectScheduleStart();
                // Splits the stored minutes into picker fields; 1290 gives hour 21 and minute 30.
                hour = minutes / 60;
                minute = minutes % 60;
                showTimePicker(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Converts back to minutes since midnight; 7:05 gives 425.
                        int totalMinutes = hour * 60 + minute;
                        BrowserSettings.getInstance().setEyeProtectScheduleStart(totalMinutes);
                        ((BrowserPreference) findPreference("eye_protect_schedule_start")).setValueText(
                                formatMinutes(totalMinutes));
                    }
                }, hour, minute);
                break;
            case "eye_protect_schedule_end":
                // Reuses the minutes variable declared in the first case, since all switch cases
                // share one scope.
                minutes = BrowserSettings.getInstance().getEyeProtectScheduleEnd();
                hour = minutes / 60;
                minute = minutes % 60;
                showTimePicker(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        int totalMinutes = hour * 60 + minute;
                        BrowserSettings.getInstance().setEyeProtectScheduleEnd(totalMinutes);
                        ((BrowserPreference) findPreference("eye_protect_schedule_end")).setValueText(
                                formatMinutes(totalMinutes));
                    }
                }, hour, minute);
                break;
        }
        
        // Returns false, reporting the click as unhandled once the picker is shown.
        return false;
    }
    
    private void showTimePicker(TimePickerDialog.OnTimeSetListener onTimeSetListener, int hour, int minute) {
        // The final true selects 24-hour mode, so picked hours run from 0 to 23 and the saved
        // total stays below 1440.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_DARK,
                onTimeSetListener, hour, minute, true);
        dialog.show();
    }
    
    /**
     * Zero-pads both parts, so 425 becomes 07:05 and 0 becomes 00:00.
     */
    private String formatMinutes(int minutes) {
        int hours = minutes / 60;
        int minutesPart = minutes % 60;
        return String.format("%02d:%02d", hours, minutesPart);
    }
}
