/*
 * Builds and runs the home page shown inside a browser tab. initialize() takes the UI's homepage
 * container and stacks three things in it: a plain background view, a SearchBoxLayout and a
 * QuickLinkView. It then picks a wallpaper and calls resetBackground(). The background is either a
 * theme colour from applyTheme() or a wallpaper bitmap, which is decoded, scaled, cropped and
 * darkened at the top once the container has been laid out. Entering quick link edit mode animates
 * the search box away and fades the background towards black, and leaving it plays the reverse.
 * The state field goes from STATE_NONE through STATE_INITIALIZING to STATE_READY, and the views
 * are only built while it is STATE_NONE.
 */
package com.lanredor.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanredor.browser.doodle.DoodleView;
import com.lanredor.browser.homepage.HomeVisibilityListener;
import com.lanredor.browser.homepage.SearchBoxLayout;
import com.lanredor.browser.homepage.quicklink.QuickLinkView;
import com.lanredor.browser.preferences.BrowserPreferencesPage;
import com.lanredor.browser.preferences.WallpaperPreferencesFragment;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.util.ViewColorUtil;
import com.lanredor.browser.wallpaper.Wallpaper;
import com.lanredor.browser.widget.AnimationEndListener;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
* Helper class for managing the homepage UI elements, including:
*
* Wallpaper
* Themes (light-dark)
* Search box
* Quicklinks
*/
public class HomePageHelper implements HomeVisibilityListener, SearchBoxCallback {
    /**
     * Used for resources, layout inflation, status bar colour and starting the preferences page.
     */
    private Activity activity;
    private BrowserTab host;
    /**
     * Null until initialize() runs; hide(), resetBackground() and ensureShown() check it, while
     * showPopupMenu() does not.
     */
    private FrameLayout container;
    /**
     * Added to the container first, so it sits beneath the search box and quick links and holds
     * either the theme colour or the wallpaper drawable.
     */
    private View backgroundView;

    /**
     * Owns the wallpaper bitmap currently set on backgroundView; resetBackground() recycles it
     * before another one is decoded.
     */
    private BitmapDrawable wallpaperDrawable;

    /* The search box containing the logo(= DoodleView) and URL input field */
    private SearchBoxLayout searchBoxLayout;
    /**
     * Null until addQuickLinks() runs, so every accessor below checks it before use.
     */
    private QuickLinkView quickLinkView;

    // Holds the Wallpaper metadata of the current background
    private Wallpaper wallpaper;

    // Whether the content has already been loaded on the first show.
    private boolean resumed = false;

    public static final int STATE_NONE = 0;
    public static final int STATE_INITIALIZING = 1;
    public static final int STATE_READY = 2;
    /**
     * Only initialize() changes this value, and it never goes back to STATE_NONE, so the views are
     * built at most once per helper.
     */
    private int state = STATE_NONE;

    public static int[] quickLinkIcons = {R.drawable.ic_browser_quicklink_amazon, R.drawable.ic_browser_quicklink_facebook,
            R.drawable.ic_browser_quicklink_youtube, R.drawable.ic_browser_quicklink_blank,
            R.drawable.ic_browser_quicklink_wiki, R.drawable.ic_browser_quicklink_game,
            R.drawable.ic_browser_quicklink_baidu, R.drawable.ic_browser_quicklink_bilibili,
            R.drawable.ic_browser_quicklink_jd, R.drawable.ic_browser_quicklink_weibo};
    public static int[] searchEngineIcons = {R.drawable.ic_browser_engine_baidu, R.drawable.ic_browser_engine_google,
            R.drawable.ic_browser_engine_bing, R.drawable.ic_browser_engine_yandex,
            R.drawable.ic_browser_engine_duckduckgo, R.drawable.ic_browser_engine_mojeek};

    /**
    * Animation durations and offsets in milliseconds.
    */
    private static class Timings {
        /**
         * The black-to-theme fade played when quick link editing ends.
         */
        static final int DURATION_THEME = 216;
        /**
         * The fade towards black played when quick link editing begins.
         */
        static final int DURATION_THEME_ALT = 216;
        /**
         * The search box slide starts 72 ms after the logo fade starts and runs for 308 ms, so it
         * ends at 380 ms, long after the 136 ms fade has finished.
         */
        static final int DURATION_SEARCH_DISMISS = 308;
        static final int OFFSET_SEARCH_DISMISS = 72;
        static final int DURATION_FADE_OUT = 136;
        /**
         * When editing ends, the logo and search box scale-in waits 400 ms and then takes 50 ms.
         */
        static final int OFFSET_LOGO_ANIM = 400;
        static final int DURATION_SCALE_ANIM = 50;
    }

