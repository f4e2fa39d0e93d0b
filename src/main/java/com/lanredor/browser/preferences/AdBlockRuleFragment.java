/*
 * Edits the user's own ad-block rules on top of BaseRuleEditFragment. Candidate lines are sorted
 * into accepted, rejected or comment lines, new rules go to the head of the list, and reading and
 * saving go through AdblockManager. When the list is empty, a prompt with a clickable link is
 * shown instead.
 */
package com.lanredor.browser.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.lanredor.browser.R;
import com.lanredor.browser.adblock.AdblockManager;
import com.lanredor.browser.util.AdRuleValidator;
import com.lanredor.browser.util.IntentNavigator;

import support.collection.CaseInsensitiveMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AdBlockRuleFragment extends BaseRuleEditFragment {
	
	public AdBlockRuleFragment() {
		super(R.string.custom_rules_title);
	}

    /**
     * For each label, colours its first occurrence in baseString and makes it open the mapped URL.
     * If any label is absent, the text is shown plain and no spans are applied, not even those
     * already built.
     */
    private void setLinkedRules(String baseString, CaseInsensitiveMap<String, String> strLinksMap) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(baseString);
        Iterator<Map.Entry<String, String>> it = strLinksMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            final String label = item.getKey();
            final String link = item.getValue();
            int start = baseString.indexOf(label);
            if (start == -1) {
                emptyTextView.setText(baseString);
                return;
            }
            int end = start + label.length();
            spannableString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.settings_text_enabled)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            IntentNavigator.openInBrowser(getActivity(), link);
                        }
                    },
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        emptyTextView.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps; without it the link
        // would only be coloured.
        emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }	

    private boolean isCommentRule(String line) {
    	return line.startsWith("!");
    }
    
    /**
     * Returns false only when the line holds both "##" and a single quote: "##div[title='x']" is
     * unsupported, while "##.banner" or "##div" pass.
     */
    private boolean isSupportedRule(String line) {
    	if (!line.contains("##") || !line.contains("'"))
    			return true;
    	return false;
    }
    
    @Override
    public void addRuleFirst(List<String> rules, String item) {
        // Inserted at index 0, so a newly added rule appears at the top of the list.
        rules.add(0, item);
    }

    @Override
    public boolean isAcceptedRule(String item) {
        return AdRuleValidator.isValidRule(item) && isSupportedRule(item) && !isCommentRule(item);
    }

    @Override
    protected boolean isRejectedRule(String item) {
        // Comment lines starting with "!" are neither accepted nor rejected; only non-comment
        // lines that fail validation or the support check count as rejected.
        return !isCommentRule(item) && (!AdRuleValidator.isValidRule(item) || !isSupportedRule(item));
    }
	
    @Override
    protected boolean canSubscribe() {
    		return false;
    }

	@Override
	public String getExampleRule() {
		return getString(R.string.example_adblock_rule);
	}

	@Override
	protected String getErrorPrompt() {
		return getString(R.string.adblock_rules_error_prompt);
	}

	@Override
	public void showDefaultRules() {
    		CaseInsensitiveMap<String, String> linkedRules = new CaseInsensitiveMap<>();
        linkedRules.put(getString(R.string.adblockplus_label), getString(R.string.adblockplus_url));
        setLinkedRules(getString(R.string.null_rules_prompt), linkedRules);
	}

	@Override
	public void updateEmptyView(List<String> list) {
		// Swaps the list and the prompt so that exactly one of them is visible.
		if (list.size() == 0) {
        	emptyTextView.setVisibility(View.VISIBLE);
        	ruleListView.setVisibility(View.GONE);
        } else {
        	emptyTextView.setVisibility(View.GONE);
        	ruleListView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public List<String> readRules(Context ctx) {
		return AdblockManager.getInstance().readCustomRules();
	}

	@Override
	public void saveRules(Context ctx, List<String> datas) {
		AdblockManager.getInstance().saveCustomRules(datas);
	}

}
