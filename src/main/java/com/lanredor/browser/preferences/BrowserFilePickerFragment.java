/*
 * Lets the user browse directories and pick one as the download folder. onCreateView starts from
 * the stored custom path, climbing to the nearest existing directory, and showFolder rebuilds the
 * rows for the current folder. onItemClick either moves up or down and redraws, or, on the first
 * row, stores the folder in BrowserSettings, tells the picker listener and closes the page. The
 * folder and rows fields are shared by showFolder and onItemClick, so a tapped position always
 * refers to the listing last shown.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the download folder: the first row takes the folder shown, ".." goes up, the others go
 * into a sub-folder. The choice is stored and reported under the "key" argument.
 */
public class BrowserFilePickerFragment extends BasePreferenceFragment implements AdapterView.OnItemClickListener {

    /**
     * Optional; when null the choice is still stored, but no page is told.
     */
    private SettingChangeListener pickerListener;
    private File folder;
    private final List<String> rows = new ArrayList<>();

    public void setPickerListener(SettingChangeListener listener) {
        pickerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.pref_download_path));
        folder = new File(BrowserSettings.getInstance().getCustomDownloadPath());
        // Walks up until a directory is found; e.g. a stored /sdcard/Download/gone ends at
        // /sdcard/Download, and the walk stops at a path with no parent even if that is not a
        // directory.
        while (!folder.isDirectory() && folder.getParentFile() != null) {
            folder = folder.getParentFile();
        }
        listView.setOnItemClickListener(this);
        showFolder();
        return view;
    }

    private void showFolder() {
        // Row 0 is always the choose row, and row 1 is ".." unless the folder has no parent;
        // onItemClick relies on this layout.
        rows.clear();
        rows.add(getString(R.string.choose_folder) + ": " + folder.getPath());
        if (folder.getParentFile() != null) {
            rows.add("..");
        }
        // list returns null when the folder can't be read, leaving only the fixed rows; names are
        // sorted first, so the sub-folders kept appear in name order and plain files are skipped.
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(folder, name).isDirectory()) {
                    rows.add(name);
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            String key = getArguments().getString("key");
            BrowserSettings.getInstance().setCustomDownloadPath(folder.getPath());
            if (pickerListener != null) {
                pickerListener.onSettingChanged(key, folder.getPath());
            }
            dismissPage();
            return;
        }
        // File.list never returns "..", so the string test alone tells the up row from a
        // sub-folder name.
        folder = "..".equals(rows.get(position)) ? folder.getParentFile() : new File(folder, rows.get(position));
        showFolder();
    }
}
