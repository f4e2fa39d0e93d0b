package com.lanredor.browser.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lanredor.browser.PhoneUi;
import com.lanredor.browser.R;
import com.lanredor.browser.Tab;
import com.lanredor.browser.Toolbar;
import com.lanredor.browser.UI;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.BrowserTab;
import com.lanredor.browser.BrowserWebView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import com.lanredor.browser.gesturenv.NavigationBubble;
import com.lanredor.browser.gesturenv.RefreshCircleView;
import com.lanredor.browser.gesturenv.SwipeGestureController;
import com.lanredor.browser.gesturenv.SwipeGestureHelper;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.util.ViewUtils;
import com.zenlarix.webkit.Zenlarix;
import com.zenlarix.webkit.WebViewExt;

public class SwipeFrameLayout extends FrameLayout {
    /**
     * Counts onScale callbacks that get past every early return in the scale listener; since the
     * detector calls onScale many times during one pinch, a single gesture can add several counts.
     * It is reset to 0 when the tenth count forces zoom and by resetZoom.
     */
    private int zoomAttempts;
    /**
     * Set once the hint toast has been shown at the fifth count; only resetZoom clears it, so the
     * toast appears at most once between resets.
     */
    private boolean zoomWarningShown;
    /**
     * When true and the page has no WebViewExt, onScale returns before counting; it is set by
     * setUserScalable or by the tenth counted attempt.
     */
    private boolean userScalable;

    private static final float DECELERATE_INTERPOLATION_FACTOR = 2.0f;
    private final DecelerateInterpolator decelerateInterpolator;
    private final LinearInterpolator linearInterpolator;
    /**
     * Only used to derive triggerDistance: 64 dp, e.g. 128 px at density 2.
     */
    private static final int CIRCLE_DIAMETER_DP = 64;
    /**
     * Used for both the refresh circle size and the collapsed bubble size; at density 2 this gives
     * 80 px.
     */
    private static final int SMALL_SIZE_DP = 40;
    private static final int LARGE_SIZE_DP = 64;
    /**
     * Pixel edge the circle is measured at in onMeasure; setSize changes it, and the new value
     * takes effect on the next measure pass.
     */
    private int circleSize;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * The scaled touch slop.
     */
    private int touchSlop;
    /**
     * The y position of the finger when the touch went down.
     */
    private float downY;

    /**
     * The distance moved at which the refresh animation is triggered.
     */
    private float triggerDistance;


    /**
     * The current top position of the refresh indicator.
     */
    private int currentOffset;
    /**
     * Resting top of the circle; the constructor places it just above the view so it is hidden
     * until pulled, e.g. -100 at density 2.
     */
    private int startOffset;
    /**
     * Top the circle settles at while refreshing. Unless isCustomEnd is set, offsetAnim aims at
     * endOffset - |startOffset| instead, e.g. 128 - 100 = 28.
     */
    private int endOffset;
    /**
     * Whether the navigation bubble is shown for forward navigation.
     */
    private boolean isForward;
    private RefreshCircleView refreshCircle;
    /**
     * Width the bubble is measured at: bubbleSize while collapsed, the expanded measured width
     * once moveOverscroll expands it.
     */
    private int bubbleWidth;
    private NavigationBubble navigationBubble;
    private CircularProgressDrawable progressDrawable;

    /**
     * Source of the current tab, WebView and UI state; while null, the pull, zoom and navigation
     * handlers return early.
     */
    private BrowserTab uiController;

    private static final int PROGRESS_BACKGROUND_COLOR = 0xfffafafa;

    /**
     * Whether the refresh indicator is currently refreshing
     */
    private boolean isRefreshing;
    /**
     * When true the circle hides and returns by shrinking its scale; otherwise it slides back to
     * startOffset.
     */
    private boolean isScaleMode;
    /**
     * Set by setRefreshParams; makes offsetAnim and setRefreshing use endOffset as an absolute top
     * and changes the slingshot distance in movePull.
     */
    private boolean isCustomEnd;
    /**
     * Baseline for the pull distance, set to downY + touchSlop when a drag starts, so the pull
     * measures from zero rather than jumping by the slop.
     */
    private float initialTouchY;
    /**
     * Decides whether onRefreshEnd calls the refresh listener; swipe-triggered refreshes notify,
     * setRefreshing does not.
     */
    private boolean notifyRefresh;

