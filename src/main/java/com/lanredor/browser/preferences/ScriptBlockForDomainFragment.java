/*
 * Edits the list of hosts for which scripts are blocked, using the rule editing screen of
 * BaseRuleEditFragment. Hosts are read and saved through AdblockManager's disabled-host list, and
 * each new entry is checked by isAcceptedRule. The page switches between a notice text when the
 * list is empty and the sorted list otherwise.
 */
package com.lanredor.browser.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanredor.browser.R;
import com.lanredor.browser.adblock.AdblockManager;
import com.lanredor.browser.util.DomainValidator;
import com.lanredor.browser.util.RuleParser;

import java.util.Collections;
import java.util.List;

public class ScriptBlockForDomainFragment extends BaseRuleEditFragment {

    public ScriptBlockForDomainFragment() {
        super(R.string.pref_script_block_domain);
    }

    @Override
    public List<String> readRules(Context context) {
        return AdblockManager.getInstance().getDisabledHosts();
    }

    @Override
    public void saveRules(Context context, List<String> items) {
        AdblockManager.getInstance().saveDisabledHosts(items);
    }

    /**
     * Rejection is the exact inverse of isAcceptedRule.
     */
    @Override
    protected boolean isRejectedRule(String domain) {
        return !isAcceptedRule(domain);
    }

    @Override
    protected String getErrorPrompt() {
        return getString(R.string.js_disable_host_error_prompt);
    }

    @Override
    protected boolean allowsAddItems() {
        return true;
    }

    @Override
    public String getExampleRule() {
        return getString(R.string.example_host);
    }

    /**
     * Both checks must pass. DomainValidator must accept the text, then the host parsed by
     * RuleParser must contain a dot and must not end with one. A host such as localhost fails
     * here, and a parse exception also rejects the entry.
     */
    @Override
    public boolean isAcceptedRule(String domain) {
        if (!DomainValidator.isValid(domain)) {
            return false;
        }

        try {
            String host = new RuleParser(domain).getHost();

            return !TextUtils.isEmpty(host) && host.contains(".") && !host.endsWith(".");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void addRuleFirst(List<String> rules, String domain) {
        // The domain is appended. When updateEmptyView runs, a non-empty list is then sorted.
        rules.add(domain);
    }

    @Override
    public void showDefaultRules() {
        emptyTextView.setText(R.string.pref_script_block_domain_notice);
    }

    @Override
    public void updateEmptyView(List<String> rulesList) {
        // Sorting happens in place on the list passed in, so the caller's list ends up sorted too.
        if (rulesList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            ruleListView.setVisibility(View.GONE);
        } else {
            Collections.sort(rulesList);
            emptyTextView.setVisibility(View.GONE);
            ruleListView.setVisibility(View.VISIBLE);
        }
    }
}
