/*
 * Shows a single-choice list for one setting, chosen by the "key" argument (search engine, user
 * agent, default text encoding or toolbar style), and puts a check mark on the current value.
 * onCreateView calls setupList, which loads the current value into selectedValue, loads the
 * choices into values and builds a matching adapter. Each row stores its value under
 * R.id.item_tag. onItemClick reads that tag and updates selectedValue. After a 200 ms debounce,
 * refreshTask redraws the rows and calls commitSelection, which waits another 200 ms, reports key
 * and value to the listener and closes the page. The custom user agent entry first goes through an
 * edit dialog.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.ThreadUtils;
import com.lanredor.browser.search.ImageLoader;
import com.lanredor.browser.search.SearchEngine;
import com.lanredor.browser.search.SearchEngineFactory;
import com.lanredor.browser.widget.BuilderDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioFragment extends BasePreferenceFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * May stay null, so every call to it is guarded.
     */
    private SettingChangeListener listener;
    /**
     * Set in setupList from the fragment arguments. Both adapters and both click handlers branch
     * on it, so it must be set before the list is shown.
     */
    private String key;
    private BaseAdapter adapter;
    /**
     * Per-row values for the encoding and toolbar cases. For user agent it holds the display
     * labels, one of which is read by index as the dialog title. The search engine case does not
     * set it.
     */
    private ArrayList<String> values;
    /**
     * Value of the current choice in the same form as the row tags: an engine name, a user agent
     * index as text, an encoding value or a toolbar style value.
     */
    private String selectedValue;

    /**
     * Kept as one instance so onItemClick can cancel a pending run with removeCallbacks. Several
     * taps within 200 ms then lead to a single redraw and commit.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            commitSelection();
        }
    };

    /**
     * Copies the array into a new mutable list, in array order.
     */
    private ArrayList<String> toList(String[] origin) {
        ArrayList<String> newList = new ArrayList<>();
        Collections.addAll(newList, origin);
        return newList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null tag, or the row that is already selected, leaves selectedValue as it is. Control
        // still reaches the delayed refresh, so the same value is committed again and the page
        // closes.
        String tag = (String) view.getTag(R.id.item_tag);
        if (tag != null && !selectedValue.equals(tag)) {
            // "4" is the custom user agent entry, which needs a user agent string first
            if (key.equals("user_agent") && tag.equals("4")) {
                // The dialog is needed only when switching to the custom entry while no custom
                // string is stored. For example, with current agent 0 and an empty custom string,
                // the dialog opens and the method returns without scheduling a commit. If a string
                // is already stored, the entry is selected directly.
                final int uaTagValue = Integer.parseInt(tag);
                int currentUa = BrowserSettings.getInstance().getUserAgent();
                if (currentUa != uaTagValue && TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgentCustomise())) {
                    showCustomUaDialog(tag);
                    return;
                }
            }
            selectedValue = tag;
        }

        // Removing first restarts the 200 ms wait on every tap.
        ThreadUtils.removeCallbacks(refreshTask);
        ThreadUtils.postDelayed(refreshTask, 200);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press edits the custom string only when the custom entry is already active and
        // has a stored string. Returning true consumes the press in that case.
        String tag = (String) view.getTag(R.id.item_tag);
        if (key.equals("user_agent") && !TextUtils.isEmpty(tag) && tag.equals("4")) {
            final int uaTagValue = Integer.parseInt(tag);
            int currentUa = BrowserSettings.getInstance().getUserAgent();
            if (currentUa == uaTagValue && !TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgentCustomise())) {
                showCustomUaDialog(tag);
                return true;
            }
        }

        return false;
    }

    /**
     * Prefills the editor with the stored custom string, or, if none is stored, with the agent
     * built by buildUserAgent. The dialog title is the label at the entry's index in values.
     */
    private void showCustomUaDialog(final String value) {
        int tagValue = Integer.parseInt(value);
        String tmpUa;
        if (TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgentCustomise())) {
            tmpUa = BrowserSettings.getInstance().buildUserAgent();
        } else {
            tmpUa = BrowserSettings.getInstance().getUserAgentCustomise();
        }
        final String currentValue = tmpUa;
        BuilderDialog.createEditDialog(getActivity(), values.get(tagValue),
                "",
                currentValue,
                new BuilderDialog.TextInputListener() {
                    @Override
                    public void onTextConfirmed(String text) {
                        // Empty text, or text that matches the prefill, changes nothing and leaves
                        // the selection as it was. Otherwise the string is stored and the listener
                        // is told at once. The selection is redrawn and commitSelection reports
                        // the value again after its delay before closing.
                        if (!currentValue.equals(text) && !TextUtils.isEmpty(text)) {
                            BrowserSettings.getInstance().setUserAgentCustomise(text);
                            if (listener != null)
                                listener.onSettingChanged(key, value);
                            selectedValue = value;
                            adapter.notifyDataSetChanged();
                            commitSelection();
                        }
                    }
                }
        ).show();
    }

    /**
     * Every case sets the title, selectedValue and adapter, and closes the page when there is no
     * current value or no choices.
     */
    private void setupList() {
        key = getArguments().getString("key");

        switch (key) {
            case "search_engine":

                setTitle(getString(R.string.pref_search_engine_dialog_title));

                // Engine rows are tagged with getName, so the stored engine name is compared to
                // those tags directly.
                selectedValue = BrowserSettings.getInstance().getSearchEngineName();

                List<SearchEngine> searchEngines = SearchEngineFactory.getInstance(getActivity()).getEngines();

                if (TextUtils.isEmpty(selectedValue) || searchEngines == null || searchEngines.size() == 0) {
                    dismissPage();
                }

                adapter = new SearchEngineAdapter(getActivity(), searchEngines);

                break;
            case "user_agent":

                setTitle(getString(R.string.pref_ua));

                String[] uas = getResources().getStringArray(R.array.pref_user_agent_choices);

                // The stored agent is an int turned into text, matching the tags that
                // StringListAdapter builds from row positions.
                selectedValue = String.valueOf(BrowserSettings.getInstance().getUserAgent());
                values = toList(uas);

                if (TextUtils.isEmpty(selectedValue) || uas == null || uas.length == 0) {
                    dismissPage();
                }

                adapter = new StringListAdapter(getActivity(), values);
                break;
            case "default_text_encoding":

                setTitle(getString(R.string.pref_default_text_encoding));

                selectedValue = BrowserSettings.getInstance().getDefaultTextEncoding();

                String[] values = getResources().getStringArray(R.array.pref_default_text_encoding_choices);

                // Labels come from the choices array and tags from the values array, so the two
                // arrays must line up index by index.
                this.values = toList(getActivity().getResources().getStringArray(R.array.pref_default_text_encoding_values));

                if (TextUtils.isEmpty(selectedValue) || values == null || values.length == 0) {
                    dismissPage();
                }

                adapter = new StringListAdapter(getActivity(), toList(values));
                break;
            case "toolbar_style":
                setTitle(getString(R.string.pref_toolbar_style));
                String[] toolbarStyles = getResources().getStringArray(R.array.pref_toolbar_styles);
                this.values = toList(getResources().getStringArray(R.array.pref_toolbar_style_values));
                // The stored style is used as an index into the values array. For example, style 1
                // selects values.get(1), so the stored style must lie within that array's range.
                selectedValue = this.values.get(BrowserSettings.getInstance().getToolbarStyle());
                if (TextUtils.isEmpty(selectedValue) || toolbarStyles == null || toolbarStyles.length == 0) {
                    dismissPage();
                }

                adapter = new StringListAdapter(getActivity(), toList(toolbarStyles));
                break;
        }

        // listView comes from the base fragment and gets both listeners from this class.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Reads selectedValue when the delayed task runs, not when it is posted. The delay keeps the
     * redrawn check mark on screen for 200 ms before the page closes.
     */
    public void commitSelection() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSettingChanged(key, selectedValue);
                dismissPage();
            }
        }, 200);
    }

    /**
     * Must be set before a choice is made, or the change is not reported.
     */
    public void setListener(SettingChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void dismissPage() {
        super.dismissPage();
    }

    /**
     * setupList runs after super.onCreateView so the base view exists before the list is set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentMainView = super.onCreateView(inflater, container, savedInstanceState);

        setupList();

        return fragmentMainView;
    }

    /**
     * Rows show an engine icon and label. Each row is tagged with the engine name, which is what
     * onItemClick compares against selectedValue.
     */
    private class SearchEngineAdapter extends BaseAdapter {
        private ArrayList<SearchEngine> engines = new ArrayList<>();
        private Context context;

        public SearchEngineAdapter(Context context, List<SearchEngine> engines) {
            replaceEngines(engines);
            this.context = context;
        }

        /**
         * A null or empty list leaves the current contents unchanged.
         */
        public void replaceEngines(List<SearchEngine> engines) {
            if (engines != null && engines.size() > 0) {
                this.engines.clear();
                this.engines.addAll(engines);
            }
        }

        @Override
        public int getCount() {
            return engines == null ? 0 : engines.size();
        }

        @Override
        public Object getItem(int i) {
            return engines.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // The night-mode layout is chosen only when a row is first inflated. Recycled rows
            // keep the layout they were created with.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        BrowserSettings.getInstance().isNightMode() ? R.layout.radio_fragment_item_dark : R.layout.radio_fragment_item,
                        viewGroup,
                        false);

                holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.content_item);
                holder.checkMark = (ImageView) view.findViewById(R.id.select);
                holder.divider = (ImageView) view.findViewById(R.id.divider);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            SearchEngine searchEngine = engines.get(i);

            // A null entry yields no row view.
            if (searchEngine == null)
                return null;

            holder.icon.setVisibility(View.VISIBLE);
            String key = searchEngine.getName();
            // The icon is looked up by engine name, not by label.
            ImageLoader.load(context, holder.icon, key);

            holder.title.setText(searchEngine.getLabel());

            // The check mark appears only when both the name and the selection are non-empty and
            // equal.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(selectedValue) && key.equals(selectedValue)) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }

            // The last row hides its divider. For example, with 3 engines, only row 2 has no
            // divider.
            if (i == engines.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The tag read back by onItemClick and onItemLongClick.
            view.setTag(R.id.item_tag, key);

            return view;
        }
    }

    /**
     * Rows show plain labels. The value each row stands for is derived from key rather than from
     * the label text.
     */
    private class StringListAdapter extends BaseAdapter {
        private ArrayList<String> items = new ArrayList<>();
        private Context context;

        public StringListAdapter(Context context, ArrayList<String> items) {
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }

            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        BrowserSettings.getInstance().isNightMode() ? R.layout.radio_fragment_item_dark : R.layout.radio_fragment_item,
                        viewGroup,
                        false);

                holder = new ItemHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.content_item);
                holder.summary = (TextView) view.findViewById(R.id.content_item_summary);
                holder.checkMark = (ImageView) view.findViewById(R.id.select);
                holder.divider = (ImageView) view.findViewById(R.id.divider);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            String item = items.get(i);

            holder.title.setText(item);

            // Stays null for any other key, so such a row is never checked and a tap on it does
            // not change the selection.
            String value = null;

            switch (key) {
                case "user_agent":
                    if (values != null && items.size() > i) {
                        // The user agent value is the row position as text. For example, the third
                        // row is tagged "2".
                        value = String.valueOf(i);
                    }
                    break;
                case "default_text_encoding":
                    if (values != null && items.size() > i) {
                        value = values.get(i);
                    }
                    break;
                case "toolbar_style":
                    if (values != null && items.size() > i) {
                        value = values.get(i);
                    }
                    break;
            }

            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(selectedValue) && value.equals(selectedValue)) {
                holder.checkMark.setVisibility(View.VISIBLE);

                // The summary line is filled and shown only when the custom agent row is the
                // selected one.
                if (selectedValue.equals("4") && key.equals("user_agent")) {
                    holder.summary.setText(getActivity().getResources()
                            .getString(R.string.pref_customise_ua_summary));
                    holder.summary.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkMark.setVisibility(View.INVISIBLE);
            }

            if (i == items.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            view.setTag(R.id.item_tag, value);

            return view;
        }
    }

    /**
     * summary is set only by StringListAdapter and stays null in search engine rows.
     */
    public class ItemHolder {
        private ImageView icon;
        private TextView title;
        private TextView summary;
        private ImageView checkMark;
        private ImageView divider;
    }
}
