/*
 * Single-choice list dialog. Tapping a row records its position, redraws the rows so only that
 * row's icon is selected, and dismisses 50 ms later. The dismiss override reports selectedIndex to
 * onIndexSelected before closing, so any call to dismiss on this dialog reports the current index.
 * The base button handlers call Dialog.dismiss directly and so report nothing.
 */
package com.lanredor.browser.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;

public abstract class RadioDialog extends BuilderDialog implements AdapterView.OnItemClickListener {

    public abstract void onIndexSelected(int index);

    public class RadioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            RadioItemHolder holder = null;
            if (convertView == null) {
                holder = new RadioItemHolder();
                // The row layout follows night mode, even though the items constructor always uses
                // the light dialog style.
                int layout = BrowserSettings.getInstance().isNightMode() ? R.layout.radio_dialog_list_item_dark : R.layout
                        .radio_dialog_list_item;
                rowView = LayoutInflater.from(getContext()).inflate(layout, null);
                holder.label = (TextView) rowView.findViewById(R.id.content_item);
                holder.icon = (ImageView) rowView.findViewById(R.id.image);
                rowView.setTag(holder);
            } else {
                holder = (RadioItemHolder) convertView.getTag();
                rowView = convertView;
            }
            // Items must be String instances for this cast to succeed.
            String text = (String) getItem(position);
            holder.label.setText(text);
            holder.icon.setSelected(selectedIndex == position);
            return rowView;
        }
    }

    class RadioItemHolder {

        private TextView label;

        private ImageView icon;
    }

    private CharSequence[] items;

    /**
     * Position of the selected row. A -1 from callers is stored as 0.
     */
    private int selectedIndex;

    private ListView listView;

    public RadioDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Null or empty items leave items null and the list empty.
     */
    public RadioDialog(Context context, CharSequence[] items, int selectedIndex) {
        this(context, R.style.BrowserDialog);
        if (items != null && items.length > 0) {
            this.items = items;
        }
        setSelectedIndex(selectedIndex);
    }

    private void setupViews() {
        // The ListView is created in code rather than inflated, and it is added after the base
        // views exist.
        listView = new ListView(getContext());
        setCustomView(listView);
        listView.setDividerHeight(0);
        listView.setPadding(0, (int) getContext().getResources().getDimension(R.dimen.dialog_content_padding_top), 0, 0);
        listView.setOnItemClickListener(this);
        RadioAdapter adapter = new RadioAdapter();
        listView.setAdapter(adapter);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Maps -1 to 0, so "no selection" selects the first row. Other values, including
        // out-of-range ones, are kept: 5 stays 5, and then no row of a three-item list shows as
        // selected.
        this.selectedIndex = selectedIndex == -1 ? 0 : selectedIndex;
    }

    @Override
    public void dismiss() {
        // Reports the index before the base dismiss runs.
        onIndexSelected(selectedIndex);
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        ((RadioAdapter) parent.getAdapter()).notifyDataSetChanged();
        // The Handler binds to the looper of the calling thread, which is the UI thread for item
        // clicks, so the dismiss also runs there. The delay lets the redrawn selection appear
        // before the dialog closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RadioDialog.this.dismiss();
            }
        }, 50);
    }
}
