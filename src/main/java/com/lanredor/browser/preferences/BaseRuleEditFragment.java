/*
 * Builds the edit screen. The rules from readRules are copied into a list that the adapter shows
 * directly. Adding and deleting both change that list and then call saveAndShow, which saves,
 * updates the empty notice and refreshes the rows. The subclass decides which rules are rejected,
 * which accepted and where a new one goes. canSubscribe hides the add row, and each resume shows
 * the page's title.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An editable list of rules (custom filter rules, script-blocked sites): a field with an add
 * button over the list, each row with a delete button. The subclass reads, checks and saves the
 * rules; an empty list shows its notice.
 */
public abstract class BaseRuleEditFragment extends BasePreferenceFragment {

    /**
     * A string resource, shown as the title on every resume.
     */
    private final int titleResId;
    protected TextView emptyTextView;
    protected View ruleListView;
    private List<String> rules;
    private ArrayAdapter<String> adapter;

    public BaseRuleEditFragment(int titleResId) {
        this.titleResId = titleResId;
    }

    public abstract List<String> readRules(Context context);

    public abstract void saveRules(Context context, List<String> rules);

    public abstract void addRuleFirst(List<String> rules, String item);

    public abstract boolean isAcceptedRule(String item);

    protected abstract boolean isRejectedRule(String item);

    public abstract String getExampleRule();

    protected abstract String getErrorPrompt();

    public abstract void showDefaultRules();

    public abstract void updateEmptyView(List<String> rules);

    /** A subscribed list is read, not edited. */
    protected boolean canSubscribe() {
        return false;
    }

    protected boolean allowsAddItems() {
        // The add row shows only when the list is not subscribed.
        return !canSubscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rule_edit_fragment, container, false);
        emptyTextView = (TextView) view.findViewById(R.id.empty_text);
        ruleListView = view.findViewById(R.id.rule_list);
        final EditText input = (EditText) view.findViewById(R.id.input);
        input.setHint(getExampleRule());
        view.findViewById(R.id.add_rule).setVisibility(allowsAddItems() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.add).setOnClickListener(v -> addRule(input));
        // A mutable copy, so edits never touch the list that readRules returned.
        rules = new ArrayList<>(readRules(getActivity()));
        // The adapter is backed by the same list, so a change shows once notifyDataSetChanged
        // runs.
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.rule_item, R.id.rule, rules) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Set on every getView, so a recycled row deletes the position it now shows.
                row.findViewById(R.id.delete).setOnClickListener(v -> {
                    rules.remove(position);
                    saveAndShow();
                });
                return row;
            }
        };
        ((ListView) ruleListView).setAdapter(adapter);
        // Runs before updateEmptyView, so the notice reflects whatever the defaults show.
        showDefaultRules();
        updateEmptyView(rules);
        return view;
    }

    /** A rule the subclass rejects shows its error; an accepted new one goes into the list. */
    private void addRule(EditText input) {
        String item = input.getText().toString().trim();
        // Rejection is checked first and shows an error. An item neither rejected nor accepted, or
        // already listed after trimming, is ignored and stays in the field. Example: " a.com "
        // equals a listed "a.com", so nothing changes.
        if (isRejectedRule(item)) {
            input.setError(getErrorPrompt());
        } else if (isAcceptedRule(item) && !rules.contains(item)) {
            addRuleFirst(rules, item);
            // The field is cleared only when the rule was added.
            input.setText("");
            saveAndShow();
        }
    }

    private void saveAndShow() {
        // Each edit is saved at once, before the view updates.
        saveRules(getActivity(), rules);
        updateEmptyView(rules);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, since a sub-page may have changed the bar's title.
        setTitle(getString(titleResId));
    }
}
