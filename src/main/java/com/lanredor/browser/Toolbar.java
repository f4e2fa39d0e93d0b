/*
 * A bottom bar view that sends button taps to its BrowserTab controller and fills in back/forward
 * enablement, title and tab count from that controller. A three-value state records home, shown or
 * collapsed. Page scroll callbacks move between shown and collapsed by animating translationY, and
 * setHomepage snaps back to home with no offset. setUiController must be called before any tap or
 * scroll that reads the controller; until then updateNavigation does nothing. When a back-home
 * circle view is given, it is visible only while collapsed.
 */
package com.lanredor.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanredor.browser.menu.PopupMenu;
import com.lanredor.browser.search.SearchEngine;
import com.lanredor.browser.view.CircleImageView;
import com.lanredor.browser.view.SwipeFrameLayout;

/**
 * The bottom toolbar: back, forward, the page title (a tap opens the search page), home, the tab
 * count and the menu, with the loading progress above them. Scrolling a page down slides it
 * mostly out of view (state 3); scrolling up brings it back (state 2). On the home page it is in
 * state 1.
 */
public class Toolbar extends FrameLayout implements View.OnClickListener {

    public static final int STATE_HOME = 1;
    public static final int STATE_SHOWN = 2;
    public static final int STATE_COLLAPSED = 3;

