/*
 * Two-row choice page for the home page wallpaper: row 0 means none, row 1 means on. The adapter
 * draws both rows from the enable_wallpaper setting and marks the one that matches. A click writes
 * the setting and asks the adapter to redraw, so the mark moves to the tapped row.
 */
package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.home.ViewHolder;

/**
 * The home page wallpaper, on or off (enable_wallpaper): the home page picks the picture itself
 * and redraws its background when this changes.
 */
public class WallpaperPreferencesFragment extends BasePreferenceFragment implements AdapterView.OnItemClickListener {

    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(getString(R.string.set_wallpaper));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Fixed at two rows, positions 0 and 1, the only ones getView and onItemClick
                // expect.
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = ViewHolder.get(getActivity(), convertView, parent, R.layout.radio_fragment_item, position);
                holder.setText(R.id.content_item, getString(position == 0 ? R.string.pref_wallpaper_none
                        : R.string.set_wallpaper));
                // A row is marked when its meaning matches the setting: off marks row 0 and on
                // marks row 1.
                boolean chosen = BrowserSettings.getInstance().isEnableWallpaper() == (position == 1);
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is
                // marked.
                holder.setVisibility(R.id.select, chosen ? View.VISIBLE : View.INVISIBLE);
                return holder.getItemView();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position == 1 turns the switch on; apply updates the in-memory values at once and writes
        // to disk in the background.
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("enable_wallpaper", position == 1).apply();
        adapter.notifyDataSetChanged();
    }
}
