/*
 * Builds the browser's main screen inside the activity's content frame and keeps the current tab's
 * web view, the bottom toolbar, the pull-to-refresh layout, overlays and fullscreen video in step
 * with the controller. The constructor inflates the custom screen, looks up its views and wires
 * the toolbar and swipe layout to the controller. Tab changes go through setCurrentTab, which
 * detaches the old tab's container, attaches the new one under mainContent through attachTabView,
 * then refreshes the error console, the decorator, the toolbar and the progress. Fullscreen video
 * runs from showCustomView into enterFullscreen and back through hideCustomView and
 * tearDownCustomView, and whether Zenlarix is enabled decides which of their steps run. Content
 * height is recomputed in updateContentHeight from the screen height, the status bar setting and
 * the toolbar state.
 */
package com.lanredor.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.lanredor.browser.adblock.AdBlock;
import com.lanredor.browser.download.DownloadNetworkMonitor;
import com.lanredor.browser.homepage.HomepageManager;
import com.lanredor.browser.search.SearchEngineFactory;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.FileUtil;
import com.lanredor.browser.util.PreferencesUtil;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.video.FullScreenToolLayer;
import com.lanredor.browser.video.PlayerControls;
import com.lanredor.browser.view.CircleImageView;
import com.lanredor.browser.view.CustomScreenLinearLayout;
import com.lanredor.browser.view.LeadPageView;
import com.lanredor.browser.view.SwipeFrameLayout;
import com.lanredor.browser.view.searchengine.SearchEngineSelectView;
import com.zenlarix.webkit.Zenlarix;

import java.util.List;
import java.util.Map;

/**
 * Abstract base for the browser UI. It also listens to the search engine factory and to swipe
 * layout scroll events. Subclasses can override the empty hooks such as onTabAdded and
 * getOptionsMenu.
 */
abstract public class BaseUi implements UI, SearchEngineFactory.Listener, SwipeFrameLayout.OnScrollListener {
    
    private static final String TAG = "BaseUi";

    /**
     * Every view lookup, window flag change and activity launch below goes through this activity.
     */
    Activity activity;

    /**
     * While true, updateWebViewDecorator hands the decorator no web view.
     */
    protected boolean sidebarEnabled;

