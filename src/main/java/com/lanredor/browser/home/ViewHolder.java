/*
 * Helps adapter-style list views reuse rows: it inflates a row layout once, stores itself as the
 * row's tag, and caches child lookups by id in a SparseArray. get() returns the existing holder
 * for a recycled row or builds a new one, and the setters return the holder so calls can be
 * chained.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;
    private View itemView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        views = new SparseArray<>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets get() recover it from a recycled convertView.
        itemView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent,
                                 int layoutId, int position) {
        // A reused view is assumed to come from this class; its holder is returned as it is,
        // keeping the layout it was built with.
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // The first lookup of an id walks the view hierarchy, and later lookups for that id are
        // served from the cache.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a mismatched type shows up as a ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public ViewHolder setChecked(int id, boolean checked) {
        CheckBox cb = this.findView(id);
        cb.setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        this.findView(id).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setText(int id, String value) {
        TextView tv = this.findView(id);
        tv.setText(value);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        this.findView(id).setVisibility(visibility);
        return this;
    }

}