    /**
     * Circle scale captured when animateScaleAndReturn starts, so the shrink runs linearly from
     * that value to 0.
     */
    private float startScale;
    /**
     * Kept, like dimAnim, so movePull can tell whether an alpha fade is still running and not
     * restart it on every move.
     */
    private Animation restoreAlphaAnim;
    private Animation growAnim;
    private Animation hideAnim;
    private Animation scaleOutAnim;
    /**
     * {@link Animation} for returning to start after canceling
     */
    private final Animation returnAnim = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Slides from fromOffset to startOffset through the same helper animateScaleAndReturn
            // uses.
            applyReturnOffset(interpolatedTime);
        }
    };

    /**
     * Start position shared by offsetAnim, returnAnim and scaleOutAnim (circle top) and
     * bubbleSlideAnim (bubble left); starting any of these overwrites it.
     */
    private int fromOffset;
    /**
     * Duration of the shrink animations hideAnim and scaleOutAnim.
     */
    private static final int REVERSE_DURATION = 150;
    /**
     * Duration of the bubble's fade-and-shrink in showBubbleAnimation.
     */
    private static final int FADE_DURATION = 400;
    private static final int OPAQUE_ALPHA = 255;
    private static final int PULL_ALPHA = 76; // 30% 不透明度
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int MATERIAL_SIZE_DP = 56;
    /**
     * System medium animation time, used only by growAnim in animateScaleUp.
     */
    private int animDuration;

    /**
     * The height of the navigation bubble. This value is determined
     * programmatically based on the device's density.
     */
    private final int bubbleSize;

    /**
     * Bubble's resting left, just off screen: the view's measured width for forward swipes,
     * -bubbleWidth for back swipes.
     */
    private int toOffset;
    private final Animation bubbleSlideAnim = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates the desired left from fromOffset to toOffset and subtracts the current
            // left, because offsetLeftAndRight moves relative to where the view is. Example: from
            // 100, to -80, t 0.5 gives 10, minus the current left.
            int offset = fromOffset + (int) ((toOffset - fromOffset) * interpolatedTime)
                    - navigationBubble.getLeft();
            // Each frame's move is also added to overscrollTotal.
            overscrollTotal += offset;
            setTargetOffsetLeftAndRight(offset);
        }
    };
    private boolean isNavigating;
    /**
     * Created once on the first cancelled navigation and reused; when the slide back ends it
     * starts the fade with onNavigateEnd.
     */
    private Animation.AnimationListener onBubbleHidden;
    private OnNavigationListener navigationListener;
    /**
     * Cached bubble left; onLayout places the bubble here, and moveOverscroll computes its moves
     * relative to it.
     */
    private int bubbleLeft;
    /**
     * Cached fade-and-shrink set; its scale pivot depends on bubbleWidth, so showBubbleAnimation
     * rebuilds it whenever lastBubbleWidth differs.
     */
    private AnimationSet bubbleAnimSet;
    private int lastBubbleWidth;
    /**
     * Attached to the circle by the refresh animations; it branches on isRefreshing when the
     * animation ends, so one listener serves both starting and stopping a refresh.
     */
    private Animation.AnimationListener onRefreshEnd = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Refresh is starting: make the arrow opaque, start spinning, and notify only if the
            // refresh came from a swipe.
            if (isRefreshing) {
                progressDrawable.setAlpha(OPAQUE_ALPHA);
                progressDrawable.start();
                if (notifyRefresh && refreshListener != null) {
                    refreshListener.onRefresh();
                }
                // Syncs the cached top with where the animation left the circle, so later relative
                // moves start from the right place.
                currentOffset = refreshCircle.getTop();
            } else {
                // Refresh was stopped: hide the circle and return it to its start state.
                resetRefreshState();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Runs after the bubble's fade: hide it, then either report the navigation or, if it was
     * cancelled, put the bubble back at its start.
     */
    private final Animation.AnimationListener onNavigateEnd = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hidden before the listener is called, so the bubble is already gone while navigation
            // runs.
            navigationBubble.setVisibility(View.INVISIBLE);
            if (isNavigating) {
                if (navigationListener != null) {
                    navigationListener.onNavigate(isForward);
                }
            } else {
                resetBubble();
            }
            // Collapses the bubble in both branches so the next swipe starts with the narrow
            // width.
            hideBubble();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private SwipeGestureController swipeGestureController;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Toolbar toolbar;

    /**
     * 触摸的原始纵坐标记录
     */
    int previousRawY;
    int currentRawY;
    int initialRawY;

    /**
     * WebView 纵向滚动位置记录
     */
    int initialScrollY;
    int previousScrollY;
    int currentScrollY;

    /**
     * Passed straight to CircularProgressDrawable.setStyle by setSize and initCircle.
     */
    public static final int SIZE_LARGE = 0;
    public static final int SIZE_DEFAULT = 1;
    private static final int STROKE_WIDTH = 3;
    /**
     * Pixel threshold, not scaled by density, for treating a raw y or scrollY change as movement
     * in handleScrollTouch.
     */
    public static final int SCROLL_SLOP = 10;

    /**
     * Duration of offsetAnim and returnAnim.
     */
    private static final int SCROLL_DURATION = 200;
    /**
     * Duration of the page bounce in animatePageBack and of the alpha fades.
     */
    private static final int TRANSLATE_DURATION = 300;

    private OnScrollListener scrollListener;

    private static final int RESET_DURATION = 200;

    /**
     * The pointer identifier for the touch event
     */
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * While true, both touch paths ignore events; the next ACTION_DOWN clears it, so it can only
     * swallow the rest of one gesture.
     */
    private boolean ignoreNextDown;


    /**
     * The callback used to notify external listeners of refresh events.
     */
    private OnRefreshListener refreshListener;

    /**
     * Whether a drag gesture is in progress
     */
    private boolean isDragging;

    /**
     * The cumulative drag distance.
     */
    private float overscrollTotal;

    /**
     * The overscroll distance offset
     */
    private int slingshotDistance;

    /**
     * {@link Animation} for moving the indicator to its refreshing position
     */
    private final Animation offsetAnim = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Example in default mode: endOffset 128, startOffset -100 gives a target top of 28.
            int endTarget = !isCustomEnd ? endOffset - Math.abs(startOffset) : endOffset;
            // The current top is subtracted because the helper moves relative to the present
            // position.
            int offset = fromOffset + (int) ((endTarget - fromOffset) * interpolatedTime)
                    - refreshCircle.getTop();
            setTargetOffsetTopAndBottom(offset);
            progressDrawable.setArrowScale(1.0f - interpolatedTime);
        }
    };
    private Animation dimAnim;
    /**
     * Ensures the bubble offsets are computed once, after the first measure makes the width
     * available for the forward case.
     */
    private boolean isMeasured;


    /**
     * Classes that wish to be notified when scrolling settled should implement
     * this interface.
     */
    public interface OnScrollListener {
        void onScrollSettled();
    }
    public SwipeFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // System touch slop in pixels; checkDragStart needs the finger to move down further than
        // this before a pull starts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        decelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
        linearInterpolator = new LinearInterpolator();
        // Example at density 2: circleSize 80, bubbleSize 80, triggerDistance 128, endOffset 128,
        // startOffset -100.
        final float density = getResources().getDisplayMetrics().density;
        circleSize = (int) (SMALL_SIZE_DP * density);
        // Adds the circle as the first child, hidden until a pull makes it visible.
        initCircle();
        bubbleSize = (int) (SMALL_SIZE_DP * density);
        triggerDistance = CIRCLE_DIAMETER_DP * density;
        endOffset = (int)triggerDistance;
        // Puts the start 20 px above the circle's own height, fully off the top edge.
        startOffset = currentOffset = -circleSize - 20;

        // With fromOffset still 0 and t = 1, this moves the circle from top 0 to startOffset and
        // syncs currentOffset, so it starts hidden.
        applyReturnOffset(1.0f);
        // Default refresh action, replaceable through setOnRefreshListener: reload the current
        // tab's page, except for the homepage or a tab without a WebView.
        refreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // 刷新页面
                    if (uiController != null) {
                        Tab tab = uiController.getCurrentTab();
                        if (tab != null) {
                            if (tab.isHomepage() || tab.getWebView() == null) {
                                return;
                            } else {
                                tab.getWebView().reload();
                            }
                        }
                    }
            }
        };
        // Consumes every event delivered to this view so the rest of the gesture keeps arriving;
        // pull handling is skipped while a pinch is in progress.
        this.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!scaleDetector.isInProgress()) {
                    handleTouchEvent(motionEvent);
                }
                return true;
            }
        });
        // Inflated without a parent; onMeasure sizes it exactly, so no layout params from a parent
        // are needed.
        navigationBubble = (NavigationBubble) LayoutInflater.from(getContext()).inflate(
                R.layout.navigation_bubble, null);
        // Text shown when the bubble expands, which moveOverscroll does for a back swipe with no
        // back history.
        navigationBubble.getTextView().setText(getResources().getString(R.string.exit) + " " + getResources().getString(R.string.application_name));
        bubbleWidth = bubbleSize;
        addView(navigationBubble);
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener());
        // Callbacks for horizontal swipe navigation: forward needs forward history, back only
        // needs no overlay showing, and input mode disables swiping entirely.
        swipeGestureController = new SwipeGestureController(this, new SwipeGestureController.SwipeCallback() {


            @Override
            public boolean canSwipe(boolean forwardDirection) {
                if (forwardDirection) {
                    return uiController != null && uiController.canGoForward();
                } else {

                    return uiController != null && !uiController.getUi().isOverlayShowing();
                }
            }

            @Override
            public boolean isSwipeEnabled() {
                return uiController != null && !uiController.getUi().isInputMode();
            }

            @Override
            public void onSwipe(boolean forwardDirection) {
                if (uiController != null) {
                    if (forwardDirection) {
                        uiController.goForward();
                    } else {
                        uiController.goBack();
                    }
                }
            }
        }, new SwipeGestureHelper(this));
        // Counts pinch attempts on pages where zooming is not already allowed; after enough
        // attempts it forces zoom for the page, through WebViewExt when available or by raising
        // text zoom otherwise.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector scaleRecognizer) {
                // The homepage, an overlay or the find dialog end the callback before any
                // counting.
                if (uiController != null && uiController.getCurrentWebView() != null) {
                        if (uiController.getCurrentTab() != null && uiController.getCurrentTab().isHomepage()) {
                            return true;
                        }
                        if (uiController.getUi().isOverlayShowing()) {
                            return true;
                        }
                        if (uiController.getFindDialog().isShowing()) {
                            return true;
                        }

                        WebViewExt webViewExt = Zenlarix.getInstance().getWebViewExt(uiController.getCurrentWebView());
                        if (webViewExt != null) {
                            // Zoom already forced for this page, so nothing more to count.
                            if (webViewExt.getWebSettingsExt().getForceZoomEnabled()) {
                                return true;
                            }
                        } else {
                            if (userScalable ||
                                    uiController.getCurrentWebView().getSettings().getTextZoom() >= 130) {
                                return true;
                            }
                        }

                        // 记录用户尝试缩放的次数
                        zoomAttempts++;
                        // Trace: count 5 shows the toast and sets the flag; counts 6 to 9 do
                        // nothing; at count 10 the first test fails because the flag is set, so
                        // zoom is forced and the count returns to 0.
                        if (zoomAttempts >= 5 && !zoomWarningShown) {
                            // 第五次尝试时显示提示
                            ToastUtils.showShort(uiController.getActivity(), R.string.force_enable_zoom);
                            zoomWarningShown = true;
                        } else if (zoomAttempts >= 10) {
                            // 第十次尝试时启用缩放
                            if (webViewExt != null) {
                                //针对该网页进行强制缩放
                                webViewExt.getWebSettingsExt().setForceZoomEnabled(true);
                            } else {
                                // 放大文本的缩放级别
                                uiController.getCurrentWebView().getSettings().setTextZoom(130);
                                // 标记网页为可缩放
                                userScalable = true;
                            }
                            // Restarts the count; after forcing, the early returns above stop
                            // further counting on this page.
                            zoomAttempts = 0;
                        }
                }
                return true;
            }
        });


    }

    /**
     * Change the refreshing state and animate the indicator accordingly.
     *
     * @param active Whether the view should be refreshing.
     * @param notify Whether the refresh listener should be notified of its
     *               status.
     */
    private void changeRefreshingState(boolean active, boolean notify) {
        // No-op when the state is unchanged, so repeated calls do not restart animations.
        if (isRefreshing == active) {
            return;
        }
        notifyRefresh = notify;
        isRefreshing = active;
        if (isRefreshing) {
            // Starting: slide from the current top to the refreshing position; onRefreshEnd then
            // starts the spinner.
            animateRefreshOffset(currentOffset, onRefreshEnd);
        } else {
            // Stopping: shrink the circle; onRefreshEnd then resets it because isRefreshing is now
            // false.
            animateScaleDown(onRefreshEnd);
        }
    }


    /**
     * Slides the circle from a given top to its refreshing top; a null listener leaves whatever
     * listener the circle already has.
     */
    private void animateRefreshOffset(int from,
                                      Animation.AnimationListener listener) {

        fromOffset = from;
        offsetAnim.reset();
        offsetAnim.setDuration(SCROLL_DURATION);
        offsetAnim.setInterpolator(decelerateInterpolator);
        if (listener != null) {
            refreshCircle.setAnimationListener(listener);
        }
        // Cancels whatever animation the circle is running, such as an alpha fade, before starting
        // the slide.
        refreshCircle.clearAnimation();
        refreshCircle.startAnimation(offsetAnim);
    }


    /**
     * 将刷新小圈移回起始位置，缩放模式下同时缩小
     *
     * @param from     progress图标纵坐标的起始偏移量
     * @param listener
     */
    private void animateReturnTo(int from, Animation.AnimationListener listener) {
        // In scale mode the return also shrinks the circle to nothing, via animateScaleAndReturn.
        if (isScaleMode) {
            animateScaleAndReturn(from, listener);
        } else {
            fromOffset = from;
            returnAnim.reset();
            returnAnim.setDuration(SCROLL_DURATION);
            returnAnim.setInterpolator(decelerateInterpolator);
            if (listener != null) {
                refreshCircle.setAnimationListener(listener);
            }
            refreshCircle.clearAnimation();
            refreshCircle.startAnimation(returnAnim);
        }
    }

    /**
     * 初始化刷新小圈
     */
    private void initCircle() {
        // The drawable is both the arrow shown while pulling and the spinner shown while
        // refreshing; the circle stays GONE until movePull or animateScaleUp shows it.
        refreshCircle = new RefreshCircleView(getContext(), PROGRESS_BACKGROUND_COLOR);
        progressDrawable = new CircularProgressDrawable(getContext());
        progressDrawable.setStyle(SIZE_DEFAULT);
        refreshCircle.setImageDrawable(progressDrawable);
        refreshCircle.setVisibility(View.GONE);
        addView(refreshCircle);
    }


    /**
     * Returns true when a vertical pull must not start; checks run in order, and the casts and
     * toolbar access assume setToolBar was called and getUi returns PhoneUi. The final check means
     * a pull can only begin when the page is scrolled to its top.
     */
    private boolean shouldBlockSwipe() {
        if (uiController == null) {
            return true; // 阻止手势，因为 UI 控制器为空
        }
        if (uiController.getCurrentTab() == null) {
            return true; // 阻止手势，因为当前标签页为空
        }
        // Only the shown toolbar state lets pull-to-refresh start.
        if (toolbar.getToolbarState() != Toolbar.STATE_SHOWN) {
            return true; // 阻止手势，因为工具栏未显示
        }
        if (uiController.getCurrentTab().isHomepage()) {
            return true; // 阻止手势，因为当前页面是空的
        }
        if (swipeGestureController.isSwiping()) {
            return true; // 阻止手势，因为导航手势正在进行
        }
        if (uiController.getCurrentTab().getWebView() == null) {
            return true; // 阻止手势，因为 WebView 为空
        }
        if (uiController.getUi() != null) {
            // 如果当前布局为导航屏幕，则阻止手势
            if (((PhoneUi) uiController.getUi()).getComboHomeView() == UI.ComboHomeViews.VIEW_NAV_SCREEN) {
                return true;
            }
        }
        WebView webView = uiController.getCurrentTab().getWebView();
        // WebView 还能向上滚动时阻止手势
        return webView != null && webView.canScrollVertically(-1);
    }


    /**
     * Forwards gestures to the swipe controller, but lets the page keep horizontal scrolls it can
     * still perform itself.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // The controller decides whether the gesture is tracked.
            return swipeGestureController.onDown();
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A locked swipe consumes scrolls without passing them on.
            if (swipeGestureController.isSwipeLocked()) {
                return true;
            }
            if (uiController != null && uiController.getCurrentTab() != null) {
                if (!uiController.getCurrentTab().isHomepage()) {
                    BrowserWebView webView = uiController.getCurrentTab().getWebView();
                    // distanceX is previous minus current x, so positive means the finger moved
                    // left; e.g. distanceX 12 checks canScrollHorizontally(1). If the page can
                    // scroll that way, it keeps the gesture.
                    if (webView == null || webView.canScrollHorizontally(distanceX > 0 ? 1 : -1)) {
                        return true;
                    }
                }
                // Homepage tabs skip the page check and go straight to the controller.
                return swipeGestureController.onScroll(e1.getX(), distanceX, distanceY, e2.getX(), e2.getY());

            }
            return true;
        }
    }




    //页面内上下滑动时，通知工具栏显示或隐藏
    private void handleScrollTouch(MotionEvent event) {
        if (uiController == null || toolbar == null) {
            return; // 没有用户界面控制器或工具栏，无法进行滚动处理，不影响正常使用
        }
        if (isRefreshing) {
            return; // 如果刷新已经在进行中，则不处理滚动触摸事件，不影响正常使用
        }
        if (isDragging) {
            return; // 如果正在拖动，不影响正常使用
        }

        Tab currentTab = uiController.getCurrentTab();
        if (currentTab == null || currentTab.isHomepage() || currentTab.getWebView() == null) {
            return; // 如果没有当前标签页（空标签页）或 WebView 为空，不影响正常页面使用
        }

        WebView webView = currentTab.getWebView();
        if (webView == null) {
            return; // 如果 WebView 为空，不影响正常页面使用
        }
        int action = event.getAction();
        switch (action) {
            // Seeds all three samples from the same starting point so the first move compares
            // against the touch-down position.
            case MotionEvent.ACTION_DOWN:
                // 触摸按下时的初始化
                initialScrollY = webView.getScrollY();
                previousScrollY = initialScrollY;
                currentScrollY = initialScrollY;

                toolbar.onTouchDown();

                initialRawY = (int) event.getRawY();
                previousRawY = initialRawY;
                currentRawY = initialRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 处理触摸移动事件
                if (Math.abs(webView.getScrollY() - previousScrollY) > SwipeFrameLayout.SCROLL_SLOP) {
                    previousScrollY = currentScrollY;
                    currentScrollY = webView.getScrollY();
                }

                if (Math.abs(event.getRawY() - previousRawY) > SwipeFrameLayout.SCROLL_SLOP) {
                    previousRawY = currentRawY;
                    currentRawY = (int) event.getRawY();
                }

                // A page whose scaled content fits within the view cannot scroll, so the finger's
                // raw travel drives the toolbar instead.
                if ((Math.abs(currentRawY - previousRawY) > SwipeFrameLayout.SCROLL_SLOP)
                        && (webView.getContentHeight() * webView.getScale() <= webView.getHeight())) {
                    // 处理不足以滚动的小页面
                    toolbar.onSmallPageScroll(initialRawY, previousRawY, currentRawY);
                } else if ((Math.abs(webView.getScrollY() - previousScrollY) > SwipeFrameLayout.SCROLL_SLOP)
                        || (webView.getScrollY() == 0)
                        || ((webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) == 0)) {
                    // 处理足够长的页面
                    toolbar.onPageScroll(initialRawY, previousRawY, currentRawY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 处理触摸释放事件
                if (scrollListener != null && toolbar.getIsDoneScrollAnimation()) {
                    scrollListener.onScrollSettled();
                    toolbar.setIsDoneScrollAnimation(false);
                }
                break;
        }
    }

    /**
     * Whether or not the progress drawable is running
     *
     * @return True if the indicator is animating, false otherwise
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setUiController(BrowserTab uiController) {
        this.uiController = uiController;
    }

    public void setToolBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }


    /**
     * Collapses the bubble and returns the width onMeasure uses to the narrow size.
     */
    private void hideBubble() {
        navigationBubble.setExpanded(false);
        bubbleWidth = bubbleSize;
    }

    /**
     * Only a change to true starts the fade; setting false just clears the flag without animation.
     */
    private void setNavigating(boolean active) {
        if (isNavigating == active) {
            return;
        }
        isNavigating = active;
        if (isNavigating) {
            showBubbleAnimation(onNavigateEnd);
        }
    }

    /**
     * Moves the bubble during a horizontal swipe; only works between startNavigation and the end
     * of the drag, and needs uiController set. Each delta is clamped to a third of
     * triggerDistance, e.g. ±42.67 for 128.
     */
    public void moveOverscroll(float delta) {
        if (!isDragging) {
            return;
        }

        float overscrollTop = triggerDistance / 3;
        delta = Math.max(-overscrollTop, Math.min(overscrollTop, delta));
        overscrollTotal += delta;
        float overscroll = getOverscroll();
        final float originMove = overscroll - triggerDistance;
        // Extra pull past the threshold gives a tension of at most 0.5, since originMove is capped
        // at twice the threshold before dividing by it and by 4.
        double tensionSlingshotPercent = Math.max(0,
                Math.min(originMove, triggerDistance * 2) / triggerDistance) / 4;
        // Example with threshold 128 and overscroll 192: originMove 64, tension 0.125, extraMove
        // (0.125 - 0.015625) × 2 = 0.21875.
        float extraMove = (float) (tensionSlingshotPercent - Math.pow(tensionSlingshotPercent, 2)) * 2f;

        if (navigationBubble.getVisibility() != VISIBLE) {
            navigationBubble.setVisibility(VISIBLE);
        }

        float dragPercent = Math.min(1f, Math.abs(overscroll / triggerDistance));

        // A back swipe with no back history expands the bubble past the threshold to show its
        // text; dropping back below the threshold collapses it again.
        if (!isForward && !uiController.canGoBack()) {
            if (getOverscroll() > triggerDistance) {
                navigationBubble.setExpanded(true);
                bubbleWidth = navigationBubble.getMeasuredWidth();
            } else {
                hideBubble();
            }
        }
        // Continuing the example: 128 × 1 + 0.21875 × 256 = 184 px, so a back bubble's left
        // becomes toOffset + 184; forward bubbles move left by the same amount.
        int targetOffset = (int) ((triggerDistance * dragPercent) + (extraMove * triggerDistance * 2f));
        setTargetOffsetLeftAndRight(toOffset + (isForward ? -targetOffset : targetOffset) - bubbleLeft);

    }


    /**
     * Every event reaches the scroll tracker unless the shown toolbar was touched, and the scale
     * detector sees every event, before normal dispatch runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (toolbar != null && toolbar.isShown()) {
            if (!toolbar.isTouchInside(event.getX(), event.getY()))
            handleScrollTouch(event);
        } else {
            handleScrollTouch(event);
        }
        // The detector's return value is ignored; the controller is also told each action so it
        // can follow the gesture's lifecycle.
        if (canNavigate() && this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
            swipeGestureController.onTouchAction(event.getAction());
        }
        scaleDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private boolean canNavigate() {
        return this.uiController != null && this.uiController.isGestureNavigationEnabled();
    }

    /**
     * Signify that a navigation has occurred and the indicator should be hidden
     * or animated out of view
     *
     * @param navigated Whether the gesture should trigger navigation
     */
    public void finishNavigation(boolean navigated) {
        if (!isDragging) {
            return;
        }

        // Cleared first so moveOverscroll stops moving the bubble during the settle.
        isDragging = false;
        if (!navigated || getOverscroll() <= triggerDistance) {
            isNavigating = false;
            if (onBubbleHidden == null) {
                onBubbleHidden = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showBubbleAnimation(onNavigateEnd);
                    }
                };
            }
            // Slide starts from the bubble's current cached left.
            fromOffset = bubbleLeft;
            bubbleSlideAnim.reset();
            bubbleSlideAnim.setDuration(SETTLE_DURATION);
            bubbleSlideAnim.setInterpolator(decelerateInterpolator);
            navigationBubble.setAnimationListener(onBubbleHidden);
            navigationBubble.clearAnimation();
            navigationBubble.startAnimation(bubbleSlideAnim);
        } else {
            setNavigating(true);
        }
    }

    /**
     * Resets the bubble to its start position and hides its text.
     */
    public void resetBubble() {
        isDragging = false;
        setNavigating(false);
        hideBubble();
        // Offset relative to the cached left so the bubble lands exactly on toOffset.
        setTargetOffsetLeftAndRight(toOffset - bubbleLeft);
        bubbleLeft = navigationBubble.getLeft();
    }


    /**
     * Only clears the navigating flag; no animation or bubble reset happens.
     */
    public void showSearchNotification() {
        setNavigating(false);
    }

    /**
     * Classes that wish to be notified when the swipe gesture correctly
     * indicates a navigation state should implement this interface.
     */
    public interface OnNavigationListener {

        /**
         * Called when a swipe gesture triggers a back/forward navigation
         * action.
         *
         * @param forward Whether this is a forward navigation:
         *                <code>true</code> indicates forward and <code>false</code> is
         *                back.
         */
        void onNavigate(boolean forward);
    }

    /**
     * Returns false while a navigation is still running or when no navigation listener is set.
     * Otherwise it starts a drag, resets the overscroll and recomputes offsets from the current
     * direction.
     */
    public boolean startNavigation() {
        if (!isNavigating && navigationListener != null) {
            navigationBubble.clearAnimation();
            // Keeps the bubble drawn above the page content.
            navigationBubble.bringToFront();
            overscrollTotal = 0;
            isDragging = true;
            updateBubbleOffsets();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Example: width 1080, forward gives 1080 (just past the right edge); back with an 80 px
     * bubble gives -80 (just past the left edge).
     */
    private void updateBubbleOffsets() {
        toOffset = isForward ? getMeasuredWidth() : (-bubbleWidth);
        bubbleLeft = toOffset;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (swipeGestureController != null) {
            swipeGestureController.release();
        }
    }


    /**
     * While a swipe runs, this view takes all events; otherwise, when no pinch is in progress, it
     * takes them once interceptTouch sees a downward drag begin.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canNavigate() && this.gestureDetector != null && swipeGestureController.isSwiping()) { //导航手势进行中时拦截事件
            return true;
        } else if (!scaleDetector.isInProgress() && interceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * By adding the {@link NavigationBubble} to the {@link ViewGroup}, we need to
     * manually position the bubble in {@link #onLayout(boolean, int, int, int, int)}
     * .
     *
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int bubbleWidth = navigationBubble.getMeasuredWidth();
        final int bubbleHeight = navigationBubble.getMeasuredHeight();
        navigationBubble.layout(bubbleLeft, (height / 2) - (bubbleHeight / 2), bubbleLeft + bubbleWidth,
                (height / 2) + (bubbleHeight / 2));
        //获得ProgressView的宽和高
        int circleWidth = refreshCircle.getMeasuredWidth();
        int circleHeight = refreshCircle.getMeasuredHeight();
        refreshCircle.layout((width / 2 - circleWidth / 2), currentOffset,
                (width / 2 + circleWidth / 2), currentOffset + circleHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        navigationBubble.measure(
                MeasureSpec.makeMeasureSpec(bubbleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bubbleSize, MeasureSpec.EXACTLY));
        refreshCircle.measure(
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
        if (!isMeasured) {
            // super.onMeasure has just set the measured width that the forward offset needs.
            updateBubbleOffsets();
            isMeasured = true;
        }
    }

    /**
     * 根据系统版本获取颜色值
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static int getColorCompat(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * Hides the circle, stops the spinner and restores full opacity for the next pull; scale mode
     * shrinks it in place, otherwise it moves back to startOffset.
     */
    private void resetRefreshState() {
        refreshCircle.clearAnimation();
        progressDrawable.stop();
        refreshCircle.setVisibility(View.GONE);
        // Return the circle to its start position
        setColorViewAlpha(OPAQUE_ALPHA);
        if (isScaleMode) {
            setAnimationProgress(0 /*animation complete and view is hidden*/);
        } else {
            setTargetOffsetTopAndBottom(startOffset - currentOffset);
        }
        // Syncs the cache with wherever the circle now is.
        currentOffset = refreshCircle.getTop();
    }

    /**
     * Back swipes count only positive totals and forward swipes only negative ones, returned as
     * positive; e.g. forward with -50 gives 50, and with 30 gives 0.
     */
    private float getOverscroll() {
        return isForward ? -Math.min(0, overscrollTotal) : Math.max(0, overscrollTotal);
    }

    /**
     * Set the listener to be notified when a refresh is triggered via the swipe
     * gesture.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Replaces the default reload listener set in the constructor.
        refreshListener = listener;
    }

    /**
     * Set the listener to be notified when scrolling has settled
     */
    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Set the listener to be notified when a swipe gesture triggers back/forward
     * navigation.
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        navigationListener = listener;
    }

    /**
     * Handle touch event to help determine if a swipe gesture has occurred to
     * initiate a navigation event.
     *
     * @return Whether the event motion should be captured
     */
    private boolean interceptTouch(MotionEvent event) {
        final int action = event.getActionMasked();

        if (ignoreNextDown && action == MotionEvent.ACTION_DOWN) {
            ignoreNextDown = false;
        }

        if (ignoreNextDown || isRefreshing || shouldBlockSwipe()) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Puts the circle back at its start top at the beginning of each gesture.
                setTargetOffsetTopAndBottom(startOffset - refreshCircle.getTop());
                activePointerId = event.getPointerId(0);
                isDragging = false;
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                // Baseline that checkDragStart measures the downward movement from.
                downY = event.getY(pointerIndex);
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == INVALID_POINTER_ID) {
                    return false;
                }
                final int movePointerIndex = event.findPointerIndex(activePointerId);
                if (movePointerIndex < 0) {
                    return false;
                }
                final float y = event.getY(movePointerIndex);
                checkDragStart(y);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture is over, so the next one starts with no active pointer.
                isDragging = false;
                activePointerId = INVALID_POINTER_ID;
                break;
        }

        return isDragging;
    }

    /**
     * Handle touch events for pull-to-refresh movement
     */
    private boolean handleTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        if (ignoreNextDown && action == MotionEvent.ACTION_DOWN) {
            ignoreNextDown = false;
        }

        if (ignoreNextDown || isRefreshing || shouldBlockSwipe()) {
            return false;
        }

        int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }

                final float y = event.getY(pointerIndex);
                checkDragStart(y);

                if (isDragging) {
                    // Pull distance is half the finger travel; e.g. initialTouchY 316 and y 516
                    // give yDiff 200 and scrollTop 100.
                    final float yDiff = y - initialTouchY;
                    final float scrollTop = yDiff * DRAG_RATIO;
                    if (scrollTop > 0) {
                        movePull(scrollTop);
                    } else {
                        // A finger back above the start returns false without moving the
                        // indicator.
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }

                if (isDragging) {
                    final float y = event.getY(pointerIndex);
                    final float yDiff = y - initialTouchY;
                    final float scrollTop = yDiff * DRAG_RATIO;
                    isDragging = false;
                    // Drag is cleared before finishing, so later moves do nothing until a new drag
                    // starts.
                    finishPull(scrollTop);
                }
                activePointerId = INVALID_POINTER_ID;
                return false;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = event.getActionIndex();
                if (index < 0) {
                    return false;
                }
                // The newest pointer takes over driving the pull.
                activePointerId = event.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                return false;
        }

        return true;
    }

    public static final int UNSET_VALUE = -1;
    private static final float DRAG_RATIO = .5f;
    /**
     * Upper limit for the arc's end trim while pulling.
     */
    private static final float MAX_PULL_FRACTION = 0.8f;
    /**
     * Duration of the bubble's slide back when a swipe is cancelled.
     */
    private static final int SETTLE_DURATION = 500;


    /**
     * With pull-to-refresh disabled the page just bounces back. Otherwise, pulling past
     * triggerDistance starts a refresh with notification; a shorter pull cancels it, clears the
     * arc and returns the circle.
     */
    private void finishPull(float scrollTop) {
        if (!BrowserSettings.getInstance().isPullToRefresh()) {
            animatePageBack(scrollTop);
        } else {
            if (scrollTop > triggerDistance) {
                changeRefreshingState(true, true /* notify */);
            } else {
                // cancel refreshing
                isRefreshing = false;
                progressDrawable.setStartEndTrim(0f, 0f);
                Animation.AnimationListener listener = null;
                if (!isScaleMode) {
                    listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!isScaleMode) {
                                // After the slide back in non-scale mode, the circle also shrinks;
                                // the next movePull sets its scale back to 1.
                                animateScaleDown(null);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                    };
                }
                animateReturnTo(currentOffset, listener);
                progressDrawable.setArrowEnabled(false);
            }
        }
    }

    /**
     * movePull left the page translated by scrollDistance; animating 0 to -scrollDistance on top
     * of that moves it back to 0 over TRANSLATE_DURATION, e.g. 100 px down back to 0.
     */
    private void animatePageBack(float scrollDistance) {
        WebView webView = uiController.getCurrentTab().getWebView();
        webView.clearAnimation();

        // 创建一个 TranslateAnimation
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, -scrollDistance);
        translateAnimation.setDuration(TRANSLATE_DURATION);
        // Holds the end position until the listener clears the translation, so the page does not
        // jump back for a frame.
        translateAnimation.setFillAfter(true);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束时复位 WebView 的位置
                webView.setTranslationY(0);
                webView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        webView.startAnimation(translateAnimation);


    }

    /**
     * With pull-to-refresh disabled, the page itself follows the pull. Otherwise it computes the
     * circle's top, arc, arrow and rotation. Example with threshold 128, start -100, slingshot
     * 128: scrollTop 64 gives top -36; scrollTop 192 gives adjusted 1, tension 0.21875, extraMove
     * 56, top 84.
     */
    private void movePull(float scrollTop) {
        if (!BrowserSettings.getInstance().isPullToRefresh()) {
            //初始化页面内顶部栏展示/隐藏记录
            uiController.getCurrentTab().resetTitleBarState();
            //根据拖动距离移动WebView
            uiController.getCurrentTab().getWebView().setTranslationY(scrollTop);
        } else {
            progressDrawable.setArrowEnabled(true);
            float originalDragPercent = scrollTop / triggerDistance;

            float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
            // Stays 0 until 40% of the threshold, then rises to 1 at the full threshold; e.g. half
            // the threshold gives 0.1 × 5/3 ≈ 0.167.
            float adjustedPercent = (float) Math.max(dragPercent - .4, 0) * 5 / 3;
            float extraOS = Math.abs(scrollTop) - triggerDistance;

            // An explicit slingshotDistance wins; otherwise custom mode uses the full span from
            // start to end, and default mode uses endOffset.
            float slingshotDist = slingshotDistance > 0 ? slingshotDistance
                    : isCustomEnd ? endOffset - startOffset : endOffset;
            float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);

            float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow(
                    (tensionSlingshotPercent / 4), 2)) * 2f;
            float extraMove = slingshotDist * tensionPercent * 2;

            int targetY = startOffset + (int) ((slingshotDist * dragPercent) + extraMove);


            if (refreshCircle.getVisibility() != View.VISIBLE) {
                refreshCircle.setVisibility(View.VISIBLE);
            }
            if (!isScaleMode) {
                refreshCircle.setScaleX(1f);
                refreshCircle.setScaleY(1f);
            }

            if (isScaleMode) {
                setAnimationProgress(Math.min(1f, scrollTop / triggerDistance));
            }
            //设置progressDrawable透明度
            if (scrollTop < triggerDistance) {
                if (progressDrawable.getAlpha() > PULL_ALPHA && !isAnimationRunning(dimAnim)) {
                    // Animate the alpha
                    animateAlphaTo76();
                }
            } else {
                if (progressDrawable.getAlpha() < OPAQUE_ALPHA && !isAnimationRunning(restoreAlphaAnim)) {
                    // Animate the alpha
                    animateAlphaTo255();
                }
            }

            // Arc grows with adjusted percent and is capped at 0.8, e.g. adjusted 1 gives an end
            // trim of 0.8.
            float strokeStart = adjustedPercent * MAX_PULL_FRACTION;
            progressDrawable.setStartEndTrim(0f, Math.min(MAX_PULL_FRACTION, strokeStart));
            progressDrawable.setArrowScale(Math.min(1f, adjustedPercent));

            // Example: adjusted 1, tension 0.21875 gives (0.4 - 0.25 + 0.4375) × 0.5 = 0.29375.
            float rotation = ((adjustedPercent * .4f) + -0.25f + tensionPercent * 2) * .5f;
            progressDrawable.setProgressRotation(rotation);

            // Relative move so the circle's top lands on targetY.
            setTargetOffsetTopAndBottom(targetY - currentOffset);
        }
    }

    /**
     * When the active pointer lifts, another pointer takes over: index 1 if index 0 lifted, else
     * index 0.
     */
    private void onPointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    /**
     * Starts a pull only for downward movement past the slop; later calls do nothing while a drag
     * is already running.
     */
    private void checkDragStart(float y) {
        float yDiff = y - downY;
        if (yDiff > touchSlop && !isDragging) {
            initialTouchY = downY + touchSlop;
            isDragging = true;
            // The arrow starts dim and only becomes opaque once the pull passes the threshold.
            progressDrawable.setAlpha(PULL_ALPHA);
        }
    }

    /**
     * Fades the bubble out while shrinking it about its centre over FADE_DURATION; the set is
     * cached because its pivot is fixed from bubbleWidth and the current height when built.
     */
    private void showBubbleAnimation(Animation.AnimationListener listener) {
        if (bubbleAnimSet == null || lastBubbleWidth != bubbleWidth) {
            lastBubbleWidth = bubbleWidth;
            // false lets each child animation keep its own interpolator.
            bubbleAnimSet = new AnimationSet(false);
            Animation alpha = new AlphaAnimation(1, 0);
            alpha.setInterpolator(decelerateInterpolator);
            alpha.setDuration(FADE_DURATION);
            ScaleAnimation scale = new ScaleAnimation(1, 0.f, 1, 0.f, bubbleWidth / 2,
                    (navigationBubble.getHeight() / 2));
            scale.setInterpolator(linearInterpolator);
            scale.setDuration(FADE_DURATION);
            bubbleAnimSet.addAnimation(alpha);
            bubbleAnimSet.addAnimation(scale);
        }
        navigationBubble.setAnimationListener(listener);
        navigationBubble.clearAnimation();
        navigationBubble.startAnimation(bubbleAnimSet);
    }


    /**
     * Notify the widget that refresh state has changed. Do not call this when
     * refresh is triggered by a swipe gesture.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && isRefreshing != refreshing) {
            // scale and show
            isRefreshing = refreshing;
            // Default mode adds the negative startOffset, e.g. 128 + (-100) = 28, matching
            // offsetAnim's target.
            int endTarget = !isCustomEnd ? endOffset + startOffset : endOffset;
            setTargetOffsetTopAndBottom(endTarget - currentOffset);
            notifyRefresh = false;
            animateScaleUp(onRefreshEnd);
        } else {
            changeRefreshingState(refreshing, false /* notify */);
        }
    }

    /**
     * Classes that wish to be notified when the swipe gesture correctly
     * triggers refresh should implement this interface.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }


    /**
     * Set the distance to trigger a sync
     */
    public void setDistanceToTriggerSync(float distance) {
        // Only the threshold changes; endOffset keeps the value derived in the constructor.
        triggerDistance = distance;
    }

    /**
     * One of SIZE_DEFAULT, or SIZE_LARGE.
     */
    public void setSize(int size) {
        // Any other value is ignored.
        if (size != SIZE_LARGE && size != SIZE_DEFAULT) {
            return;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (size == SIZE_LARGE) {
            circleSize = (int) (MATERIAL_SIZE_DP * metrics.density);
        } else {
            circleSize = (int) (DEFAULT_SIZE_DP * metrics.density);
        }
        // Clearing the drawable before setting it again makes the circle take the restyled
        // drawable as a new one.
        refreshCircle.setImageDrawable(null);
        progressDrawable.setStyle(size);
        refreshCircle.setImageDrawable(progressDrawable);
    }

    public void setProgressBackgroundColorSchemeColor(int color) {
        refreshCircle.setBackgroundColor(color);
    }

    public void setProgressBackgroundColorSchemeResource(int colorResId) {
        setProgressBackgroundColorSchemeColor(getColorCompat(getContext(), colorResId));
    }

    /**
     * Set direction in this view
     *
     * @param forward Whether the bubble is used for forward navigation
     */
    public void setDirection(boolean forward) {
        // Must run before startNavigation, since the offsets and overscroll sign depend on it.
        isForward = forward;
        navigationBubble.setIcon(forward ? R.drawable.ic_arrow_forward_blue_24dp : R.drawable.ic_arrow_back_24dp);
    }

    public void setUserScalable(boolean scalable) {
        userScalable = scalable;
    }

    /**
     * Also replaces endOffset, leaving isCustomEnd as it was.
     */
    public void setScaleMode(boolean scaleMode, int top) {
        this.endOffset = top;
        isScaleMode = scaleMode;
        refreshCircle.invalidate();
    }

    /**
     * Switches to custom mode, where offsetAnim and setRefreshing treat endOffset as an absolute
     * top, and moves the circle to the new start.
     */
    public void setRefreshParams(boolean isScaleMode, int currentTop, int top) {
        this.isScaleMode = isScaleMode;
        startOffset = currentTop;
        endOffset = top;
        isCustomEnd = true;
        resetRefreshState();
        // Cleared after the reset, so a running refresh ends without onRefreshEnd being called.
        isRefreshing = false;
    }

    /**
     * Turns resource ids into colours in the same order before passing them to the drawable.
     */
    public void setColorSchemeResources(int... colorResIds) {
        final Context context = getContext();
        int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = getColorCompat(context, colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    /**
     * Set the color scheme for the widget by setting the colors.
     */
    public void setColorSchemeColors(int... colors) {
        progressDrawable.setColorSchemeColors(colors);
    }

    /**
     * @return The target's top offset for the progress bar.
     */
    public int getProgressViewStartOffset() {
        return startOffset;
    }

    /**
     * @return The target's bottom offset for the progress bar.
     */
    public int getProgressViewEndOffset() {
        return endOffset;
    }

    /**
     * Undoes the pinch counter's effects: clears the counts and flag, and turns off forced zoom or
     * restores the text zoom from BrowserSettings.
     */
    public void resetZoom() {
        // 重置网页缩放策略
        userScalable = false;
        zoomWarningShown = false;
        zoomAttempts = 0;
        if (uiController != null && uiController.getCurrentWebView() != null) {
            WebViewExt webViewExt = Zenlarix.getInstance().getWebViewExt(uiController.getCurrentWebView());
            if (webViewExt != null) {
                webViewExt.getWebSettingsExt().setForceZoomEnabled(false);
            } else {
                // 重置文本的缩放级别
                uiController.getCurrentWebView().getSettings().setTextZoom(BrowserSettings.getInstance().getTextZoom());
            }
        }
    }

    private boolean isAnimationRunning(Animation animation) {
        // False for null, for animations not yet started, and for finished ones.
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    /**
     * Builds a new shrink each time; the listener is set even when null, which replaces any
     * earlier listener on the circle.
     */
    private void animateScaleDown(Animation.AnimationListener listener) {
        hideAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(1f - interpolatedTime);
            }
        };
        hideAnim.setDuration(REVERSE_DURATION);
        refreshCircle.setAnimationListener(listener);
        refreshCircle.clearAnimation();
        refreshCircle.startAnimation(hideAnim);
    }

    /**
     * Same factor on both axes: 0 shrinks the circle to nothing, 1 is full size.
     */
    private void setAnimationProgress(float progress) {
        refreshCircle.setScaleX(progress);
        refreshCircle.setScaleY(progress);
    }

    private void setColorViewAlpha(int targetAlpha) {
        refreshCircle.getBackground().setAlpha(targetAlpha);
        progressDrawable.setAlpha(targetAlpha);
    }

    /**
     * Shrinks the circle linearly from its current scale to 0 while sliding it from `from` back to
     * startOffset.
     */
    private void animateScaleAndReturn(int from, Animation.AnimationListener listener) {
        fromOffset = from;
        startScale = refreshCircle.getScaleX();
        scaleOutAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                float scale = startScale + -startScale * interpolatedTime;
                setAnimationProgress(scale);
                applyReturnOffset(interpolatedTime);
            }
        };
        scaleOutAnim.setDuration(REVERSE_DURATION);
        if (listener != null) {
            refreshCircle.setAnimationListener(listener);
        }
        refreshCircle.clearAnimation();
        refreshCircle.startAnimation(scaleOutAnim);
    }

    /**
     * Example: fromOffset 84, startOffset -100, t 0.5 gives a top of 84 - 92 = -8; subtracting the
     * current top makes the move relative.
     */
    private void applyReturnOffset(float interpolatedTime) {
        int targetTop = fromOffset + (int)((startOffset - fromOffset) * interpolatedTime);
        int offset = targetTop - refreshCircle.getTop();
        setTargetOffsetTopAndBottom(offset);
    }

    private void animateAlphaTo255() {
        restoreAlphaAnim = animateAlpha(progressDrawable.getAlpha(), OPAQUE_ALPHA);
    }

    private void animateAlphaTo76() {
        dimAnim = animateAlpha(progressDrawable.getAlpha(), PULL_ALPHA);
    }

    /**
     * Starting a fade cancels whatever animation the circle was running, including position
     * slides, and drops its listener. Example 255 to 76 at t 0.5: 255 - 89.5 = 165.5, stored as
     * 165.
     */
    private Animation animateAlpha(final int startingAlpha, final int endingAlpha) {
        Animation alphaAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation transformation) {
                int targetAlpha = (int)((float)startingAlpha
                        + ((float)(endingAlpha - startingAlpha)
                        * interpolatedTime));
                progressDrawable.setAlpha(targetAlpha);
            }
        };
        alphaAnimation.setDuration(TRANSLATE_DURATION);
        refreshCircle.setAnimationListener(null);
        refreshCircle.clearAnimation();
        refreshCircle.startAnimation(alphaAnimation);
        return alphaAnimation;
    }

    /**
     * Makes the circle visible and opaque, then grows it from scale 0 to 1 where it stands.
     */
    private void animateScaleUp(Animation.AnimationListener listener) {
        refreshCircle.setVisibility(View.VISIBLE);
        progressDrawable.setAlpha(OPAQUE_ALPHA);
        growAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(interpolatedTime);
            }
        };
        growAnim.setDuration(animDuration);
        if (listener != null) {
            refreshCircle.setAnimationListener(listener);
        }
        refreshCircle.clearAnimation();
        refreshCircle.startAnimation(growAnim);
    }

    /**
     * Moves the bubble relative to its current position and caches the new left for onLayout.
     */
    private void setTargetOffsetLeftAndRight(int offset) {
        navigationBubble.offsetLeftAndRight(offset);
        bubbleLeft = navigationBubble.getLeft();
    }

    /**
     * Moves the circle relative to its current top and caches the result so onLayout keeps it
     * there; bringing it to the front keeps it above the page content.
     */
    private void setTargetOffsetTopAndBottom(int offset) {
        //把刷新小圈移动到最前方
        refreshCircle.bringToFront();
        //根据控件偏移量设置控件新的偏移量
        ViewUtils.offsetViewCompat(refreshCircle, offset);
        currentOffset = refreshCircle.getTop();
    }

}
