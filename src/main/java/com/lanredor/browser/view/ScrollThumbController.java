/*
 * Draws a fast-scroll thumb at the right edge of a BrowserWebView and lets a drag on it jump
 * through the page. The owning view calls drawThumb while drawing and onTouch and handleDrag while
 * handling touches; the show methods mark the thumb shown and post the nested ScrollThumbState, a
 * Runnable, on a static Handler so a fade starts after a delay. drawThumb then steps the fade
 * through the state's Interpolator each frame until the thumb is hidden, when the web view's own
 * scrollbars come back. The state holds the drawable, fade timing and scroll fraction, and bounds
 * keeps the last thumb rectangle for hit tests. Nothing is drawn or handled until
 * setEnabled(true).
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.BrowserWebView;
import com.lanredor.browser.R;
import com.lanredor.browser.util.DisplayUtils;

import java.lang.reflect.Method;

public class ScrollThumbController {

    private static final String TAG = "ScrollThumb";

    /**
     * Static, so every controller and the nested state share them; each constructor overwrites
     * them, and updateFraction subtracts them from the raw touch Y.
     */
    private static int statusBarHeight;
    private static int toolbarHeight;

    private final Context context;
    private final ViewGroup container;
    private final BrowserWebView webView;
    private ScrollThumbState state;

    /**
     * One Handler for all controllers; removeCallbacks in show is keyed on the state object, so
     * controllers do not cancel each other's fades.
     */
    private static final Handler handler = new Handler();
    private static final int TOUCH_SLOP = 10;
    /**
     * Static, so setMinVelocity changes the threshold of shouldShow for every controller.
     */
    private static int minVelocity = 3500;

    private final int barWidth;
    private final int barHeight;

    private Drawable lightDrawable;
    private Drawable darkDrawable;

    private boolean darkTheme;

    private boolean isLtr;

    private boolean pressed;

    /**
     * -1 matches no scrollbar position constant, so the first applyLayoutDirection call always
     * stores a value and sets isLtr.
     */
    private int layoutDirection = -1;

    private float downY;

    private long downTime;
    private long moveTime;
    /**
     * Event time of the last MOVE handleDrag acted on, used to drop moves arriving within 10 ms.
     */
    private long lastEventTime = 0;

    /**
     * Set once a press has moved past the slop and lasted over 100 ms; cleared only on up or
     * cancel.
     */
    private boolean scrolling;
    private int thumbInset;
    private Rect bounds;
    private boolean enabled;

    /**
     * Returns whether the scrollthumb should be displayed: the velocity must reach
     * the minimum velocity and the content must be at least as tall as the parent.
     */
    public static boolean shouldShow(BrowserWebView view, ViewGroup parent, float velocity) {
        // Either fling direction counts: with the default 3500, a velocity of -4000 passes if the
        // content height is at least the parent's height.
        return minVelocity <= Math.abs(velocity)
                && view.getContentHeight() >= parent.getHeight();
    }

    private ScrollThumbState getState() {
        ensureInitialized();
        return this.state;
    }

    private void ensureInitialized() {
        if (this.state == null) {
            // The constructor reaches this through applyThemeDrawable, so state and bounds exist
            // once construction finishes.
            this.state = new ScrollThumbState(ViewConfiguration.get(context), container, webView);
            this.bounds = new Rect();
        }
    }

    private void applyThemeDrawable() {
        ensureInitialized();

        ScrollThumbState s = getState();

        // Fills in a drawable only when none is set, leaving one chosen by setDarkTheme in place.
        if (s.drawable == null) {
            s.drawable = darkTheme ? darkDrawable : lightDrawable;
        }
    }

    private boolean isTouchOnThumb(float x, float y) {
        return isWithinX(x) && isWithinY(y);
    }

    private boolean isWithinX(float x) {
        Rect bounds = this.bounds;
        // Touch X is in view coordinates while bounds is in scrolled content coordinates, so the
        // scroll offset is added first. Only one side is checked: in LTR anything at or right of
        // the thumb's left edge counts.
        x += container.getScrollX();
        if (isLtr) {
            return x >= bounds.left;
        } else {
            return x <= bounds.right;
        }
    }

    private boolean isWithinY(float y) {
        Rect bounds = this.bounds;
        y += container.getScrollY();
        float top = bounds.top;

        // Grows the hit area upward by 2 insets only when the thumb sits at least 3 insets below
        // the top: with inset 5, a thumb from 100 to 160 accepts Y 90 to 175, while one starting
        // at 12 keeps 12.
        if (top - (3 * thumbInset) >= 0) {
            top = bounds.top - (2 * thumbInset);
        }

        float bottom = bounds.bottom + 3 * thumbInset;

        return y >= top && y <= bottom;
    }

    public ScrollThumbController(BrowserWebView web, Context context,
            boolean darkThumb) {
        this.webView = web;
        this.container = web;
        this.context = context;
        this.statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        this.toolbarHeight = context.getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

        this.barWidth = (int) context.getResources().getDimension(R.dimen.scroll_thumb_bar_width);
        this.barHeight = (int) context.getResources().getDimension(R.dimen.scroll_thumb_bar_height);
        this.darkTheme = darkThumb;

        this.lightDrawable = context.getResources().getDrawable(
                R.drawable.ic_browser_scroll_thumb);
        this.darkDrawable = context.getResources().getDrawable(
                R.drawable.ic_browser_scroll_thumb_dark);
        thumbInset = 5;
        applyLayoutDirection(webView.getVerticalScrollbarPosition());
        applyThemeDrawable();
    }

    /**
     * Resolves DEFAULT through reflection. Any failure leaves layoutRtl false, so DEFAULT maps to
     * the right side.
     */
    private void applyLayoutDirection(int layoutDirection) {
        if (layoutDirection == View.SCROLLBAR_POSITION_DEFAULT) {
            boolean layoutRtl = false;
            try {
                Class<?> viewClass = getClass().getClassLoader().loadClass("android.view.View");
                Method method = viewClass.getMethod("isLayoutRtl");
                layoutRtl = (Boolean) method.invoke(null);
            } catch (Exception ignored) {
            }
            layoutDirection = layoutRtl ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT;
        }
        // A repeated direction is ignored; isLtr is true for every value but LEFT and is read only
        // by isWithinX.
        if (this.layoutDirection == layoutDirection) {
            return;
        }
        this.layoutDirection = layoutDirection;
        this.isLtr = layoutDirection != View.SCROLLBAR_POSITION_LEFT;
    }

    public static void setMinVelocity(int velocity) {
        minVelocity = velocity;
    }

    private void press() {
        this.pressed = true;
    }

    private void release() {
        this.pressed = false;
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int left,
            int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(canvas);
    }

    private void scrollToFraction(float fraction) {
        // The scrollable range is scaled content height minus view height: content 3000, scale 1
        // and height 1000 give 2000, so fraction 0.25 scrolls to 500, keeping the horizontal
        // offset.
        float max = webView.getContentHeight() * webView.getScale() - container.getHeight();
        container.scrollTo(container.getScrollX(), (int) (max * fraction));
    }

    public void setAlwaysShown(boolean alwaysShow) {
        ensureInitialized();

        getState().alwaysShown = alwaysShow;
        // Besides the flag this resets fadeState: true marks the thumb hidden until the next show
        // call, false marks it shown without scheduling a fade.
        if (alwaysShow) {
            getState().fadeState = ScrollThumbState.STATE_HIDDEN;
        } else {
            getState().fadeState = ScrollThumbState.STATE_SHOWN;
        }
    }

    public void setThumbInset(int inset) {
        thumbInset = inset;
    }

    public boolean showDefault() {
        final ScrollThumbState state = this.state;
        return state != null && show(state.hideDelay, true);
    }

    public boolean showFor(int milliseconds) {
        return show(milliseconds, true);
    }

    public boolean show(int milliseconds, boolean fade) {
        final ScrollThumbState state = this.state;
        // Schedules only while alwaysShown is true; otherwise returns false and changes nothing.
        if (state == null || !state.alwaysShown) {
            return false;
        }
        if (state.drawable == null) {
            state.drawable = darkTheme ? darkDrawable : lightDrawable;
        }

        if (fade) {
            container.postInvalidate();
        }

        long fadeStartTime = AnimationUtils.currentAnimationTimeMillis() + milliseconds;
        state.fadeStartTime = fadeStartTime;
        state.fadeState = ScrollThumbState.STATE_SHOWN;

        // schedule the fade and hide the regular scrollbars while the thumb is shown
        handler.removeCallbacks(state);
        // With any earlier post removed, one fade stays pending per state and each call pushes it
        // back to now plus milliseconds; run checks fadeStartTime again when it fires.
        handler.postAtTime(state, fadeStartTime);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        return true;
    }

    public boolean showLong() {
        final ScrollThumbState state = this.state;
        return state != null && show(state.hideDelay * 4, true);
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isShowing() {
        // True while shown or fading; relies on the state created during construction.
        return this.state.fadeState != ScrollThumbState.STATE_HIDDEN;
    }

    public final void drawThumb(Canvas canvas) {
        ScrollThumbState state = this.state;
        if (state == null || !isEnabled()) {
            return;
        }

        int fade = state.fadeState;
        // Once hidden, the web view's own scrollbars, turned off by show, are turned back on and
        // nothing is drawn.
        if (fade == ScrollThumbState.STATE_HIDDEN) {
            this.webView.setHorizontalScrollBarEnabled(true);
            this.webView.setVerticalScrollBarEnabled(true);
            return;
        }
        boolean invalidate = true;
        if (fade == ScrollThumbState.STATE_FADING) {
            // One-element buffer, allocated once and reused each frame for the interpolated alpha.
            if (state.alphaValues == null) {
                state.alphaValues = new float[1];
            }
            final float[] alphaValues = state.alphaValues;
            // Samples the fade at the current time; at its end the state becomes hidden, and this
            // frame still draws with the last alpha set.
            if (state.interpolator.timeToValues(alphaValues) == Interpolator.Result.FREEZE_END) {
                state.fadeState = ScrollThumbState.STATE_HIDDEN;
            } else {
                state.drawable.setAlpha(Math.round(alphaValues[0]));
            }
        } else {
            state.drawable.setAlpha(0xFF);
            invalidate = false;
        }

        final Drawable drawable = state.drawable;
        final int viewWidth = container.getWidth();
        final int x = container.getScrollX();
        final int y = container.getScrollY();

        // Update data if we are not dragging.
        if (!state.isDragging()) {
            // While not dragging the fraction follows the page: scroll Y over the scrollable
            // range.
            state.updateFraction(y);
        }

        final int width = this.barWidth;

        final float top = container.getTop();
        final float bottom = ((float) container.getMeasuredHeight() - top);
        // Maps the fraction onto the track from the view's top to its measured height: top 0,
        // height 1000 and fraction 0.5 give 500.
        final float position = top + (bottom * state.getScrollFraction());

        final int thumbOffset = this.thumbInset;

        // The canvas is in content coordinates, so scroll offsets are added; the thumb sits
        // barWidth plus the inset in from the right edge in either direction.
        int left = x + viewWidth - width - thumbOffset;
        int right = left + width;
        int height = this.barHeight;

        int thumbTop = y + (int) position;
        int thumbBottom = thumbTop + height;

        // Keeps the thumb at least one inset below the content top.
        if (thumbTop < thumbOffset) {
            thumbTop = thumbOffset;
            thumbBottom = thumbTop + height;
        }

        // Keeps the thumb one inset above the scaled content bottom, moving its top up so it keeps
        // barHeight.
        if (thumbBottom > webView.getContentHeight() * webView.getScale() - thumbOffset) {
            thumbBottom = (int) (webView.getContentHeight() * webView.getScale()) - thumbOffset;
            thumbTop = thumbBottom - barHeight;
        }
        // Stored before the adjustment below, so hit tests use this clamped rectangle even when
        // the thumb is drawn lower.
        bounds = new Rect(left, thumbTop, right, thumbBottom);

        // 如果底部没有充满，直接显示到底部
        if (webView.getContentHeight() * webView.getScale() < webView.getHeight() + webView.getScrollY()) {
            // When the scaled content ends above the visible bottom, the thumb is pinned flush to
            // the content end with no inset.
            thumbBottom = (int) (webView.getContentHeight() * webView.getScale());
            thumbTop = thumbBottom - barHeight;
        }
        drawDrawable(canvas, drawable, left, thumbTop, right, thumbBottom);

        if (invalidate) {
            // During a fade only the thumb's rectangle is redrawn, which brings drawThumb back for
            // the next alpha step; a fully shown thumb requests nothing.
            container.invalidate(left, thumbTop, right, thumbBottom);
        }
    }

    public boolean onTouch(MotionEvent event) {
        if (!isEnabled() || !isShowing()) {
            return false;
        }
        final ScrollThumbState state = this.getState();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the thumb starts a drag and returns true to claim the gesture;
                // presses elsewhere return false.
                if (isTouchOnThumb(event.getX(), event.getY())) {
                    downY = event.getY();
                    downTime = event.getDownTime();
                    lastEventTime = event.getDownTime();
                    press();
                    state.setDragging(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouchOnThumb(event.getX(), event.getY())) {
                    release();
                    state.setDragging(false);
                    return false;
                } else {
                    // Moving on the thumb clears alwaysShown, which also marks the state shown.
                    setAlwaysShown(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return false;
    }

    public boolean isScrolling() {
        if (!isEnabled() || !isShowing()) {
            return false;
        }
        return scrolling;
    }

    public boolean handleDrag(MotionEvent me) {
        if (!isEnabled() || !isShowing()) {
            return false;
        }
        final ScrollThumbState state = this.getState();
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves within 10 ms of the last handled one are dropped, thinning drag updates.
                if (Math.abs(lastEventTime - me.getEventTime()) < 10)
                    return false;
                lastEventTime = me.getEventTime();
                // Scrolling starts once the press has moved over 10 px from downY and more than
                // 100 ms after the down: down at 1000 with a 15 px move at 1050 does not start it,
                // the same move at 1120 does.
                if (pressed && Math.abs(me.getY() - downY) > TOUCH_SLOP && !scrolling) {
                    moveTime = me.getEventTime();
                    scrolling = moveTime - downTime > 100;
                }
                if (state.fadeState != ScrollThumbState.STATE_HIDDEN) {
                    showDefault();
                }
                if (scrolling && pressed) {
                    // The raw screen Y is used because the state is dragging, so it maps onto the
                    // track rather than the scroll range.
                    float fraction = state.updateFraction(me.getRawY());
                    scrollToFraction(fraction);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                state.setDragging(false);
                // Consumes the up or cancel event only when it ends a thumb press.
                if (pressed) {
                    release();
                    return true;
                }
        }
        return false;
    }

    public void setDarkTheme(boolean darkThemeSetting) {
        // An unchanged setting is ignored; otherwise the drawable is replaced at once and shows on
        // the next draw.
        if (darkTheme == darkThemeSetting)
            return;
        darkTheme = darkThemeSetting;
        state.drawable = darkTheme ? darkDrawable : lightDrawable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Inner state of an {@link ScrollThumbController}.
     */
    private static class ScrollThumbState implements Runnable {

        private static final float[] ALPHA_ON = new float[] { 255f };
        private static final float[] ALPHA_OFF = new float[] { 0f };

        /** State when completely hidden. */
        public static final int STATE_HIDDEN = 0;

        /** State when the ScrollThumb is fully shown. */
        public static final int STATE_SHOWN = 1;

        /**
         * State when the ScrollThumb is fading out. Which happens if it was shown and then not
         * interacted with for {@code hideDelay} milliseconds.
         */
        public static final int STATE_FADING = 2;

        /** Drawable to show for this ScrollThumb. */
        public Drawable drawable;

        public float[] alphaValues;

        /** The inactivity timeout before fading. */
        public int hideDelay;

        /** Length of the fade animation. */
        public int fadeDuration;

        /** Animation interpolator for the fade. */
        public final Interpolator interpolator;

        /** Time to start fading */
        public long fadeStartTime;

        /** If true the ScrollThumb will fade out over time. */
        public boolean alwaysShown;

        public int fadeState;

        /**
         * Thumb position along its track, kept within 0 to 1 by updateFraction.
         */
        private float scrollFraction;
        private boolean dragging;

        public float getScrollFraction() {
            return this.scrollFraction;
        }

        /**
         * Track start and length, recomputed on every updateFraction call so layout changes are
         * picked up.
         */
        private float topOffset;
        private float trackLength;
        private ViewGroup container;
        private BrowserWebView webView;

        public ScrollThumbState(ViewConfiguration config, ViewGroup container, BrowserWebView webView) {
            // One value per keyframe and two keyframes, which run fills with full and zero alpha.
            this.interpolator = new Interpolator(1, 2);

            this.alwaysShown = true;
            this.fadeState = STATE_HIDDEN;
            this.dragging = false;
            // The fade waits three times the platform scroll delay and lasts four times the
            // platform scrollbar fade.
            this.hideDelay = config.getScrollDefaultDelay() * 3;
            this.fadeDuration = config.getScrollBarFadeDuration() * 4;
            this.container = container;
            this.webView = webView;
            this.topOffset = container.getTop();
            this.trackLength = this.container.getMeasuredHeight() - this.topOffset;
        }

        public boolean isDragging() {
            return this.dragging;
        }

        public float updateFraction(float thumbplacement) {
            this.topOffset = container.getTop();
            this.trackLength = this.container.getMeasuredHeight() - this.topOffset;
            int trackHeight = container.getHeight();
            float scale = webView.getScale();
            float maxpos = scale * webView.getContentHeight() - trackHeight;

            // While dragging the touch position is mapped onto the track,
            // otherwise the scroll offset is mapped onto the scrollable range.
            if (isDragging()) {
                // With the status bar shown and not full screen, the raw Y is shifted by the
                // toolbar and status bar heights: raw Y 700, toolbar 150, status bar 50 and track
                // length 1000 give 0.5.
                if (!BrowserSettings.getInstance().isShowStatusBar() || DisplayUtils.isFullScreen(container.getContext())) {
                    scrollFraction = thumbplacement / this.trackLength;
                } else {
                    scrollFraction = (thumbplacement - toolbarHeight - statusBarHeight) / this.trackLength;
                }
            } else {
                // Not dragging, the argument is the scroll Y: 500 over a scrollable range of 2000
                // gives 0.25.
                scrollFraction = thumbplacement / maxpos;
            }

            // Clamping means dragging past either end of the track pins the page to its top or
            // bottom.
            if (scrollFraction <= 0.0f) {
                scrollFraction = 0.0f;
            }
            if (scrollFraction >= 1.0f) {
                scrollFraction = 1.0f;
            }
            return this.scrollFraction;
        }

        public void setDragging(boolean dragging) {
            this.dragging = dragging;
        }

        @Override
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now >= this.fadeStartTime) {
                final int startTime = (int) now;
                final Interpolator interpolator = this.interpolator;
                // Keyframes start from the actual run time, so the fade lasts fadeDuration from
                // now; a run firing before fadeStartTime does nothing.
                interpolator.setKeyFrame(0, startTime, ALPHA_ON);
                interpolator.setKeyFrame(1, startTime + this.fadeDuration, ALPHA_OFF);
                this.fadeState = STATE_FADING;

                // Kick off the fade!
                this.container.invalidate();
            }
        }
    }
}
