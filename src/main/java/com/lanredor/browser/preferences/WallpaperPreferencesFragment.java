package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.lanredor.browser.R;

/**
 * The home page wallpaper setting: on, the home page shows one of the wallpapers.
 */
public class WallpaperPreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference wallpaper = new CheckBoxPreference(getActivity());
        wallpaper.setKey("enable_wallpaper");
        wallpaper.setTitle(R.string.set_wallpaper);
        screen.addPreference(wallpaper);
        setPreferenceScreen(screen);
    }
}
