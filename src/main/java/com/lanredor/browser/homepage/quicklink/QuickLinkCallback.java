/*
 * Forwards quick-link adapter events to the owning QuickLinkView, reading and changing its
 * package-private fields directly. Item changes reach the UI thread through a LayoutRefresher, and
 * the add tile starts the edit session. Selecting an item opens the shared edit form and hides the
 * pager. Edit start and end refresh the done button and toggle child clipping on the landscape
 * off-edit container, and a click opens the link.
 */
package com.lanredor.browser.homepage.quicklink;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanredor.browser.home.QuickLinkAdapter;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ThreadUtils;

class QuickLinkCallback implements QuickLinkAdapter.QuickLinkListener {
    final QuickLinkView quickLinkView;
    final Context context;

    QuickLinkCallback(QuickLinkView quickLinkView, Context context) {
        this.quickLinkView = quickLinkView;
        this.context = context;
    }

    @Override
    public void onItemsChanged() {
        ThreadUtils.runOnUiThread(new LayoutRefresher(this));

    }

    @Override
    public void onAddClick(QuickLinkAdapter.QuickLinkViewHolder holder) {
        quickLinkView.enterEditMode(DisplayUtils.isPortrait(quickLinkView.getContext()));
    }

    @Override
    public void onItemSelected(QuickLinkAdapter.QuickLinkViewHolder holder) {
        Analytics.logEvent("QLmore_events", "modify");
        // The edit form is looked up lazily on the first selection, so editView stays null until
        // then.
        if (quickLinkView.editView == null) {
            quickLinkView.initEditView();
        }
        quickLinkView.editView.setVisibility(View.VISIBLE);
        quickLinkView.editView.bind(holder);
        quickLinkView.setViewPagerVisible(false);
        quickLinkView.updateDoneButton();
    }

    @Override
    public void onEditEnded() {
        quickLinkView.updateDoneButton();
        // offEditContainer exists only in landscape; inflateNavigation sets it to null in
        // portrait.
        if (quickLinkView.offEditContainer != null) {
            quickLinkView.offEditContainer.setClipChildren(true);
        }
    }

    @Override
    public void onEditStarted() {
        quickLinkView.updateDoneButton();
        if (quickLinkView.offEditContainer != null) {
            quickLinkView.offEditContainer.setClipChildren(false);
        }
    }

    @Override
    public void onItemClick(QuickLinkAdapter.QuickLinkViewHolder holder) {
        String url = holder.entity.getUrl();
        // An item without a URL is ignored: no analytics event is logged and the host listener is
        // not called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        quickLinkView.reportEvent(holder);
        quickLinkView.quickLinkListener.onLinkOpened(url);
    }
}
