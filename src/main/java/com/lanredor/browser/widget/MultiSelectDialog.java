/*
 * Shows a list of items in which each tap toggles a position in a map from index to its decimal
 * string: tapping item 2 adds the key 2 with the value "2", and tapping it again removes it. The
 * list, and optionally a text field, are built in onCreate after the base dialog's views exist and
 * are added through setCustomView. On the positive button, the base handler dismisses and calls
 * any positive listener, including the input listener wired when the field is shown. The
 * subclass's onSelectionConfirmed then receives the same map.
 */
package com.lanredor.browser.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;

import androidx.collection.ArrayMap;

import java.util.Map;

public abstract class MultiSelectDialog extends BuilderDialog implements AdapterView.OnItemClickListener {


    public class MultiSelectItemHolder {

        public TextView label;

        public ImageView icon;
    }

    /**
     * Rows reuse convertView through the holder kept in its tag. Each row's icon is selected when
     * its position is a key of selectedItems.
     */
    public class MultiSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The constructors leave items null when given null or empty items, and that shows an
            // empty list.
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
            MultiSelectItemHolder holder = null;
            if (convertView == null) {
                holder = new MultiSelectItemHolder();
                int layout = BrowserSettings.getInstance().isNightMode() ? R.layout.multiselect_dialog_list_item_dark : R.layout
                        .multiselect_dialog_list_item;
                // A non-zero layoutResId from the constructor replaces both the day and night row
                // layouts. It must contain content_item and image views.
                rowView = LayoutInflater.from(getContext()).inflate(layoutResId != 0 ?
                        layoutResId : layout, null);
                holder.label = (TextView) rowView.findViewById(R.id.content_item);
                holder.icon = (ImageView) rowView.findViewById(R.id.image);
                rowView.setTag(holder);
            } else {
                holder = (MultiSelectItemHolder) convertView.getTag();
                rowView = convertView;
            }
            // Items must be String instances for this cast to succeed.
            String text = (String) getItem(position);
            holder.label.setText(text);
            holder.icon.setSelected(selectedItems.containsKey(position));
            return rowView;
        }
    }

    private CharSequence[] items;
    /**
     * Keys are item positions and values are those positions as strings. The same map object is
     * passed to listeners, not a copy.
     */
    private Map<Integer, String> selectedItems=new ArrayMap<>();
    private ListView listView;
    private int layoutResId;
    private boolean hasInput;
    private String inputText;
    private String inputHint;
    private MultiSelectInputListener inputListener;

    /**
     * Called after the dialog is dismissed and after any positive listener has run, with the live
     * selection map.
     */
    public abstract void onSelectionConfirmed(Map<Integer, String> selectedIndex);

    public MultiSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public MultiSelectDialog(Context context, int layoutResId, CharSequence[] items) {
        this(context, BrowserSettings.getInstance().isNightMode() ? R.style.BrowserDialogDark : R.style.BrowserDialog);
        if (items != null && items.length > 0) {
            this.items = items;
        }
        this.layoutResId = layoutResId;
    }

    public MultiSelectDialog(Context context, CharSequence[] items) {
        this(context, BrowserSettings.getInstance().isNightMode() ? R.style.BrowserDialogDark : R.style.BrowserDialog);
        if (items != null && items.length > 0) {
            this.items = items;
        }

    }

    /**
     * hasInput shows the edit field. The input listener receives the field's text and the
     * live selection map.
     */
    public MultiSelectDialog(Context context, int layoutResId, CharSequence[] items, boolean hasInput, String inputText, String inputHint, MultiSelectInputListener inputListener) {
        this(context, layoutResId, items);
        this.hasInput = hasInput;
        this.inputText = inputText;
        this.inputHint = inputHint;
        this.inputListener = inputListener;
    }

    /**
     * Runs from onCreate after the base setupViews, so contentLayout exists and setCustomView adds
     * the view immediately.
     */
    private void setupViews() {
        int layout = BrowserSettings.getInstance().isNightMode() ? R.layout.dialog_edit_multi_select_dark : R.layout.dialog_edit_multi_select;
        View v = View.inflate(getContext(), layout, null);
        listView = (ListView) v.findViewById(R.id.list);
        setCustomView(v);
        listView.setDividerHeight(0);
        listView.setPadding(0, (int) getContext().getResources().getDimension(R.dimen.dialog_content_padding_top), 0, 0);
        listView.setOnItemClickListener(this);
        MultiSelectAdapter adapter = new MultiSelectAdapter();
        listView.setAdapter(adapter);
        // The field and its underline are made visible only on this path.
        if (hasInput) {
            final EditText editText = (EditText) v.findViewById(R.id.input);
            editText.setVisibility(View.VISIBLE);
            final View inputLine = v.findViewById(R.id.input_line);
            inputLine.setVisibility(View.VISIBLE);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputLine.setBackgroundResource(R.color.add_book_mark_save);
                }
            });
            if (!TextUtils.isEmpty(inputText)) {
                editText.setText(inputText);
            }
            if (!TextUtils.isEmpty(inputHint)) {
                editText.setHint(inputHint);
            }
            // Disables the positive button while the field is empty. inputText is set above,
            // before this watcher is attached, so only edits fire it.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    getPositiveButton().setEnabled(!TextUtils.isEmpty(editText.getText().toString()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Replaces any positive listener set before creation.
            setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String text = editText.getText().toString();
                    if (inputListener != null) {
                        inputListener.onInputConfirmed(text, selectedItems);
                    }
                }
            });
        }
    }

    /**
     * Negative indexes are ignored. An index past the end is stored but matches no row.
     */
    public void selectItem(int index) {
        if (index >= 0) {
            this.selectedItems.put(index,""+index);
        }
    }

    /**
     * A null or empty map leaves the current selection unchanged rather than clearing it;
     * otherwise its entries replace the selection.
     */
    public void setSelectedItems(Map<Integer, String> selectedItems) {
        if (selectedItems != null && selectedItems.size() > 0) {
            this.selectedItems.clear();
            this.selectedItems.putAll(selectedItems);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    /**
     * Toggles the tapped position in the map, then redraws the rows so their icons follow the map.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!selectedItems.containsKey(position)){
            selectedItems.put(position,""+position);
        }else{
            selectedItems.remove(position);
        }
        ((MultiSelectAdapter) parent.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onPositiveClicked() {
        // The order is: dismiss, then any positive listener, then onSelectionConfirmed.
        super.onPositiveClicked();
        onSelectionConfirmed(selectedItems);
    }
}
