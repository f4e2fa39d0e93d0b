/*
 * Shows a list of clearable browser data types, built from three parallel string arrays, with a
 * clear action on each row and a final row holding a clear-all button. A row click calls
 * BrowserSettings.clearData with that item's key and marks the item cleared. The clear-all button
 * clears everything and refreshes the list. The cleared flags on the DataItem objects are the
 * shared state: rows read them when built, and both paths check allCleared to disable the
 * clear-all button once nothing is left.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class ClearDataPreferencesFragment extends BasePreferenceFragment {
    
    /**
     * Only an initial size hint for the list; more entries than this still fit.
     */
    private static final int DEFAULT_CAPACITY = 6;
    
    private DataAdapter adapter;
    /**
     * Points at the button in the most recently built clear-all row, and is null until that row is
     * first created.
     */
    private Button clearAllButton;
    
    private static class DataItem {
        private String name;
        private String description;
        private String key;
        /**
         * Set once an item is cleared and never reset, so it lasts as long as this adapter.
         */
        private boolean cleared = false;
        
        public DataItem(String name, String description, String key) {
            this.name = name;
            this.description = description;
            this.key = key;
        }
    }
    
    private class DataItemHolder implements View.OnClickListener {
        private View itemView;
        private TextView nameView;
        private TextView descriptionView;
        private TextView clearView;
        private View dividerView;
        
        private DataItem item;
        
        public DataItemHolder(View itemView) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.data_name);
            descriptionView = (TextView) itemView.findViewById(R.id.data_description);
            clearView = (TextView) itemView.findViewById(R.id.clear_text);
            dividerView = itemView.findViewById(R.id.divider);
            clearView.setOnClickListener(this);
        }
        
        private void markCleared() {
            clearView.setText(getText(R.string.already_cleared));
            clearView.setEnabled(false);
        }
        
        public void bind(DataItem item) {
            this.item = item;
            nameView.setText(item.name);
            descriptionView.setText(item.description);
            // Nothing resets the cleared look. This holds because getView never reuses
            // convertView, so each bind gets a freshly inflated row.
            if (item.cleared) {
                markCleared();
            }
        }
        
        public void setDividerVisible(boolean visible) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        
        @Override
        public void onClick(View view) {
            BrowserSettings.getInstance().clearData(item.key);
            item.cleared = true;
            markCleared();
            // Clearing the last uncleared item through its own row disables the clear-all button,
            // just as clear-all itself would.
            if (clearAllButton != null) {
                if (adapter.allCleared()) {
                    clearAllButton.setEnabled(false);
                    clearAllButton.setText(R.string.clear_all_already);
                }
            }
        }
    }
    
    private class DataAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_BUTTON = 1;
        
        private LayoutInflater inflater;
        private List<DataItem> items;
        
        public DataAdapter(Context context, List<DataItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }
    
        private View createItemView(int position, ViewGroup parent) {
            boolean isNightMode = BrowserSettings.getInstance().isNightMode();
            int layoutResId = isNightMode ? R.layout.item_clear_data_dark : R.layout.item_clear_data;
            View itemView = inflater.inflate(layoutResId, parent, false);
            DataItemHolder holder = new DataItemHolder(itemView);
            holder.bind(getItem(position));
            // The divider is hidden only under the last data row. With six items, position 5 gets
            // no divider and the button row follows it.
            boolean visible = position != (items.size() - 1);
            holder.setDividerVisible(visible);
            return holder.itemView;
        }
        
        private View createClearAllView(ViewGroup parent) {
            boolean isNightMode = BrowserSettings.getInstance().isNightMode();
            int layoutResId = isNightMode ? R.layout.clear_button_dark : R.layout.clear_button;
            View view = LayoutInflater.from(getActivity()).inflate(layoutResId, parent, false);
            // Each rebuild of this row replaces the shared reference, so item clicks act on the
            // most recently built button.
            clearAllButton = (Button) view.findViewById(R.id.clear_all_button);
            if (allCleared()) {
                clearAllButton.setText(R.string.clear_all_already);
                clearAllButton.setEnabled(false);
            }
            clearAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserSettings.getInstance().clearAllData();
                    for (DataItem item : items) {
                        item.cleared = true;
                    }
                    // Refreshing makes the list call getView again. Each item row is rebuilt
                    // showing its cleared label, and the new button row comes up disabled because
                    // allCleared is now true.
                    adapter.notifyDataSetChanged();
                    Analytics.logEvent("cleardata_events", "clearall");
                }
            });
            return view;
        }
    
        @Override
        public DataItem getItem(int position) {
            return items.get(position);
        }
        
        public boolean allCleared() {
            for (DataItem item : items) {
                if (!item.cleared) {
                    return false;
                }
            }
            return true;
        }
    
        /**
         * A null list gives 0 rows. Six items give a count of 7: positions 0 to 5 are items and
         * position 6 is the button.
         */
        @Override
        public int getCount() {
            // One extra row at the end for the clear-all button
            return items == null ? 0 : items.size() + 1;
        }
        
        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_BUTTON;
        }
    
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids do not tell rows apart.
            return 0;
        }
    
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_BUTTON:
                    return createClearAllView(parent);
                case VIEW_TYPE_ITEM:
                default:
                    return createItemView(position, parent);
            }
        }
    }
    
    private void populateList() {
        List<DataItem> items = new ArrayList<>(DEFAULT_CAPACITY);
        String keys[] = getResources().getStringArray(R.array.pref_clear_data_choices);
        String values[] = getResources().getStringArray(R.array.pref_clear_data_values);
        String descriptions[] = getResources().getStringArray(R.array.pref_clear_data_descriptions);
        // values and descriptions must have at least as many entries as keys, or indexing throws.
        // keys supply display names, and values supply the keys passed to clearData.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = values[i];
            String description = descriptions[i];
            items.add(new DataItem(key, description, value));
        }
        ListView listView = getPreferenceListView();
        // Without a list view the items are built but no adapter is set, which leaves adapter
        // null.
        if (listView == null) return;
        adapter = new DataAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list is filled after the base class builds its view. Each new view gets a fresh
        // adapter in which no item is marked cleared.
        populateList();
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        setTitle(getText(R.string.pref_privacy_clear_data).toString());
    }
}