    /**
     * Only stores references. No views exist until initialize() runs, which ensureShown() and
     * show() trigger.
     */
    public HomePageHelper(BrowserTab host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    /**
     * Hides the search box while quick links are editable, otherwise refreshes the background.
     */
    private void refreshSearchBox() {
        // In edit mode the search box is collapsed and hidden without any animation. Otherwise the
        // background is rebuilt from the current settings, which leaves the search box visibility
        // as it was.
        if (quickLinkView != null && quickLinkView.canEdit()) {
            searchBoxLayout.collapse();
            searchBoxLayout.getSearchBoxContainer().setVisibility(View.INVISIBLE);
        } else {
            resetBackground();
        }
    }

    /**
     * Sets the UI to dark or light theme, as per user setting.
     */
    private void applyTheme() {
        // Removes whatever background the view had, including a wallpaper drawable; the
        // wallpaper's bitmap is not recycled here.
        backgroundView.setBackgroundResource(0);
        boolean night = BrowserSettings.getInstance().isNightMode();
        if (night) {
            container.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
            backgroundView.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_color_dark));
        } else {
            container.setBackgroundColor(Color.WHITE);
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The status bar turns dark whenever the wallpaper setting is on or night mode is on, and
        // white only when both are off.
        boolean darkWallpaper = BrowserSettings.getInstance().isEnableWallpaper();
        ThemeUtils.setStatusBarColor(activity,
                (darkWallpaper || night) ? R.color.bg_color_dark : R.color.white);
    }

