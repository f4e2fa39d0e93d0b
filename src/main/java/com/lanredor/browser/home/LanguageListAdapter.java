/*
 * Shows a list of language names read from a string-array resource whose entries alternate between
 * a display label and its code. Loading splits that array into two lists that stay in step by
 * index, so row i stands for labels[i] and codes[i]. A click on a row hands that pair to the
 * registered listener. The two getSelected helpers check the values stored in BrowserSettings
 * against the loaded lists and fall back to a loaded entry when no match is found.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click listener for every row and finds the row through the position
 * stored in the view's tag.
 */
public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Labels and codes are parallel lists; one index addresses the same language in both.
     */
    private List<String> labels;
    private List<String> codes;
    private LanguageSelectListener listener;
    /**
     * Picks which array is loaded: the translate list when true, otherwise the general language
     * list.
     */
    private boolean translateMode;

    public interface LanguageSelectListener {
        void onLanguageSelected(String label, String code);
    }

    public LanguageListAdapter(Context context) {
        this(context, false);
    }

    public LanguageListAdapter(Context context, boolean forTranslate) {
        this.context = context;
        this.translateMode = forTranslate;
        loadLanguages();
    }

    private void loadLanguages() {
        labels = new ArrayList<>();
        codes = new ArrayList<>();
        String[] list = context.getResources().getStringArray(
                translateMode ? R.array.words_translate_language : R.array.language);
        // Even indexes go to labels and odd ones to codes, so an array {A, a, B, b} yields labels
        // [A, B] and codes [a, b].
        for (int i = 0; i < list.length; i++) {
            if (i % 2 == 0) {
                labels.add(list[i]);
            } else if (i % 2 == 1) {
                codes.add(list[i]);
            }
        }
    }

    /**
     * Returns the stored translate country only if it matches a loaded code, otherwise the code of
     * the label getSelectedLanguage shows. The array must hold at least one pair.
     */
    public String getSelectedTranslateLanguage() {
        String selected = BrowserSettings.getInstance().getTranslateCountry();
        for (int i = 0; i < codes.size(); i++) {
            if (selected.equals(codes.get(i))) {
                return selected;
            }
        }
        // Falls back through the label: the label's index in labels picks the code at that same
        // index in codes.
        return codes.get(labels.indexOf(getSelectedLanguage()));
    }

    public String getSelectedLanguage() {
        String selected = BrowserSettings.getInstance().getTranslateLanguage();
        for (int i = 0; i < labels.size(); i++) {
            if (selected.equals(labels.get(i))) {
                return selected;
            }
        }
        // A stored label that matches no loaded label falls back to the first label.
        return labels.get(0);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.label.setText(labels.get(position));
        // The listener is the adapter itself, so binding adds no new object per row.
        holder.itemView.setOnClickListener(this);
        // Recycled views are rebound to new positions, so the tag is reset on every bind to keep
        // onClick reading the current row.
        holder.itemView.setTag(position);
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView =
                LayoutInflater.from(context).inflate(R.layout.view_language_list, parent, false);
        return new LanguageViewHolder(rootView);
    }

    public void setOnLanguageSelectListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks before setOnLanguageSelectListener is called are ignored.
        if (listener != null) {
            listener.onLanguageSelected(
                    labels.get((int) v.getTag()), codes.get((int) v.getTag()));
        }
    }

    /**
     * Declared as an inner class so the constructor can read the adapter's context for the
     * night-mode text color.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.language);
            // 夜间模式
            if (BrowserSettings.getInstance().isNightMode()) {
                label.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }
}
