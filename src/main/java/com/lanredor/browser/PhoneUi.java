/*
 * Adds the phone's home page switching, swipe navigation and an optional overlay of quick controls
 * to the base screen. Each time the current tab changes, showHomeFor chooses between the home page
 * helper and the web content. The swipe layout reports finished swipes back through onNavigate.
 * The quick controls are built when the setting turns on and removed when it turns off.
 * onProgressChanged keeps their stop-refresh button in step with the foreground tab's load.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanredor.browser.view.NodeLayout;
import com.lanredor.browser.view.ProgressImageBar;
import com.lanredor.browser.view.ProgressSeekBarPopup;
import com.lanredor.browser.view.SwipeFrameLayout;

/**
 * The phone screen: a tab at the home page shows the home page over the web content.
 */
public class PhoneUi extends BaseUi implements SwipeFrameLayout.OnNavigationListener {

    /**
     * Tracks which home view is showing; the quick-link editing view is what makes isInputMode
     * true.
     */
    private ComboHomeViews comboHomeView = ComboHomeViews.VIEW_NATIVE_PAGER;
    private NodeLayout quickControls;
    private ProgressImageBar stopRefresh;

    public PhoneUi(Activity activity, BrowserTab controller) {
        super(activity, controller);
        getSwipeLayout().setOnNavigationListener(this);
        setUseQuickControls(BrowserSettings.getInstance().isEnableQuickControls());
    }

    public void setComboHomeView(ComboHomeViews view) {
        comboHomeView = view;
    }

    public ComboHomeViews getComboHomeView() {
        return comboHomeView;
    }

    private HomePageHelper getHomePageHelper() {
        // The cast requires uiController to be a BookmarkTab. A null helper makes the home page
        // calls that use it return without effect.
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
        // Only the current tab may switch the screen, so a call for a background tab is ignored.
        if (tab == null || home == null || tab != getCurrentTab()) {
            return;
        }
        if (tab.isHomepage()) {
            home.show();
            home.onShow();
            // INVISIBLE rather than GONE keeps the web content laid out under the home page.
            mainContent.setVisibility(View.INVISIBLE);
        } else {
            home.hide();
            mainContent.setVisibility(View.VISIBLE);
            showEducationPage(tab);
        }
    }

    /**
     * The swipe's bubble ran out: it goes back to its place, and the tab goes forward, or back as
     * the Back key goes (leaving the browser on the Exit label).
     */
    @Override
    public void onNavigate(boolean forward) {
        // The bubble is put back before navigating.
        getSwipeLayout().resetBubble();
        if (forward) {
            uiController.goForward();
        } else {
            uiController.onBackKey();
        }
    }

    /** A quick link opens in the current tab. */
    public void openQuickLink(String url, boolean incognito, String referrer) {
        ((BookmarkTab) uiController).loadUrlOrSearch(url);
    }

    @Override
    public boolean isInputMode() {
        return comboHomeView == ComboHomeViews.VIEW_EDIT_QUICKLINKS;
    }

    /** The quick controls lie over the screen while the setting is on. */
    @Override
    public void setUseQuickControls(boolean enable) {
        if (enable && quickControls == null) {
            quickControls = createQuickControls();
            // It is added to the swipe layout at full size, so it lies over the page content.
            getSwipeLayout().addView(quickControls, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!enable && quickControls != null) {
            getSwipeLayout().removeView(quickControls);
            quickControls = null;
            // stopRefresh is cleared as well, so onProgressChanged stops updating a button that is
            // no longer shown.
            stopRefresh = null;
        }
    }

    private NodeLayout createQuickControls() {
        BookmarkTab controller = (BookmarkTab) uiController;
        NodeLayout controls = new NodeLayout(activity);
        controls.addNode(quickControl(R.drawable.ic_browser_toolbar_back), node -> controller.goBack());
        controls.addNode(quickControl(R.drawable.ic_browser_toolbar_forward), node -> controller.goForward());
        stopRefresh = new ProgressImageBar(activity);
        controls.addNode(sizeQuickControl(stopRefresh), node -> {
            // One button does both jobs: during a load it stops the load, otherwise it reloads the
            // current tab's web view.
            if (getCurrentTab().inPageLoad()) {
                onStopRequested();
            } else {
                getCurrentTab().getWebView().reload();
            }
        });
        controls.addNode(quickControl(R.drawable.ic_browser_quicklink_add), node -> controller.openNewTab(false));
        controls.addNode(quickControl(R.drawable.ic_browser_toolbar_menu),
                node -> controller.showMenu(toolbar.findViewById(R.id.toolbar_menu)));
        controls.addNode(quickControl(R.drawable.ic_browser_progress_brightness),
                node -> new ProgressSeekBarPopup(activity, getBottomBar(), ProgressSeekBarPopup.TYPE_BRIGHTNESS).show());
        controls.addNode(quickControl(R.drawable.ic_browser_progress_font),
                node -> new ProgressSeekBarPopup(activity, getBottomBar(), ProgressSeekBarPopup.TYPE_FONT).show());
        return controls;
    }

    private View quickControl(int icon) {
        ImageView view = new ImageView(activity);
        view.setImageResource(icon);
        view.setScaleType(ImageView.ScaleType.CENTER);
        return sizeQuickControl(view);
    }

    private View sizeQuickControl(View view) {
        // Every control is at least the toolbar height in both directions, so each button is a
        // square target of toolbar size.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        view.setMinimumWidth(size);
        view.setMinimumHeight(size);
        view.setBackgroundResource(R.drawable.quick_control_bg);
        return view;
    }

    /** The quick controls' stop spins while the page loads; otherwise it refreshes. */
    @Override
    public void onProgressChanged(Tab tab) {
        super.onProgressChanged(tab);
        // Progress from background tabs is ignored, so the button follows only the foreground tab.
        if (stopRefresh != null && tab.inForeground()) {
            if (tab.inPageLoad()) {
                stopRefresh.restoreIndeterminate();
            } else {
                stopRefresh.removeIndeterminate();
            }
            // The icon uses the same inPageLoad flag as the spinner, so the spinner and the stop
            // icon appear and disappear together.
            stopRefresh.setImageDrawable(activity.getResources().getDrawable(
                    tab.inPageLoad() ? R.drawable.ic_stop_holo_dark : R.drawable.ic_browser_refresh));
        }
    }

    @Override
    public void updateNightMode(boolean night) {
        HomePageHelper home = getHomePageHelper();
        if (home != null) {
            // The home page is reset before the toolbar layout is redone. Without a helper, only
            // the toolbar is redone.
            home.reset();
        }
        refreshToolbarLayout();
    }

    @Override
    public void onSearchEngineChanged() {
        HomePageHelper home = getHomePageHelper();
        if (home != null) {
            // Without a home page helper, the engine change has no effect here.
            home.postSearchBoxUpdate();
        }
    }
}