    /**
     * Fetched from the activity on each call rather than cached.
     */
    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }	    

    /**
     * The same controller object that supplies contentManager and tabManager in the constructor.
     */
    BrowserTab uiController;
    TabManager tabManager;

    /**
     * A new Sidebar is built each time the sidebar is enabled. Disabling detaches it but keeps the
     * reference.
     */
    protected Sidebar sidebar;

    /**
     * Created on first use by getWebViewDecorator.
     */
    private WebViewDecorator webViewDecorator;
    protected final ContentManager contentManager;
    /**
     * Non-null exactly while a search engine selection view sits in swipeLayout. isOverlayShowing
     * and handleBackPressed both test it.
     */
    private SearchEngineSelectView overlay;
    /**
     * The education page. While it is non-null, handleBackPressed swallows back.
     */
    private LeadPageView floatingView;

    private FrameLayout homepageContainer;

    private CustomScreenLinearLayout verticalLayout;

    /**
     * Parent of the tab containers. Its height is set by updateContentHeight and its top margin by
     * setContentTopMargin.
     */
    protected FrameLayout mainContent;
    protected FrameLayout fullscreenCustomContent;
    /**
     * The tab whose container is attached. setCurrentTab sets it and onCurrentTabClosed clears it.
     */
    protected Tab currentTab;
    protected Toolbar toolbar;
    /**
     * Fallback image layer in createThumbnailDrawable when no bitmap is given.
     */
    protected Drawable blankIcon;
    private TextView bottomButton;
    protected View divider;

    private SwipeFrameLayout swipeLayout;

    private View loadingView;
    /**
     * Built once by getPlaceholderBitmap, then reused.
     */
    private Bitmap placeholderBitmap;

    /**
     * cancelStoppingToast cancels it and nulls it, so showStoppingToast builds a fresh toast every
     * time.
     */
    private Toast stoppingToast;

    /**
     * Set by onPause and cleared by onResume.
     */
    private boolean paused;
    /**
     * True only while setCurrentTab runs. isSwitchingTab reports it.
     */
    private boolean switchingTab;
    /**
     * This differs from hasCustomView. It is set at the start of showCustomView, even when the
     * request is refused, and cleared at the start of hideCustomView.
     */
    private boolean customViewShowing = false;

    // System UI flags used while in fullscreen
    private final static int HIDE_UI_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * One shared params instance, reused for every full-size addView call below.
     */
    protected static final FrameLayout.LayoutParams FULL_SIZE_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    // Fields used for custom views
    private FrameLayout fullscreenContainer;
    /**
     * Non-null from showCustomView until tearDownCustomView.
     */
    private View customView;
    /**
     * Called with onCustomViewHidden during teardown, then set to null.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation requested before the video went fullscreen.
     */
    private int savedOrientation;
    // For the custom error console
    private LinearLayout errorConsoleLayout = null;
    // for javascript interface
    private Map<WebView, JsInterfaceInject> jsInterfaces = null;

    /**
     * The setup order matters: the controller's managers are taken first, then the screen is
     * inflated, then toolbar and swipe layout are wired to views found in it.
     */
    public BaseUi(Activity activity, BrowserTab controller) {
        this.contentManager = controller.getContentManager();
	this.activity = activity;
        this.uiController = controller; 
	tabManager = controller.getTabManager();  

        // Inflate the custom screen
        Window window = this.activity.getWindow();
	// The platform content frame. The custom screen is inflated into it.
	FrameLayout screen = window.getDecorView().findViewById(android.R.id.content);

	// Passing screen as root attaches the inflated layout to it, so the findViewById calls below
	// search the new views.
	LayoutInflater.from(this.activity).inflate(R.layout.custom_screen, screen);
	swipeLayout = screen.findViewById(R.id.custom_screen);
        homepageContainer = screen.findViewById(R.id.homepage_container);
        mainContent = screen.findViewById(R.id.main_content);
        fullscreenCustomContent = screen.findViewById(R.id.fullscreen_custom_content);
	verticalLayout = screen.findViewById(R.id.vertical_layout);
        errorConsoleLayout = screen.findViewById(R.id.error_console);

        divider =  screen.findViewById(R.id.divider);
	blankIcon = this.activity.getResources().getDrawable(R.drawable.ic_browser_quicklink_blank);

	// The toolbar lives inside the bottom bar, and getBottomBar relies on that by returning the
	// toolbar's parent.
	View bottombar = screen.findViewById(R.id.bottom_bar);
	this.toolbar = bottombar.findViewById(R.id.tool_bar);
	this.toolbar.setUiController(uiController);
	this.toolbar.setDividerView(this.divider);
	this.toolbar.setBackHomepageView((CircleImageView) screen.findViewById(R.id.back_home));
        bottomButton = screen.findViewById(R.id.btn_bottom);

	// Registers this object as a search engine listener. onDestroy removes it again.
	SearchEngineFactory.getInstance(this.activity).addListener(this);

        swipeLayout.setUiController(this.uiController);
        swipeLayout.setScrollListener(this);
        swipeLayout.setToolBar(this.toolbar);
        // Sets how far the user must pull, 200, before a refresh triggers.
        swipeLayout.setDistanceToTriggerSync(200);
	// The spinner background follows night mode here. setFullscreenMode later overrides it by
	// fullscreen state instead.
	if (BrowserSettings.getInstance().isNightMode()) {
	    getSwipeLayout().setProgressBackgroundColorSchemeColor(Color.DKGRAY);
        } else {
	    getSwipeLayout().setProgressBackgroundColorSchemeColor(Color.WHITE);
	}
        swipeLayout.setColorSchemeColors(Color.GREEN);
	
	// Long presses on the homepage container open the activity's context menu.
	this.activity.registerForContextMenu(this.homepageContainer);
    }

    /**
     * The map of injected JavaScript interfaces, keyed by web view. It is created on first use.
     */
    private Map<WebView, JsInterfaceInject> getJsInterfaces() {
        if (jsInterfaces == null) {
            jsInterfaces = new ArrayMap<>();
        }
        return jsInterfaces;
    }

    /**
     * Lazily builds the decorator with this UI. updateWebViewDecorator is its only caller here.
     */
    private WebViewDecorator getWebViewDecorator() {
        if (webViewDecorator == null) {
            webViewDecorator = new WebViewDecorator(this);
        }
        return webViewDecorator;
    }

    /**
     * Detaches the tab's view from the hierarchy (in reverse order that they are
     * added in attachTabView).
     */
    private void detachTab(Tab t) {
    	// A null tab is ignored. With no container, the controller is still told the view was
    	// removed and the tab was detached.
    	if (t == null) {
    	    return;
    	}
    	WebView web = t.getWebView();
    	View container = t.getViewContainer();
    	if (container != null) {
    		FrameLayout webViewWrapper =
	                container.findViewById(R.id.webview_wrapper);
    		// The web view leaves its wrapper before the container leaves mainContent.
    		if (webViewWrapper != null && web != null) {
    		    webViewWrapper.removeView(web);
    		}
	        if (mainContent != null) {
	            mainContent.removeView(container);
	        }
    	}
    	uiController.onViewRemoved();
    	uiController.onTabDetached(t);
    	// The tab's error console is removed from the console layout only when the tab returns
    	// one.
    	ErrorConsoleView errorConsole = t.getErrorConsole(false);
    	if (errorConsoleLayout != null && errorConsole != null) {
            errorConsoleLayout.removeView(errorConsole);
        }
    }

    /**
     * This does nothing unless Zenlarix is enabled. The window fullscreen flag is set on every
     * version. The system UI flags are only touched from KitKat on, because IMMERSIVE_STICKY
     * exists from API 19. Enabling ORs the five flags in, and disabling clears exactly those five,
     * so other visibility bits are kept.
     */
    private void setImmersiveMode(boolean enable) {
        if (!Zenlarix.getInstance().getEnabled()) {
            return;
        }
        if (enable) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (enable) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                     View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                     View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                     View.SYSTEM_UI_FLAG_FULLSCREEN |
                     View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_FULLSCREEN |
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    public void setFullscreenMode(boolean enable) {
        // The toolbar mode is refreshed only when there is a current tab. The content manager and
        // tab manager are updated either way.
        boolean privateMode = uiController.getTabManager().isPrivateMode();
        if (uiController.getCurrentTab() != null) {
	    toolbar.updateMode(privateMode, uiController.getCurrentTab().isHomepage());
        }
	contentManager.update();
	uiController.getTabManager().setFullscreenMode(enable);

	// Dark spinner background in fullscreen, white otherwise. This ignores the night-mode choice
	// made in the constructor.
	if (enable) {
	    getSwipeLayout().setProgressBackgroundColorSchemeColor(Color.DKGRAY);
	} else {
	    getSwipeLayout().setProgressBackgroundColorSchemeColor(Color.WHITE);
	}
    }

    public Activity getActivity() {
        return activity;
    }

    public View getBottomBar() {
        // The bar that holds the toolbar. It is found as the toolbar's parent rather than stored.
        return (View) toolbar.getParent();
    }

    public boolean isOverlayShowing() {
        return overlay != null;
    }

    /** The status bar setting takes effect: window flags and content height. */
    public void updateStatusBar() {
        // A hidden status bar means the fullscreen flags are on. The height is then recomputed,
        // because updateContentHeight subtracts the status bar only when it is shown.
        setFullscreenFlags(!BrowserSettings.getInstance().isShowStatusBar());
        refreshToolbarLayout();
    }

    public TextView getBottomButton() {
        return bottomButton;
    }

    @Override
    public void updateToolbarNavigation() {
        if (toolbar != null) {
            Tab current = uiController.getTabManager().getCurrentTab();
            // With no current tab, the toolbar is told it is not on the homepage.
            toolbar.setHomepage(current != null && current.isHomepage());
        }
    }

    /**
     * Same lookup as getCurrentWebView, but typed as BrowserWebView.
     */
    public BrowserWebView getCustomWebView() {
    	if (currentTab == null) {
    	    return null;
    	}

    	return currentTab.getWebView();
    }

    @Override
    public void showMaxTabsWarning() {
        ToastUtils.showShort(activity, R.string.max_tabs_warning);
    }

    public View getMainContent() {
        return mainContent;
    }

    public BrowserTab getUiController() {
        return uiController;
    }

    /**
     * Stacks three layers: black, white inset by 1 pixel, and the image inset by 2. The result is
     * a 1-pixel black frame, then a 1-pixel white frame. For 100x100 bounds, white covers 98x98
     * from (1,1) and the image covers 96x96 from (2,2).
     */
    public Drawable createThumbnailDrawable(Bitmap b) {
    	Drawable[] array = new Drawable[3];
    	array[0] = new PaintDrawable(Color.BLACK);
    	array[1] = new PaintDrawable(Color.WHITE);
    	array[2] = (b == null) ? blankIcon : new BitmapDrawable(b);
    	LayerDrawable d = new LayerDrawable(array);
    	d.setLayerInset(1, 1, 1, 1, 1);
    	d.setLayerInset(2, 2, 2, 2, 2);
    	return d;
    }

    @Override
    public boolean isSwitchingTab() {
    	return switchingTab;
    }

    protected ViewGroup getHomepageContainer() {
	return homepageContainer;
    }

    @Override
    public void showStoppingToast(Tab tab) {
        // Any earlier toast is cancelled first, even for a background tab, which then gets no new
        // toast.
        cancelStoppingToast();
        if (tab.inForeground()) {
            if (stoppingToast == null) {
                stoppingToast = ToastUtils.makeToast(activity, R.string.stopping,
                        Toast.LENGTH_SHORT);
            }
            stoppingToast.show();
        }
    }

    private void cancelStoppingToast() {
        if (stoppingToast != null) {
            stoppingToast.cancel();
            stoppingToast = null;
        }
    }

    @Override
    public void removeJsInterface(Tab tab) {
        // Nothing is removed when the tab or its web view is null. The key is the tab's web view
        // at call time.
        if (tab == null) {
            return;
        }
        WebView webview = tab.getWebView();
        if (webview == null) {
            return;
        }
        if (getJsInterfaces().containsKey(webview)) {
            getJsInterfaces().remove(webview);
        }
    }

    public boolean isSearchResultPage() {
        return toolbar != null && toolbar.getIsSearchResultPage();
    }

    @Override
    public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback cb) {
        // A second request while a custom view is up is refused by calling its callback at once.
        // The first view stays.
        customViewShowing = true;

        if (customView != null) {
            cb.onCustomViewHidden();
            return;
        }
        // The orientation saved here is restored in hideCustomView, and only when Zenlarix is off,
        // the same case in which landscape is forced below.
        savedOrientation = activity.getRequestedOrientation();
        // The container goes onto the decor before customView is assigned.
        enterFullscreen(view);
        customView = view;
    	// customView is assigned first, so these flags go to the custom view rather than to
    	// mainContent.
    	setFullscreenFlags(true);

    	((BrowserWebView) getCurrentWebView()).setVisibility(View.INVISIBLE);
    	customViewCallback = cb;
    	if (!Zenlarix.getInstance().getEnabled()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    }

    @Override
    public SwipeFrameLayout getSwipeLayout() {
        return swipeLayout;
    }

    @Override
    public void showBookmarkHistory(ComboViews startWith, Bundle extras) {
        Intent intent = new Intent(activity, BookmarkHistoryActivity.class);
        intent.putExtra("initial_view", startWith.name());
        intent.putExtra("combo_args", extras);
	// Starting on History selects bookmark_history as the menu id, and every other start view
	// selects add_bookmark.
	int id = 0;
	if (startWith.name().equals(ComboViews.History.name())) {
	    id = R.id.bookmark_history;
	} else {
	    id = R.id.add_bookmark;
	}
        intent.putExtra("menu_id", id);
        // The page URL is sent only when there is a current tab. The result comes back under
        // REQUEST_BOOKMARK_HISTORY.
        Tab t = getCurrentTab();
        if (t != null) {
            intent.putExtra("url", t.getUrl());
        }
        activity.startActivityForResult(intent, BookmarkTab.REQUEST_BOOKMARK_HISTORY);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isCustomViewShowing() {
        return customViewShowing;
    }

    @Override
    public void setSidebarEnabled(boolean enable) {
	// Enabling attaches a newly built sidebar. Disabling detaches the existing one, if any. The
	// decorator is then updated, so it drops its web view while the sidebar is on.
	sidebarEnabled = enable;
	if (enable) {
	    sidebar = new Sidebar(activity, uiController, this);
	    sidebar.attach(mainContent);
	} else {
	    if (sidebar != null) {
		sidebar.detach(mainContent);
	    }
    	}
    	updateWebViewDecorator();
    }

    protected void notifyContentTabChanged(Tab tab) {
        contentManager.onTabChanged(tab);
    }

    public WebView getCurrentWebView() {
        return (currentTab != null) ? currentTab.getWebView() : null;
    }

    @Override
    public boolean hasCustomView() {
        return (customView != null);
    }

    protected void hideContentOverlay() {
        // hide is called only when the content manager is not already in STATE_HIDDEN.
        if (contentManager.getState() != ContentManager.STATE_HIDDEN) {
            contentManager.hide();
        }
    }

    protected boolean isPaused() {
        return paused;
    }

    @Override
    public void showSearchBox(String title, String content) {
        // Incognito is false when there is no tab manager or no current tab. The pending
        // transition is overridden right after the launch, so the search box uses its own enter
        // and exit animations.
        Intent intent = new Intent(activity, SearchBoxActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("incognito",
                tabManager != null && tabManager.getCurrentTab() != null &&
                        tabManager.getCurrentTab().isIncognito());
        intent.putExtra("dark_mode", BrowserSettings.getInstance().isNightMode());
        activity.startActivityForResult(intent, BookmarkTab.REQUEST_SEARCH);
        activity.overridePendingTransition(R.anim.url_search_input_enter,
                R.anim.url_search_input_exit);
    }

    @Override
    public void hideCustomView() {
        // The page is made visible again before the customView check, so this step runs even with
        // no custom view.
        customViewShowing = false;
	((BrowserWebView) getCurrentWebView()).setVisibility(View.VISIBLE);
        if (customView == null) {
            return;
        }
    	// The flags go back to what the status bar setting asks for. That happens before teardown
    	// nulls customView, so they land on the custom view.
    	setFullscreenFlags(!BrowserSettings.getInstance().isShowStatusBar());
        tearDownCustomView();
	// Orientation is restored only when Zenlarix is off, the same case in which showCustomView
	// forced landscape.
	if (!Zenlarix.getInstance().getEnabled()) {
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    public boolean isCurrentTabSpecial() {
        // False when there is no current tab.
        return (currentTab == null ? false : currentTab.isSpecial());
    }

    public void onTabCreated(Tab tab) {
    	if (toolbar != null) {
	    toolbar.onTabCreated(tab);
    	}
    }

    public void onTabClosed(Tab tab) {
    	if (toolbar != null) {
	    toolbar.onTabClosed(tab);
    	}
    } 
 
    @Override
    public void updateForTab(Tab t) {
    	// Runs in order: security state, the onTabAdded hook, progress, menu state, then the
    	// toolbar.
    	updateSecurityStateForTab(t);
    	onTabAdded(t);

    	onProgressChanged(t);
    	uiController.updateMenuState();
	if (toolbar != null) {
	    toolbar.updateForTab(t);
	}
    }

    public void onTabUpdated(Tab tab) {
    	if (toolbar != null) {
	    toolbar.onTabUpdated(tab);
    	}
    }

    /**
     * Does nothing without a swipe layout. An existing overlay is removed first, so at most one
     * overlay is shown at a time. The new one fills the swipe layout.
     */
    public void showOverlay(View content) {
        if (swipeLayout == null) {
            return;
        }

        if (overlay != null) {
            removeOverlay();
        }

        overlay = new SearchEngineSelectView(getActivity(), this, content);
        swipeLayout.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    } 

    /**
     * Forces a redraw of the current web view, if there is one.
     */
    protected void invalidateWebView() {
        WebView web = getCurrentWebView();
	if (web != null) {
            web.invalidate();
        }
    }

    /**
     * Removes the fullscreen container with the custom view from the decor
     * and notifies the custom view callback that the view has been hidden.
     */
    protected void tearDownCustomView() {
	// The order depends on Zenlarix. When it is off, the callback fires before the views are
	// removed and the tool layer is detached from the network monitor. When it is on, the callback
	// fires only after the container leaves the decor.
	if (!Zenlarix.getInstance().getEnabled()) {
	    fullScreenTool.hide();
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    	// The tool layer's view is removed only if the tool and its view exist.
    	if (!Zenlarix.getInstance().getEnabled() && fullScreenTool != null && fullScreenTool.getView() != null) {
            fullscreenContainer.removeView(fullScreenTool.getView());
    	}
    	if (customView != null) {
            fullscreenContainer.removeView(customView);
    	}
    	if (fullscreenContainer != null) {
    	    fullscreenContainer.setKeepScreenOn(false);
    	}
    	((FrameLayout) activity.getWindow().getDecorView()).removeView(fullscreenContainer);
	if (!Zenlarix.getInstance().getEnabled()) {
            // Unregisters the tool layer that enterFullscreen registered as a network listener.
            DownloadNetworkMonitor.getInstance().removeListener((DownloadNetworkMonitor.NetworkChangeListener) fullScreenTool);
            fullScreenTool = null;
        }
        customView = null;
        fullscreenContainer = null;
    	if (Zenlarix.getInstance().getEnabled()) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        // After teardown, the homepage is refreshed and immersive mode is turned off. The
        // immersive step does nothing while Zenlarix is disabled.
        HomepageManager.getInstance().refresh();
    	setImmersiveMode(false);
    }

    @Override
    public boolean isCustomViewHidden() {
        return (customView == null);
    }

    public void setContentTopMargin(int y) {
    	// Assumes mainContent sits in a LinearLayout. A layout pass is requested only when the
    	// margin actually changes.
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mainContent.getLayoutParams();
    	if (params.topMargin != y) {
    	    params.topMargin = y;
    	    mainContent.setLayoutParams(params);
    	}
    }

    @Override
    public void onBackRequested(boolean enable) {
        // The enable argument is ignored. The controller's back handling always runs.
        uiController.onBackKey();
    }

    /**
     * A floating view swallows back without being dismissed. An overlay is dismissed. A custom
     * view with Zenlarix off is routed to the controller's back handling. False lets the caller
     * handle the key.
     */
    @Override
    public boolean handleBackPressed() {
        if (floatingView != null) {
            return true;
        }
        if (overlay != null) {
            overlay.dismiss();
            return true;
        }
        if (customView != null && !Zenlarix.getInstance().getEnabled()) {
            uiController.onBackKey();
            return true;
        }
        return false;
    }

    protected void stopLoadingTab(Tab tab) {
        // Background tabs keep loading.
        if (tab.inForeground()) {
            tab.stopLoading();
        }
    }

    @Override
    public void onScrollSettled() {
        // The height is refreshed only while layoutLockCount is zero.
        if (layoutLockCount == 0) {
    	    refreshToolbarLayout();
        }
    }

    /**
     * Only a foreground tab updates the UI. From 70% the viewport check runs, only while Zenlarix
     * is off. From 75% the pull-to-refresh spinner stops.
     */
    @Override
    public void onProgressChanged(Tab tab) {
        // For example, at progress 72 the viewport check runs, with Zenlarix off, but the spinner
        // keeps turning. At 75 it stops.
        int progress = tab.getLoadProgress();

	if (tab.inForeground()) {
        if (toolbar != null) {
	    toolbar.setProgress(progress);
	}
	if (progress >= 70  && !Zenlarix.getInstance().getEnabled()) {
            updateViewportScaling();
        }
	if (progress >= 75) {
	    getSwipeLayout().setRefreshing(false);
        }
	}
    }

    private void updateViewportScaling() {
        // evaluateJavascript exists from API 19, so older versions skip the check. The script
        // result is read with Boolean.valueOf, so only the text "true", in any case, enables user
        // scaling. Anything else, such as "null", disables it. The callback runs later, so it
        // checks the swipe layout again. Failures are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
		getCurrentWebView().evaluateJavascript(
                        AdBlock.getInstance().getScript(R.string.javascript_viewport_meta), 
				new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
				if (getSwipeLayout() != null) {
                                    getSwipeLayout().setUserScalable(Boolean.valueOf(s));
                                }
                            }
                        });
            } catch (Exception e) {FileUtil.e(TAG, "WebView Can't support evaluateJavascript!");}
        }
    }

    @Override
    public void onTabDestroyed(Tab t) {
    	// A destroyed tab has its views detached and the controller notified.
    	detachTab(t);
    }

    public void onStopRequested() {
    	uiController.stopLoading();
    }

    protected void resetContentState() {
	// The content manager is cleared, then reset.
	contentManager.clear();
        contentManager.reset();
    }

    @Override
    public boolean onVideoKeyEvent(int keyCode, KeyEvent event) {
        // False when no tool layer exists, meaning there is no custom view with Zenlarix off.
        return (fullScreenTool != null && fullScreenTool.onKeyDown(keyCode, event));
    }

    /**
     * This is keyed by the web view current at call time. The first interface registered for a web
     * view stays unless replace is true, in which case it is replaced.
     */
    @Override
    public void registerJsInterface(JsInterfaceInject interfaceInject, boolean replace) {
        WebView webview = getCurrentWebView();
        if (webview == null) {
            return;
        }
	if (!getJsInterfaces().containsKey(webview)) {
            getJsInterfaces().put(webview, interfaceInject);
        } else if (replace){
            getJsInterfaces().remove(webview);
            getJsInterfaces().put(webview, interfaceInject);
        }
    }

    /** The first page shown walks through the gestures, once. */
    protected void showEducationPage(Tab tab) {
        // The preference defaults to true. An education page already on screen also blocks a
        // second one.
        if (floatingView != null
                || !(Boolean) PreferencesUtil.getPreference(PreferencesUtil.KEY_SHOW_EDUCATION_PAGE, true)) {
            return;
        }
        floatingView = new LeadPageView(activity, tab.getTitle(), this);
        swipeLayout.addView(floatingView, FULL_SIZE_PARAMS);
        // showHome is queued with post, so it runs after the view has been added, not inside this
        // call.
        floatingView.post(floatingView::showHome);
        // The preference is cleared as soon as the page is shown, so it appears only once, even if
        // the user never finishes it.
        dismissEducationPage(tab.getUrl());
    }

    public void dismissEducationPage(String originalURL) {
        // The preference is written only when the swipe layout and the activity exist.
        if (swipeLayout == null || activity == null) {
            return;
        }
        PreferencesUtil.putPreference(PreferencesUtil.KEY_SHOW_EDUCATION_PAGE, Boolean.FALSE);
    }

    @Override
    public void addContentView(View view) {
        // A view can have only one parent, so it is detached from any old one before going into
        // mainContent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mainContent.addView(view, FULL_SIZE_PARAMS);
    }

    @Override
    public Bitmap getPlaceholderBitmap() {
        if (placeholderBitmap == null) {
            // A 1x1 bitmap, built once and returned on every later call.
            placeholderBitmap = Bitmap.createBitmap(new int[] { 0 }, 1, 1,
                    Bitmap.Config.RGB_565);
        }
        return placeholderBitmap;
    }

    @Override
    public void onTabSwitched(Tab newTab) {
        // Switching only attaches the new tab's view. Detaching the old one happens in
        // setCurrentTab.
        attachTabView(newTab);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    protected void updateSecurityStateForTab(Tab tab) {
        // Ignored for a null tab or a background tab.
        if (tab != null && tab.inForeground()) {
            updateSecurityState(tab.getSecurityState());
        }
    }

    /**
     * Black fullscreen host for the video. It swallows back and menu while the player controls are
     * visible, and it sends every touch to its topmost child.
     */
    static class FullScreenContainer extends FrameLayout implements PlayerControls.ControlsVisibilityListener {

      private boolean keyInterceptEnabled = false;

      public FullScreenContainer(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.black));
      }

      @Override
      public void onVisibilityChanged(boolean visible) {
        // Called by the player controls when they show or hide. It decides whether back and menu
        // are intercepted.
        keyInterceptEnabled = visible;
      }

      @Override
      public boolean dispatchKeyEvent(KeyEvent event) {
        // While the controls are shown, back and menu are consumed, so they neither close the
        // video nor open a menu.
        if (keyInterceptEnabled &&
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
          return true;
        }
        return super.dispatchKeyEvent(event);
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches skip the normal dispatch and go straight to the last-added child. With the video
        // added first and the tool layer on top, the tool layer gets every touch, and its answer
        // is returned.
        if (getChildCount() != 0) {
          int index = getChildCount() - 1;
          View childAt = getChildAt(index);
          return childAt.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the container itself are consumed, so they never pass to views
        // beneath it on the decor.
        return true;
      }
    }

    /**
     * Puts the given view into a fullscreen container on top of the decor view.
     */
    protected void enterFullscreen(View view) {
        // Focus is requested so key events reach the container's dispatchKeyEvent.
        ThemeUtils.applyTheme(activity);

        // Add the video view to the view hierarchy
        fullscreenContainer = new FullScreenContainer(activity);
        fullscreenContainer.setFocusable(true);
        fullscreenContainer.setFocusableInTouchMode(true);
        fullscreenContainer.requestFocus();
    	// The tool layer is built only when Zenlarix is off. It listens for network changes and
    	// reports control visibility to the container.
    	if (!Zenlarix.getInstance().getEnabled()) {
    		fullScreenTool = new FullScreenToolLayer(this);
            fullScreenTool.setView(view);
            fullScreenTool.setControlsVisibilityListener((PlayerControls.ControlsVisibilityListener) fullscreenContainer);
            DownloadNetworkMonitor.getInstance().addListener((DownloadNetworkMonitor.NetworkChangeListener) fullScreenTool);

            // If a JavaScript interface is registered for the current web view, it gets the tool
            // layer as its playback listener.
            if (getCurrentWebView() != null) {
                JsInterfaceInject jsInterface = getJsInterfaces().get(getCurrentWebView());
                if (jsInterface != null) {
                    jsInterface.setVideoListener((PlayerControls.PlaybackListener) fullScreenTool);
                    fullScreenTool.onVideoListenerSet();
                }
            }
    	}
        // The video is added before the tool layer, so the tool layer sits on top and receives the
        // touches.
        fullscreenContainer.addView(view, FULL_SIZE_PARAMS);
    	if (!Zenlarix.getInstance().getEnabled()) {
            fullscreenContainer.addView(fullScreenTool.getView(), FULL_SIZE_PARAMS);
    	}
    	 
        // The screen stays on while the video is up. Teardown switches this off.
        fullscreenContainer.setKeepScreenOn(true);
        ((FrameLayout) activity.getWindow().getDecorView()).addView(fullscreenContainer, FULL_SIZE_PARAMS);

	setImmersiveMode(true);
    }

    /**
     * Non-null only while a custom view is shown with Zenlarix off.
     */
    protected PlayerControls fullScreenTool;

    @Override
    public void onRemoveView(View v) {
        mainContent.removeView(v);
        // The controller is told after the view leaves mainContent.
        uiController.onViewRemoved();
    }

    @Override
    public void setCurrentTab(Tab tab) {
        if (tab == null) {
    	    return;
        }

    	// switchingTab stays true for the rest of this method, so isSwitchingTab reports true to
    	// anything called from here.
    	switchingTab = true;
    	// Detach the previous tab's view before attaching the new one.
    	if (tab != currentTab) {
    	    if (currentTab != null) {
                detachTab(currentTab);
                WebView web = currentTab.getWebView();
                if (web != null) {
                    // The old web view's touch listener is cleared when it loses the foreground.
                    web.setOnTouchListener(null);
                }
            }
        }
    	currentTab = tab;

    	attachTabView(tab);
    	// Request focus on the current top window.
    	if (!tab.isHomepage() && tab.getTopWindow() != null) {
    	    // The homepage is not focused. Other tabs focus their top window, if they have one.
    	    tab.getTopWindow().requestFocus();
    	}
    	// The controller decides whether the console is shown for the new tab.
    	setErrorConsoleVisible(currentTab, uiController.shouldShowErrorConsole());
    	updateWebViewDecorator();
    	updateForTab(tab);
    	onProgressChanged(tab);
    	switchingTab = false;
    }

    @Override
    public void setErrorConsoleVisible(Tab tab, boolean show) {
        if (tab == null) {
    	    return;
        }

        ErrorConsoleView errorConsole = tab.getErrorConsole(true);
        if (show) {
            // update the console UI depending on whether there are messages
            int count = errorConsole.getMessageCount();
            // The console opens maximized when it holds messages, and otherwise uses SHOW_NONE.
            if (count > 0) {
                errorConsole.showConsole(ErrorConsoleView.SHOW_MAXIMIZED);
            } else {
                errorConsole.showConsole(ErrorConsoleView.SHOW_NONE);
            }
            // show the console
            if (errorConsole.getParent() != null) {
                // if it's already attached to a layout, remove it
                errorConsoleLayout.removeView(errorConsole);
            }
            errorConsoleLayout.addView(errorConsole, new LinearLayout.LayoutParams(
                                               ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // make sure it is removed from it's parent
            errorConsoleLayout.removeView(errorConsole);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The height is recomputed because a configuration change such as rotation alters the
        // screen size.
        refreshToolbarLayout();	
	if (toolbar != null) {
	    toolbar.onConfigurationChanged(config);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration made in the constructor.
        SearchEngineFactory.getInstance(activity).removeListener(this);
    }

    @Override
    public void onPause() {
        // A fullscreen video is closed on pause, and any stopping toast is cancelled.
        if (floatingView != null) {
            floatingView.onPause();
        }
        if (hasCustomView()) {
            hideCustomView();
        }
        cancelStoppingToast();
        paused = true;
    }
    
    protected Menu getOptionsMenu() {
        // No options menu at this level. Subclasses can override it.
        return null;
    }

    @Override
    public void onTabPaused(Tab tab) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onNavigationChanged(boolean isLoading) {

    }

    @Override
    public boolean onMenuItemClicked(MenuItem item) {
        return false;
    }

    @Override
    public boolean isToolbarHidden() {
        return false;
    }

    @Override
    public boolean onMenuPrepared(Menu menu) {
        return true;
    }

    @Override
    public void onTabListChanged(List<Tab> tabList) {

    }

    @Override
    public void onTabsUpdated() {

    }

    @Override
    public void onPageLoaded(){

    }

    @Override
    public void onRefreshRequested() {

    }

    /**
     * A hook called from updateForTab. It does nothing here.
     */
    protected void onTabAdded(Tab tab){

    }

    @Override
    public void onRefreshStarted() {

    }

    @Override
    public void onTabMenuCreated(Tab tab, Menu menu) {

    }

    @Override
    public void onMenuVisibilityChanged(Menu menu, boolean visible) {

    }

    @Override
    public void onMenuUpdated(Menu menu) {

    }

    @Override
    public boolean isUrlBarFocused() {
        return false;
    }

    @Override
    public void onResume() {
    	// paused is cleared first. The current tab is re-attached only when it is not the
    	// homepage. The fullscreen flags are then re-applied from the status bar setting.
    	paused = false;
    	Tab tab = tabManager.getCurrentTab();
    	if (tab != null && !tab.isHomepage()) {
    	    setCurrentTab(tab);
    	}
	contentManager.onResume();
    	setFullscreenFlags(!BrowserSettings.getInstance().isShowStatusBar());
	if (toolbar != null) {
	    toolbar.onResume();
	}
    }

    /**
     * Attaches a subwindow to the given tab.
     */   
    @Override
    public void onCreateSubwindow(Tab tab, WebView subView) {
        // The subwindow container is inflated without a parent and is not attached here. It is
        // only stored on the tab along with the sub web view.
        final View container = activity.getLayoutInflater().inflate(R.layout.browser_subwindow, null);
        final ViewGroup inner = container.findViewById(R.id.inner_container);
        inner.addView(subView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton closeButton = container.findViewById(R.id.subwindow_close);
        // Tapping close asks the sub web view's own chrome client to close that window.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BrowserWebView) subView).getWebChromeClient().onCloseWindow(subView);
            }

        });
        tab.setSubWebView(subView);
        tab.setSubViewContainer(container);
    }

    @Override
    public View getLoadingView() {
        // Inflated once without a parent, then reused.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(activity).inflate(R.layout.video_loading_progress, null);
        }
        return loadingView;
    }

    @Override
    public void onTabStopped(Tab t) {

    }

    @Override
    public void onSidebarToggled(boolean enable) {

    }

    @Override
    public void onIncognitoToggled(boolean enable) {

    }

    @Override
    public void onPrivacyToggled(boolean enable) {

    }

    /**
     * Reached through updateSecurityStateForTab. It does nothing here.
     */
    private void updateSecurityState(Tab.SecurityState securityState) {

    }

    /**
     * Targets the custom view when there is one, and mainContent otherwise. Enabling adds the
     * window fullscreen flag and applies HIDE_UI_FLAGS. Disabling removes the flag and applies
     * SYSTEM_UI_FLAG_VISIBLE. The attributes are written back so the window applies the change.
     */
    public void setFullscreenFlags(boolean enable) {
        Window window = activity.getWindow();
	WindowManager.LayoutParams params = window.getAttributes();
	if (enable) {
	    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (customView != null) {
    	        customView.setSystemUiVisibility(HIDE_UI_FLAGS);
    	    } else {
    	        mainContent.setSystemUiVisibility(HIDE_UI_FLAGS);
    	    }
    	} else {
    	    params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	    if (customView != null) {
                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	    } else {
                mainContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	    }
    	}
    	window.setAttributes(params);
    }

    protected void updateWebViewDecorator() {
        WebView webView = null;
    	if (currentTab != null) {
    	    webView = currentTab.getWebView();
    	}
    	// The decorator gets null when the sidebar is on, when there is no tab, or when the web
    	// view is not a BrowserWebView.
    	if (sidebarEnabled || !(webView instanceof BrowserWebView)) {
    	    getWebViewDecorator().setWebView(null);
    	} else {
    	    getWebViewDecorator().setWebView((BrowserWebView) webView);
    	}
    }

    /**
     * Does the same as releaseContent: both release the content manager when it exists.
     */
    public void releaseContentState() {
        if (contentManager != null) {
	    contentManager.release();
        }
    }

    @Override
    public void releaseContent() {
        if (contentManager != null) {
	    contentManager.release();
        }
    }

    /**
     * The container is inflated on first use with attachToRoot false, and attachTabView adds it
     * later. When the tab holds a different web view, the old one is removed from the wrapper.
     * webView itself is not added here.
     */
    @Override
    public void attachWebView(Tab t, WebView webView) {
        View container = t.getViewContainer();
        if (container == null) {
            container = activity.getLayoutInflater().inflate(R.layout.tab, mainContent, false);
            t.setViewContainer(container);
	    }
        if (t.getWebView() != webView) {
	        FrameLayout webViewWrapper = container.findViewById(R.id.webview_wrapper);
            // The tab's old web view is taken out of the wrapper.
            webViewWrapper.removeView(t.getWebView());
        }
    }

    @Override
    public void onCurrentTabClosed(Tab t) {
        // Does nothing unless the closed tab is the current one.
        if (currentTab == t) {
            detachTab(t);
            currentTab = null;
        }
    }

    /**
     * Expects the tab's container to exist already, as attachWebView ensures. Does nothing without
     * a web view. The web view is moved into the wrapper and the container into mainContent, each
     * only if it is not already there. This makes repeated calls harmless.
     */
    protected void attachTabView(Tab tab) {
        if (tab == null || tab.getWebView() == null) {
            return;
        }
        View container = tab.getViewContainer();
        WebView webView = tab.getWebView();
        FrameLayout webViewWrapper = container.findViewById(R.id.webview_wrapper);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != webViewWrapper) {
            if (parent != null) {
		parent.removeView(webView);
	    }
            webViewWrapper.addView(webView);
        }
        parent = (ViewGroup) container.getParent();
        if (parent != mainContent) {
            if (parent != null)
                parent.removeView(container);
            mainContent.addView(container, FULL_SIZE_PARAMS);
        }
        mainContent.setVisibility(View.VISIBLE);
    	uiController.onTabAttached(tab);
    }

    /**
     * Read by onScrollSettled, which refreshes the layout only while it is zero.
     */
    private int layoutLockCount = 0;

    /**
     * The height is the screen height minus the status bar, when it is shown and the window is not
     * fullscreen, minus the toolbar height or the collapse distance depending on the toolbar
     * state, minus h. For example, a screen of 2000 with a status bar of 60 and a shown toolbar of
     * 150 gives 1790 for h equal to 0. The width is set to the screen width.
     */
    public void updateContentHeight(int h) {
        if (toolbar == null) {
    	    return;
        }
        // The background behind the content follows night mode.
        if (BrowserSettings.getInstance().isNightMode()) {
    	    verticalLayout.setBackgroundColor(activity.getResources().getColor(R.color.black));
        } else {
            verticalLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

	int screenHeight = DisplayUtils.getScreenHeight(activity);
	int screenWidth = DisplayUtils.getScreenWidth(activity);

        int toolbarStatus = toolbar.getToolbarState();

        int toolbarHeight = activity.getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

        int animDistance = activity.getResources().getDimensionPixelOffset(R.dimen.bottom_toolbar_scroll_animator_distance);

        ViewGroup.LayoutParams params = mainContent.getLayoutParams();

        if (BrowserSettings.getInstance().isShowStatusBar() && !DisplayUtils.isFullScreen(getActivity())) {
            screenHeight -= DisplayUtils.getStatusBarHeight(activity);
        }

        if (toolbarStatus == Toolbar.STATE_HOME || toolbarStatus == Toolbar.STATE_SHOWN) {
            screenHeight -= toolbarHeight;
        }
        if (toolbarStatus == Toolbar.STATE_COLLAPSED || toolbarStatus == 4) {
            screenHeight -= animDistance;
        }
        // If height is not changed, won't request layout.
        if (params.height == screenHeight - h) {
            return;
        }
        params.height = screenHeight - h;
        params.width = screenWidth;
        mainContent.setLayoutParams(params);
        mainContent.requestLayout();
    }

    public void refreshToolbarLayout() {
        // Recomputes the content height with no extra offset.
        updateContentHeight(0);
    }

    protected void hideSoftKeyboard() {
        // The keyboard is hidden only if the input method is active. mainContent's window token
        // identifies the window.
        if (getInputMethodManager().isActive()) {
            getInputMethodManager().hideSoftInputFromWindow(
                    mainContent.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing without a swipe layout or floating view. Afterwards back is no longer
     * swallowed.
     */
    public void removeFloatingView() {
        if (swipeLayout == null || floatingView == null) {
            return;
        }

        swipeLayout.removeView(floatingView);
        floatingView = null;
    }

    /**
     * Clearing overlay makes isOverlayShowing false again.
     */
    public void removeOverlay() {
        if (swipeLayout == null || overlay == null) {
            return;
        }

        swipeLayout.removeView(overlay);
        overlay = null;
    }

    /**
     * Package-private access to the attached tab, for example in showBookmarkHistory.
     */
    Tab getCurrentTab() {
	return currentTab;
    }
}
