package com.lanredor.browser;

import android.app.Activity;
import android.view.View;

/**
 * The phone screen: a tab at the home page shows the home page over the web content.
 */
public class PhoneUi extends BaseUi {

    private ComboHomeViews comboHomeView = ComboHomeViews.VIEW_NATIVE_PAGER;
    private boolean useQuickControls;

    public PhoneUi(Activity activity, BrowserTab controller) {
        super(activity, controller);
    }

    public void setComboHomeView(ComboHomeViews view) {
        comboHomeView = view;
    }

    public ComboHomeViews getComboHomeView() {
        return comboHomeView;
    }

    private HomePageHelper getHomePageHelper() {
        return ((BookmarkTab) uiController).getHomePageHelper();
    }

    @Override
    public void setCurrentTab(Tab tab) {
        super.setCurrentTab(tab);
        showHomeFor(tab);
    }

    /** Shows the home page for a tab at the home page, the web content otherwise. */
    public void showHomeFor(Tab tab) {
        HomePageHelper home = getHomePageHelper();
        if (tab == null || home == null || tab != getCurrentTab()) {
            return;
        }
        if (tab.isHomepage()) {
            home.show();
            home.onShow();
            mainContent.setVisibility(View.INVISIBLE);
        } else {
            home.hide();
            mainContent.setVisibility(View.VISIBLE);
        }
        updateToolbarNavigation();
    }

    /** A quick link opens in the current tab. */
    public void openQuickLink(String url, boolean incognito, String referrer) {
        ((BookmarkTab) uiController).loadUrlOrSearch(url);
    }

    @Override
    public boolean isInputMode() {
        return comboHomeView == ComboHomeViews.VIEW_EDIT_QUICKLINKS;
    }

    @Override
    public void setUseQuickControls(boolean enable) {
        useQuickControls = enable;
    }

    @Override
    public void updateNightMode(boolean night) {
        HomePageHelper home = getHomePageHelper();
        if (home != null) {
            home.reset();
        }
        refreshToolbarLayout();
    }

    @Override
    public void onSearchEngineChanged() {
        HomePageHelper home = getHomePageHelper();
        if (home != null) {
            home.postSearchBoxUpdate();
        }
    }
}
