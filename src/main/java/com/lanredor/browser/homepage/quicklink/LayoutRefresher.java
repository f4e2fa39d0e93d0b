/*
 * Runnable that re-syncs the edit pager after the links change. It refreshes whichever picker
 * fragments exist, masks the custom-link form when the adapter is full, and then installs a fresh
 * grid manager.
 */
package com.lanredor.browser.homepage.quicklink;

class LayoutRefresher implements Runnable {
    final QuickLinkCallback callback;

    LayoutRefresher(QuickLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (callback.quickLinkView.bookmarkFragment != null) {
                callback.quickLinkView.bookmarkFragment.refreshList();
            }
            if (callback.quickLinkView.historyFragment != null) {
                callback.quickLinkView.historyFragment.refreshList();
            }
            if (callback.quickLinkView.customLinkFragment != null) {
                callback.quickLinkView.customLinkFragment.setMaskVisible(callback.quickLinkView.linkAdapter.isFull());
            }
            // A new manager is built with the view's current columnCount, which the landscape
            // container switches may have changed; it keeps this refresher to reach the view
            // again.
            callback.quickLinkView.linkRecycler.setLayoutManager(new EditAwareGridLayoutManager(this,
                    callback.context, callback.quickLinkView.columnCount));
        } catch (Exception e) {

        }
    }
}
