package com.lanredor.browser.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.home.ViewHolder;
import com.lanredor.browser.wallpaper.Wallpaper;

/**
 * The home page wallpaper: no wallpaper, or one of Wallpaper.wallpapers. The choice is stored
 * (enable_wallpaper, wallpaper) and the home page redraws its background from it.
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
                return Wallpaper.wallpapers.size() + 1;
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
                ImageView image = holder.findView(R.id.icon);
                image.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                if (position > 0) {
                    image.setImageResource(Wallpaper.wallpapers.get(position - 1).getResId());
                }
                holder.setText2(R.id.content_item, position == 0 ? getString(R.string.pref_wallpaper_none)
                        : getString(R.string.set_wallpaper) + " " + position);
                holder.setVisibility2(R.id.select, position == chosen() ? View.VISIBLE : View.INVISIBLE);
                return holder.getItemView();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /** The row of the current choice: 0 for none, else the wallpaper's index plus one. */
    private int chosen() {
        BrowserSettings settings = BrowserSettings.getInstance();
        return settings.isEnableWallpaper() ? settings.getWallpaper() + 1 : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BrowserSettings.getInstance().getPreferences().edit()
                .putInt("wallpaper", Math.max(position - 1, 0))
                .putBoolean("enable_wallpaper", position > 0)
                .apply();
        adapter.notifyDataSetChanged();
    }
}