    /**
     * Loads a specific wallpaper image, crops it to the container and darkens its top part.
     * @param wallpaper The Wallpaper object containing metadata.
     */
    private void loadWallpaper(Wallpaper wallpaper) {
        // The bitmap work waits for a global layout pass because the measured sizes are 0 before
        // layout. Each call registers a new listener. A listener removes itself only after a
        // successful run, so after a failure it runs again at the next layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // 1. Get container dimensions
                        int containerWidth = container.getMeasuredWidth();
                        int containerHeight = container.getMeasuredHeight();

                        // 2. Decode original bitmap
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at the resource's own pixel size rather than scaling it for
                        // screen density.
                        options.inScaled = false;
                        options.inJustDecodeBounds = false;

                        Bitmap originalBitmap;
                        // On API 23 and lower the full decode is compressed to JPEG at quality 50
                        // and decoded again. The first bitmap is recycled, so only the re-decoded
                        // copy stays in memory.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            Bitmap tempBmp = BitmapFactory.decodeResource(
                                    activity.getResources(),
                                    wallpaper.getResId(),
                                    options);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            tempBmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                            byte[] bytes = baos.toByteArray();
                            originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            tempBmp.recycle();
                        } else {
                            originalBitmap = BitmapFactory.decodeResource(
                                    activity.getResources(),
                                    wallpaper.getResId(),
                                    options);
                        }

                        // 3. Calculate scaled dimensions
                        float imageWidth = originalBitmap.getWidth();
                        float imageHeight = originalBitmap.getHeight();
                        // The wallpaper's width as a fraction of the decoded width, and it marks
                        // the point to keep in view. Float division: a width of 540 on a
                        // 1080-pixel image gives 0.5.
                        float focusRatio = wallpaper.getWidth() / imageWidth;

                        // Scales so the image covers the container. It first matches the height,
                        // and if the width then falls short it matches the width instead. Example:
                        // a 1000x2000 image in a 1080x1920 container gives 960 wide, which is too
                        // narrow, so the result becomes 1080x2160.
                        int scaledWidth = (int)(containerHeight * (imageWidth/imageHeight));
                        int scaledHeight = containerHeight;

                        if(scaledWidth < containerWidth){
                            scaledWidth = containerWidth;
                            scaledHeight = (int)(containerWidth * (imageHeight/imageWidth));
                        }

                        // 4. Calculate crop position
                        int scaledWidthToUse = (int)(scaledWidth * focusRatio);
                        int unusedPixels = scaledWidthToUse - containerWidth / 2;

                        if(scaledWidthToUse < containerWidth/2) {
                            unusedPixels = 0;
                        } else if((scaledWidth-scaledWidthToUse) < containerWidth/2) {
                            unusedPixels = scaledWidth - containerWidth;
                        }

                        // 5. Scale bitmap
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                            originalBitmap,
                            scaledWidth,
                            scaledHeight,
                            true);

                        // 6. Crop to container size
                        Bitmap croppedBitmap = Bitmap.createBitmap(
                            scaledBitmap,
                            unusedPixels,
                            (scaledHeight - containerHeight) / 2,
                            containerWidth,
                            containerHeight);

                        // 7. Apply gradient overlay
                        int originalColor = activity.getResources().getColor(R.color.black_alpha_50);
                        Bitmap alteredBitmap = applyGradientOverlay(croppedBitmap, originalColor, 0);

                        // 8. Cleanup temporary bitmap
                        scaledBitmap.recycle();
                        croppedBitmap.recycle();

                        // 9. Set as background
                        wallpaperDrawable = new BitmapDrawable(activity.getResources(), alteredBitmap);
                        backgroundView.setBackground(wallpaperDrawable);

                        // 10. Remove listener
                        container.getViewTreeObserver()
                                 .removeOnGlobalLayoutListener(this);

                    } catch (Exception | OutOfMemoryError e) {
                        e.printStackTrace();
                        applyTheme(); // Fall back to the plain theme
                    }
                }
            });
    }

    /**
     * Resets the homepage background as per current user settings.
     */
    private void resetBackground() {
        // Before initialize() both are null, so reset() and refreshSearchBox() called earlier do
        // nothing.
        if (container == null || backgroundView == null) {
            return;
        }

        // Takes the previous wallpaper off the view and releases its bitmap before another one is
        // decoded.
        if (wallpaperDrawable != null && wallpaperDrawable.getBitmap() != null
           && !wallpaperDrawable.getBitmap().isRecycled()) {
            // The view drops the drawable before its bitmap is recycled, so it is never asked to
            // draw a recycled bitmap.
            backgroundView.setBackground(null);
            wallpaperDrawable.getBitmap().recycle();
            wallpaperDrawable = null;
        }

        // The status bar goes dark at once, while the wallpaper itself only appears after the next
        // layout pass. This path relies on the wallpaper field, which initialize() sets before its
        // first call here.
        boolean darkWallpaper = BrowserSettings.getInstance().isEnableWallpaper();
        if (darkWallpaper) {
            loadWallpaper(wallpaper);
            ThemeUtils.setStatusBarColor(activity, R.color.bg_color_dark);
        } else {
            applyTheme();
        }
    }

    /**
     * Returns a bitmap the size of the input whose top band is drawn over with a vertical gradient
     * in DARKEN mode. The effect is strongest at the top and fades to none at the band's lower
     * edge. Reads the bottom bar's measured height, so the UI must be a BaseUi that has already
     * been laid out.
     */
    private Bitmap applyGradientOverlay(
                                                                  Bitmap originalBitmap,
                                                                  int startColor,
                                                                  int endColor) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // Copy of the original bitmap to draw on
        Bitmap finalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height);

        // create canvas object
        Canvas canvas = new Canvas(finalBitmap);

        // Height of the faded area depends on the bottom bar height
        int bottomBarHeight = ((BaseUi) host.getUi()).getBottomBar().getMeasuredHeight();
        // The band covers a third of the height in portrait and two thirds in landscape, plus the
        // bottom bar's measured height. Example: a portrait height of 1920 gives 640 plus that
        // amount.
        int hToFadeOut;
        if (!DisplayUtils.isPortrait(activity)) {
            hToFadeOut = height * 2 / 3;
            hToFadeOut += bottomBarHeight;
        } else {
            hToFadeOut = height / 3;
            hToFadeOut += bottomBarHeight;
        }
        Paint paint = new Paint();
        // The gradient runs straight down from y 0 to hToFadeOut. CLAMP would repeat the end
        // colour beyond that point, but the rectangle below stops there anyway.
        Shader shader = new LinearGradient(
                                                    0, 0,
                                                    0, hToFadeOut,
                                                    startColor,
                                                    endColor,
                                                    Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // mode would refer to how new ARGB values are computed
        // from the current canvas and paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        // modify canvas
        canvas.drawRect(0, 0, width, hToFadeOut, paint);

        return finalBitmap;
    }

    /**
     * Passes this helper as the search box callback. The screen mode is read once, when the box is
     * created.
     */
    private void addSearchBox() {
        searchBoxLayout = new SearchBoxLayout(activity, this,
                DisplayUtils.getScreenMode(activity));
        container.addView(searchBoxLayout, searchBoxLayout.createLayoutParams());
    }

    /**
     * Casts the activity to FragmentActivity, so the host activity must be one. The listener
     * switches the UI between the quick link editor and the native pager and plays the matching
     * animations.
     */
    private void addQuickLinks() {
        BaseUi ui = (BaseUi)host.getUi();
        quickLinkView = new QuickLinkView((FragmentActivity) activity, ui.getToolbar(),
                ui.getBottomButton());
        quickLinkView.setQuickLinkListener(new QuickLinkView.QuickLinkActionListener() {
            @Override
            public void onEditEnter() {
                // Switch the combo home view to quick link editing
                ((PhoneUi) host.getUi()).setComboHomeView(
                        UI.ComboHomeViews.VIEW_EDIT_QUICKLINKS);
                /* In edit mode; hide the search box */
                final DoodleView browserLogo = searchBoxLayout.getBrowserLogo();
                final FrameLayout searchBoxContainer =
                        searchBoxLayout.getSearchBoxContainer();

                // Refreshes the logo before the animations start. The fade and the slide below are
                // built first and started at the end of this method.
                searchBoxLayout.refreshLogo();

                // Animate the hiding of searchbox
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(Timings.DURATION_FADE_OUT);

                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the fade, collapse the search box
                        searchBoxLayout.collapse();
                    }
                });
                // Slide the search box away.
                Animation translateAnim = AnimationUtils.loadAnimation(activity,
                        R.anim.search_box_dismiss_anim);
                translateAnim.setStartOffset(Timings.OFFSET_SEARCH_DISMISS);
                translateAnim.setDuration(Timings.DURATION_SEARCH_DISMISS);

                translateAnim.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchBoxContainer.setVisibility(View.INVISIBLE);
                    }
                });
                // Animate the theme change
                if (!BrowserSettings.getInstance().isEnableWallpaper()) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(Timings.DURATION_THEME_ALT);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fraction = (float) valueAnimator.getAnimatedValue();
                            // Dark background for private tabs, transparent otherwise.
                            boolean darkTheme = false;
                            if (host.getCurrentTab() != null
                                    && host.getCurrentTab().isIncognito()) {
                                darkTheme = true;
                            }

                            int toColor =
                                    darkTheme
                                            ? ContextCompat.getColor(activity, R.color.bg_color_dark)
                                            : Color.TRANSPARENT;

                            // Animate from theme to Black.
                            backgroundView.setBackgroundColor(
                                    ViewColorUtil.blendColors(fraction, toColor, Color.BLACK));
                        }
                    });
                    animator.start();
                }

                // The logo is animated only when there is no wallpaper or the logo is set to show
                // on the wallpaper. The search box container slides away in every case and ends
                // INVISIBLE.
                if (!BrowserSettings.getInstance().isEnableWallpaper()
                        || BrowserSettings.getInstance().isLogoShownOnWallpaper()) {
                    browserLogo.startAnimation(animation);
                }
                searchBoxContainer.startAnimation(translateAnim);
            }

            // Reverses onEditEnter. It switches back to the pager, scales the logo and search box
            // in after a delay, and makes the search box visible again when the scale ends.
            @Override
            public void onEditExit() {
                // Switch the combo home view back to the native pager
                ((PhoneUi) host.getUi()).setComboHomeView(
                        UI.ComboHomeViews.VIEW_NATIVE_PAGER);
                final DoodleView browserLogo = searchBoxLayout.getBrowserLogo();
                final FrameLayout searchBoxContainer =
                        searchBoxLayout.getSearchBoxContainer();
                searchBoxLayout.refreshLogo();

                // Scale animation for searchbox
                Animation logoAnim = new ScaleAnimation(0.8F, 1, 0.8F, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                logoAnim.setDuration(Timings.DURATION_SCALE_ANIM);
                logoAnim.setStartOffset(Timings.OFFSET_LOGO_ANIM);
                logoAnim.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show the search box again
                        searchBoxLayout.refreshLogo();
                        searchBoxContainer.setVisibility(View.VISIBLE);
                    }
                });

                // Fade in the logo and search box while scaling
                Interpolator interpolator = new Interpolator() {
                    @Override
                    public float getInterpolation(float value) {
                        if (!BrowserSettings.getInstance().isEnableWallpaper()
                                || BrowserSettings.getInstance().isLogoShownOnWallpaper()) {
                            browserLogo.setAlpha(value);
                        }
                        searchBoxContainer.setAlpha(value);
                        return value;
                    }
                };
                logoAnim.setInterpolator(interpolator);

                // The same Animation instance is started on the logo, when it is shown, and on the
                // search box container, so both use one timing and one end listener.
                if (!BrowserSettings.getInstance().isEnableWallpaper()
                        || BrowserSettings.getInstance().isLogoShownOnWallpaper()) {
                    browserLogo.startAnimation(logoAnim);
                }
                searchBoxContainer.startAnimation(logoAnim);

                // Animate the theme change
                if (!BrowserSettings.getInstance().isEnableWallpaper()) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(Timings.DURATION_THEME);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fraction = (float) valueAnimator.getAnimatedValue();
                            int toColor =
                                    BrowserSettings.getInstance().isNightMode()
                                            ? ContextCompat.getColor(activity, R.color.bg_color_dark)
                                            : Color.TRANSPARENT;
                            // Animate from Black to theme.
                            backgroundView.setBackgroundColor(
                                    ViewColorUtil.blendColors(fraction, Color.BLACK, toColor));
                        }
                    });
                    animator.start();
                }
            }

            @Override
            public void onLinkOpened(String url) {
                ((PhoneUi) host.getUi()).openQuickLink(url, false, "");
            }
        });
        // Added after the search box, so the FrameLayout draws the quick links on top of it.
        container.addView(quickLinkView);
    }

    /**
     * Reads the pager's visibility from the bottom button's visibility.
     */
    private boolean isPagerVisible() {
        return ((BaseUi) host.getUi()).getBottomButton().getVisibility() == View.VISIBLE;
    }

    // Loads the content the first time the home page is shown
    public void onShow() {
        // The resumed flag makes only the first call reload content; later refreshes go through
        // reloadContent() directly.
        if (!resumed) {
            resumed = true;
            reloadContent();
        }
    }


    /**
     * Skipped if the host has no UI at the moment; otherwise asks the UI to show its search box
     * with two empty strings.
     */
    public void openHome() {
        final BaseUi baseUi = (BaseUi)host.getUi();
        if (baseUi != null) {
            baseUi.showSearchBox("", "");
        }
    }

    public void showView(View view) {
        final BaseUi baseUi = (BaseUi)host.getUi();
        if (baseUi != null) {
            baseUi.showOverlay(view);
        }
    }

    /** Shows the home page container and brings it to the front */
    public void show() {
        // Builds the views on the first call, so the container is normally non-null after this
        // line unless initialization failed.
        ensureShown();

        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
        }
    }

    public void notifyHost() {
        host.onHomePageChanged();
    }

    /**
     * Should be called when an event occurs that may modify the search box UI.
     */
    public void postSearchBoxUpdate() {
        // Posting defers the refresh until the search box's message queue runs it, after the
        // current work on the UI thread. Nothing is posted before the search box exists.
        if (searchBoxLayout != null) {
            searchBoxLayout.post(new Runnable() {
                @Override
                public void run() {
                    searchBoxLayout.refresh();
                }
            });
        }
    }

    /**
     * Resets all elements on the homepage UI to their defaults.
     */
    public void reset() {
        // Rebuilds the background from the current settings, resets the search box and cancels any
        // quick link reordering; each step is skipped when its view doesn't exist yet.
        resetBackground();
        if (searchBoxLayout != null) {
            searchBoxLayout.reset();
        }
        if (quickLinkView != null) {
            quickLinkView.cancelReorder();
        }
    }

    /**
     * Before initialize() the container is null, so the tab is handed a null home page view.
     */
    public void attachToTab(Tab tab) {
        if (null == tab) {
            return;
        }
        tab.setHomePageView(container);
    }

    /**
     * Ensures the Home page UI elements have been fully initialized.
     */
    public void ensureShown() {
        // Only STATE_NONE triggers initialize(), which finishes in the same call, so the
        // visibility steps below see the new views.
        if (getState() == STATE_NONE) {
            initialize();
        }

        if (container != null) {
            if (quickLinkView != null) {
                quickLinkView.setVisibility(View.VISIBLE);
            }
            if (searchBoxLayout != null) {
                searchBoxLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getState() {
        return state;
    }

    public BrowserTab getHost() {
        return host;
    }

    /**
     * Hides the home page UI elements.
     */
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once unless the state is STATE_NONE. STATE_INITIALIZING is set before any views
     * are built, so a nested call made during construction also returns. The UI must be a BaseUi
     * whose homepage container is a FrameLayout.
     */
    public void initialize() {
        if (state != STATE_NONE) {
            return;
        }

        state = STATE_INITIALIZING;
        container =
                (FrameLayout) ((BaseUi) host.getUi()).getHomepageContainer();
        // The background view is added before the search box and quick links so it stays lowest in
        // the drawing order.
        backgroundView = new View(activity);
        container.addView(backgroundView);
        // Add the search box and quick links
        addSearchBox();
        addQuickLinks();
        // Lets the container's children draw outside their own bounds.
        container.setClipChildren(false);
        state = STATE_READY;

        // Pick one of the first two wallpapers at random
        wallpaper = Wallpaper.wallpapers.get(
                new Random().nextInt(2));
        resetBackground();
    }

    /**
     * Returns whether any home page UI elements are currently being shown.
     */
    public boolean isAnyVisible() {
        // True while quick links are being edited or the bottom button is visible; it does not
        // check whether the container itself is shown.
        return isQuickLinkShown()
                || isPagerVisible();
    }
    /**
     * Despite its name, it reports the editing state, not on-screen visibility.
     */
    public boolean isQuickLinkShown() {
        return quickLinkView != null && quickLinkView.isEditing();
    }

    public boolean isVisibleAndReady() {
        return state == STATE_READY
                && container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * If shown, finish editing quicklinks.
     */
    public boolean isQuickLinkEditing() {
        // Returns false when there is no quick link view. Otherwise it calls onDoneClick() and
        // returns what that call returns.
        return quickLinkView != null
                   && quickLinkView.onDoneClick();
    }

    @Override
    public void onHomepageShown(boolean interactive) {
        // Ignored until initialize() has run. The interactive flag is passed on to both views, and
        // then the background or search box is refreshed.
        if (state == STATE_NONE) {
            return;
        }

        if (searchBoxLayout != null) {
            searchBoxLayout.onOrientationChanged(interactive);
        }
        if (quickLinkView != null) {
            quickLinkView.onHomepageShown(interactive);
        }

        refreshSearchBox();
    }

    public void onConfigurationChanged(Configuration config) {
        // Landscape passes false and portrait passes true. Any other orientation value does
        // nothing.
        switch (config.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onHomepageShown(false);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onHomepageShown(true);
                break;
        }
    }

    public void showPopupMenu(float x, float y) {
        // Only long-presses in the top third open the menu. Example: with a 1800-pixel container,
        // any y above 600 returns here. It also returns while quick links are editable or full.
        if (y > container.getHeight() / 3 ) {
            return;
        }

        if (quickLinkView != null && (quickLinkView.canEdit() || quickLinkView.isFull())) {
            return;
        }

        View contentView = View.inflate(activity, R.layout.popup_menu, null);
        final PopupWindow popupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // Focusable, touchable outside and given a background drawable, so a touch outside the
        // popup dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // set on/off to control which item to be shown later
        popupWindow.getContentView().findViewById(R.id.set_wallpaper).setVisibility(
        View.VISIBLE);

        // Opens the wallpaper preferences page and then dismisses the popup.
        popupWindow.getContentView().findViewById(R.id.set_wallpaper).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowserPreferencesPage.startWithFragment(activity,
                                WallpaperPreferencesFragment.class.getName());
                        popupWindow.dismiss();
                    }
                });

        // show the popup at x, y
        popupWindow.showAtLocation(
                container, Gravity.NO_GRAVITY,
                (int) x, (int) y);
    }

    /**
     * Refreshes the search box and reloads the quick links. Either step is skipped if its view
     * does not exist yet.
     */
    public void reloadContent() {
        if (searchBoxLayout != null) {
            searchBoxLayout.refresh();
        }
        if (quickLinkView != null) {
           quickLinkView.reload();
        }
    }
}
