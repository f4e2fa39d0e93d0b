/*
 * Grid layout manager for the quick-link recycler. It asks the view, through the refresher's
 * callback, on every query whether to scroll, and it scrolls only in landscape when the rows
 * overflow the recycler.
 */
package com.lanredor.browser.homepage.quicklink;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanredor.browser.util.DisplayUtils;

class EditAwareGridLayoutManager extends GridLayoutManager {
    final LayoutRefresher refresher;

    EditAwareGridLayoutManager(LayoutRefresher refresher, Context context, int columnCount) {
        super(context, columnCount);
        this.refresher = refresher;
    }

    @Override
    public boolean canScrollVertically() {
        return !DisplayUtils.isPortrait(refresher.callback.context)
                && refresher.callback.quickLinkView.isContentTallerThanView();
    }
}