    private BrowserTab uiController;
    private View divider;
    private CircleImageView backHome;
    private View buttons;
    private View back;
    private View forward;
    private TextView title;
    private TextView tabCount;
    private ProgressBar progress;
    /**
     * The bar starts in the home state, where scroll callbacks have no effect.
     */
    private int state = STATE_HOME;
    /**
     * onTouchDown sets this false, and the end of a show or collapse animation sets it true;
     * callers read and reset it through the getter and setter.
     */
    private boolean doneScrollAnimation;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttons = findViewById(R.id.toolbar_buttons);
        back = findViewById(R.id.toolbar_back);
        forward = findViewById(R.id.toolbar_forward);
        title = findViewById(R.id.toolbar_title);
        tabCount = findViewById(R.id.toolbar_tabs);
        progress = findViewById(R.id.toolbar_progress);
        // All six views share this listener. The back-home view joins later, in
        // setBackHomepageView.
        for (View v : new View[]{back, forward, title, tabCount, findViewById(R.id.toolbar_home),
                findViewById(R.id.toolbar_menu)}) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_back) {
            uiController.goBack();
        } else if (id == R.id.toolbar_forward) {
            uiController.goForward();
        } else if (id == R.id.toolbar_home || v == backHome) {
            ((BookmarkTab) uiController).openHomePage();
        } else if (id == R.id.toolbar_menu) {
            ((BookmarkTab) uiController).showMenu(v);
        } else if (id == R.id.toolbar_tabs) {
            ((BookmarkTab) uiController).showMenu(v, PopupMenu.TYPE_TAB);
        } else if (id == R.id.toolbar_title) {
            Tab tab = uiController.getCurrentTab();
            // On the home page the search box gets an empty string instead of the URL.
            uiController.getUi().showSearchBox(tab.getTitle(), tab.isHomepage() ? "" : tab.getUrl());
        }
    }

    public void setUiController(BrowserTab controller) {
        uiController = controller;
    }

    public void setDividerView(View view) {
        divider = view;
    }

    public void setBackHomepageView(CircleImageView view) {
        backHome = view;
        backHome.setOnClickListener(this);
    }

    public void updateMode(boolean privateMode, boolean home) {
        setHomepage(home);
    }

    public void setHomepage(boolean home) {
        // Leaving home gives STATE_SHOWN unless the bar is already collapsed; a collapsed bar
        // stays collapsed. Entering home sets state 1 and clears the offset at once, with no
        // animation.
        state = home ? STATE_HOME : (state == STATE_COLLAPSED ? STATE_COLLAPSED : STATE_SHOWN);
        if (home) {
            setTranslationY(0);
        }
        updateNavigation();
    }

    private void updateNavigation() {
        // No controller means nothing to refresh yet.
        if (uiController == null) {
            return;
        }
        back.setEnabled(uiController.canGoBack());
        forward.setEnabled(uiController.canGoForward());
        Tab tab = uiController.getCurrentTab();
        title.setText(tab == null || tab.isHomepage() ? ""
                : (tab.getTitle() == null || tab.getTitle().isEmpty() ? tab.getUrl() : tab.getTitle()));
        // The count covers every tab in the TabManager, not just the visible ones.
        tabCount.setText(String.valueOf(uiController.getTabManager().getTabs().size()));
    }

    /** The current page is the chosen engine's result page. */
    public boolean getIsSearchResultPage() {
        Tab tab = uiController.getCurrentTab();
        SearchEngine engine = BrowserSettings.getInstance().getSearchEngine();
        // The engine's search URL built with an empty query acts as a prefix, so any result page
        // of that engine starts with it.
        return tab != null && engine != null && tab.getUrl().startsWith(engine.getSearchUrl(""));
    }

    public void onTabCreated(Tab tab) {
        updateNavigation();
    }

    public void onTabClosed(Tab tab) {
        updateNavigation();
    }

    public void onTabUpdated(Tab tab) {
        setHomepage(tab.isHomepage());
    }

    public void updateForTab(Tab tab) {
        setHomepage(tab.isHomepage());
    }

    public void setProgress(int value) {
        progress.setProgress(value);
        // The bar shows below 100 and hides at 100 or more; INVISIBLE keeps its layout space.
        progress.setVisibility(value < 100 ? VISIBLE : INVISIBLE);
    }

    public void onConfigurationChanged(Configuration config) {
        updateNavigation();
    }

    public void onResume() {
        updateNavigation();
    }

    public int getToolbarState() {
        return state;
    }

    public void onTouchDown() {
        doneScrollAnimation = false;
    }

    /**
     * Small scrolls get the same handling as large ones.
     */
    public void onSmallPageScroll(int initialY, int previousY, int currentY) {
        onPageScroll(initialY, previousY, currentY);
    }

    /** A finger moving up (the page scrolling down) collapses the bar, moving down shows it. */
    public void onPageScroll(int initialY, int previousY, int currentY) {
        // Only the shown and collapsed states react. Equal Y values, or any scroll in STATE_HOME,
        // change nothing.
        if (state == STATE_SHOWN && currentY < previousY) {
            setState(STATE_COLLAPSED);
        } else if (state == STATE_COLLAPSED && currentY > previousY) {
            setState(STATE_SHOWN);
        }
    }

    private void setState(int newState) {
        state = newState;
        // When collapsed, the offset is height minus distance, so distance pixels stay on screen.
        // For example, height 144 and distance 24 give translationY 120.
        int distance = getResources().getDimensionPixelOffset(R.dimen.bottom_toolbar_scroll_animator_distance);
        // The animation starts from the current offset, so a reversal partway through runs
        // smoothly.
        animate().translationY(newState == STATE_COLLAPSED ? getHeight() - distance : 0)
                .withEndAction(() -> doneScrollAnimation = true);
        if (backHome != null) {
            backHome.setVisibility(newState == STATE_COLLAPSED ? VISIBLE : GONE);
        }
    }

    public boolean getIsDoneScrollAnimation() {
        return doneScrollAnimation;
    }

    public void setIsDoneScrollAnimation(boolean done) {
        doneScrollAnimation = done;
    }

    /** The point, in the swipe layout's coordinates, lies on this bar. */
    public boolean isTouchInside(float x, float y) {
        int left = 0;
        int top = 0;
        View v = this;
        // The loop adds each view's position and translation up to, but not including, the
        // SwipeFrameLayout. If there is no such ancestor, it sums all the way to the root.
        // Example: bar top 1800 with translationY 120 inside a parent at 0 gives top 1920.
        while (v != null && !(v instanceof SwipeFrameLayout)) {
            left += v.getLeft() + (int) v.getTranslationX();
            top += v.getTop() + (int) v.getTranslationY();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        // The ranges are half-open, so the right and bottom edges fall outside.
        return x >= left && x < left + getWidth() && y >= top && y < top + getHeight();
    }

    /** The bar's buttons show; collapsed, the home page's Done button takes their place. */
    public void setExpanded(boolean expand) {
        // INVISIBLE rather than GONE keeps the bar's height the same, so the collapse offset stays
        // valid.
        buttons.setVisibility(expand ? VISIBLE : INVISIBLE);
    }
}
