/*
 * Shows a list of typed search inputs, each row holding an icon chosen by whether its text is a
 * search term or a URL, the text itself and a delete button. The adapter is the click listener for
 * every row and delete button. Each bound view carries its adapter position as a tag, and onClick
 * reads it back and dispatches by view id to the SearchSuggestionListener, passing the trimmed
 * text on selection or the bean's own index on delete.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.R;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.bean.InputWordBean;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> implements
        View.OnClickListener{
    private List<InputWordBean> items = new ArrayList<>();
    private SearchSuggestionListener listener;
    private Context context;
    private boolean darkMode;

    public SearchSuggestionAdapter(Context context, boolean darkMode) {
        this.context = context;
        this.darkMode = darkMode;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View container = inflater.inflate(R.layout.search_input_suggestion, parent, false);
        // Dark mode is fixed when the adapter is built, so the holder applies its dark colours
        // once, at creation.
        return new SuggestionViewHolder(container,darkMode);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        holder.deleteView.setOnClickListener(this);
        holder.itemView.setOnClickListener(this);
        int defaultIcon = R.drawable.ic_browser_search_icon;
        // UrlUtils.isSearchInput picks the search icon for search terms and the URL icon
        // otherwise, each with a light and a dark variant.
        if (!darkMode) {
            defaultIcon = R.drawable.ic_browser_search_icon;
            if (UrlUtils.isSearchInput(items.get(position).getInputWord())) {
                defaultIcon = R.drawable.ic_browser_search_icon;
            }else {
                defaultIcon = R.drawable.ic_browser_search_url_default_icon;
            }
        }else {
            defaultIcon = R.drawable.ic_browser_search_icon_dark;
            if (UrlUtils.isSearchInput(items.get(position).getInputWord())){
                defaultIcon = R.drawable.ic_browser_search_icon_dark;
            }else {
                defaultIcon = R.drawable.ic_browser_search_url_default_icon_dark;
            }
        }
        holder.iconView.setImageResource(defaultIcon);

        holder.contentView.setText(items.get(position).getInputWord());
        // Both views get the position as a tag because onClick reads it back to find the item.
        holder.itemView.setTag(position);
        holder.deleteView.setTag(position);
    }

    public void setListener(SearchSuggestionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<InputWordBean> items) {
        // The given list is kept as it is, not copied, and every row is rebound.
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // The tag is checked against the current count because the list may have been replaced
        // since the row was bound.
        if (pos < getItemCount() && pos >= 0) {
            switch (v.getId()) {
                case R.id.suggestion_container:
                    // A row click reaches this case only when the row's root view carries the
                    // suggestion_container id.
                    listener.onSuggestionSelected(items.get(pos).getInputWord().trim());
                    break;
                case R.id.delete:
                    // Passes the bean's own index, which need not equal the row position.
                    listener.onDeleteClick(items.get(pos).getIndex());
                    break;

                default:
                    break;
            }
        }
        
    }

    public interface SearchSuggestionListener {
        public void onSuggestionSelected(String suggestion);
        public void onDeleteClick(int index);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteView;
        TextView contentView;
        ImageView iconView;
        RelativeLayout containerView;

        public SuggestionViewHolder(View container,boolean isDarkMode) {
            super(container);
            deleteView = container.findViewById(R.id.delete);
            contentView = container.findViewById(R.id.suggestion_content);
            iconView = container.findViewById(R.id.icon);
            containerView = container.findViewById(R.id.suggestion_container);
            // The dark colours are set once here; binding later changes only the icon, the text
            // and the tags.
            if (isDarkMode) {
                deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_browser_clear));
                iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_browser_search_url_default_icon_dark));
                containerView.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
                contentView.setTextColor(context.getResources().getColor(R.color.white));
            }

        }
    }
}
