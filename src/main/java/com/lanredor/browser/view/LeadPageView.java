/*
 * Plays a tap-driven walkthrough overlay that demonstrates home, back and forward by animating a
 * thumb indicator, the toolbar, the swipe view and its side menus. A caller starts it with
 * showHome. onClick then advances home to back, back to forward and forward to close, but only
 * after the current step's active flag is cleared. Each step sets state and its flag, adds a fresh
 * thumb over the swipe view and chains animators through end listeners. It finishes by removing
 * the thumb and fading in a summary that clears the flag. The close step asks the BaseUi to remove
 * the floating view.
 */
package com.lanredor.browser.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.DisplayUtils;

public class LeadPageView extends RelativeLayout implements
		OnClickListener {

	/**
	 * Duration of the circle button sliding up in showHome. The button starts only after a further
	 * THUMB_ANIM_DURATION delay, once the thumb has risen.
	 */
	private static final long HOME_SLIDE_DURATION = 300l;

	// animator duration
	private static final long SHORT_ANIM_DURATION = 200;
	/**
	 * Used when a progress bar grows in showBack or showForward. The bars that shrink, in
	 * showForward and hideForward, use SHORT_ANIM_DURATION.
	 */
	private static final long LONG_ANIM_DURATION = 400;
	/**
	 * Drives the circle button dropping back down in showBack. showSummary uses a quarter of it
	 * (50 ms) for the backdrop fade and three quarters (150 ms) for the text fade.
	 */
	private static final long COLLAPSE_DURATION = 200;
	private static final long EXPAND_DURATION = 400;
	/**
	 * Both toolbar slides in showHome run for this long, in parallel.
	 */
	private static final long TOOLBAR_ANIM_DURATION = 200;
	/**
	 * Duration of each thumb slide, and also the extra start delay before the home circle rises in
	 * showHome.
	 */
	private static final long THUMB_ANIM_DURATION = 200;


	/**
	 * Steps of the walkthrough, in order. state stays 0 until showHome runs, and onClick ignores
	 * taps in that state.
	 */
	private static final int STATE_HOME = 1;
	private static final int STATE_BACK = 2;
	private static final int STATE_FORWARD = 3;
	private int state = 0;
	// center text title

	private String title;

	// swipe move distance
	private int horizontalDistance;
	// toolbar scroll distance
	private int maxScrollDistance;

	/**
	 * Scaled touch slop from ViewConfiguration, only used to lengthen the vertical slide distance
	 * in showHome and showBack.
	 */
	private int touchSlop;

	/**
	 * Status bar height when the settings show the status bar, else 0. It is subtracted from the
	 * swipe view's on-screen y when the thumb is placed.
	 */
	private int topOffset = 0;

	/**
	 * Side length in pixels of the square thumb image.
	 */
	private int thumbSize;

	/**
	 * Each flag is set when its step starts and cleared when that step's summary finishes fading
	 * in; back is also cleared when its toolbar animation ends. While a flag is set, onClick
	 * ignores taps for that step.
	 */
	private boolean backActive;
	private boolean forwardActive;
	private boolean homeActive;

	// circle background view
	private CircleImageView backHomeButton;
	// circle summary view bg
	private RelativeLayout summaryLayout;

	// tab thumb preview
	private ImageView thumbImage;

	// circle summary text view
	private TextView summaryText;

	// swipe layout
	private RelativeLayout swipeView;

	// swipe menu image
	private ImageView leftMenu;
	private ImageView rightMenu;

	// tabswitcher and toolbar
	private FrameLayout toolbarLayout;
	/**
	 * Sits at the toolbar's right. It slides right during showHome, where its icon is swapped to
	 * the close image, and its x anchors the thumb in showForward.
	 */
	private ImageView stopRefreshView;

	// progress view
	private View leftProgress;
	/**
	 * Each bar's width grows from 0 through WidthWrapper when back or forward is shown, and
	 * shrinks back to 0 when that step is left.
	 */
	private View rightProgress;

	// toolbar center text addition tab total num
	private TextView tabNumText;
	// center text
	private TextView centerText;

	/**
	 * Receives removeFloatingView when the walkthrough closes.
	 */
	private BaseUi listener;

	/**
	 * Inflation must come before initDimens, which writes to centerText and the menus found during
	 * inflation.
	 */
	public LeadPageView(Context context, String title, BaseUi  ui){
		super(context);
		this.title = title;
		this.listener = ui;
		initViews();
		initDimens();
	}

	/**
	 * hide the summary info
	 */
	private void hideSummary(){
		// Only visibility changes here; alpha stays where the last fade left it, and showSummary
		// starts again from alpha 0.
		summaryLayout.setVisibility(View.INVISIBLE);
		summaryText.setVisibility(View.INVISIBLE);
	}


	/**
	 * 
	 * init dimens
	 */
	private void initDimens(){
		// An empty or null title keeps whatever text the layout defines.
		if (!TextUtils.isEmpty(title)) {
			centerText.setText(title);
		}
		// horizontalDistance scales every side slide: the swipe view moves by 1x, the menus by
		// 0.5x, the thumb by 2x and the progress width by 4x. So 50 px gives 50, 25, 100 and 200.
		horizontalDistance = this.getResources().getDimensionPixelSize(
				R.dimen.scroll_toolbar_horizontal_distance);
		maxScrollDistance = this.getResources().getDimensionPixelSize(
				R.dimen.max_scroll_distance);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		leftMenu.setVisibility(VISIBLE);
		rightMenu.setVisibility(VISIBLE);
		thumbSize = this.getResources().getDimensionPixelSize(
				R.dimen.leadpage_themb_wh);

		if(BrowserSettings.getInstance().isShowStatusBar()){
			topOffset = DisplayUtils.getStatusBarHeight(getContext());
		}
	}

	
	/**
	 * Inflating with this as the parent attaches the layout and returns this view. root is
	 * therefore the LeadPageView itself, and its click listener covers the whole overlay.
	 */
	private void initViews() {
		// swipe
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.lead_page_view, this);
		swipeView = (RelativeLayout) root.findViewById(R.id.lead_swipe_view);
		toolbarLayout = (FrameLayout) root
				.findViewById(R.id.lead_tabswitcher_toolbar);
		stopRefreshView = (ImageView) root.findViewById(R.id.lead_stop_refresh);
		centerText = (TextView) root.findViewById(R.id.lead_center_view);

		summaryLayout = (RelativeLayout) root.findViewById(R.id.summary_lyt);
		summaryText = (TextView) root.findViewById(R.id.summary);

		tabNumText = (TextView) root.findViewById(R.id.tab_switcher_num);

		backHomeButton = (CircleImageView) root
				.findViewById(R.id.lead_back_home);

		leftMenu = (ImageView) root.findViewById(R.id.lead_swipe_left_menu);
		rightMenu = (ImageView) root.findViewById(R.id.lead_swipe_right_menu);

		leftProgress = root.findViewById(R.id.left_progress);
		rightProgress = root.findViewById(R.id.right_progress);

		// A radius of half the button size makes the circle fill the button square.
		backHomeButton.setRadius(this.getResources().getDimensionPixelSize(
				R.dimen.sub_action_button_size) / 2);

		// set click listener
		root.setOnClickListener(this);
		// The first thumb is created here but not added. Each step adds it to the layout, then
		// later removes it and sets it to null.
		thumbImage = getThumbImage();
		thumbSize = this
				.getResources()
				.getDimensionPixelSize(R.dimen.leadpage_themb_wh);

	}

	/**
	 * show the summary
	 * 
	 * @param text summary string resource
	 */
	private void showSummary(int text) {
		// The backdrop fades in over 50 ms while the text fades in over 150 ms, both starting
		// together.
		ObjectAnimator in = ObjectAnimator.ofFloat(summaryLayout, "alpha", 0f,
				1f);
		in.setDuration(COLLAPSE_DURATION / 4);
		in.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator inText = ObjectAnimator.ofFloat(summaryText, "alpha", 0,
				1f);
		inText.setDuration((COLLAPSE_DURATION / 4) * 3);
		inText.setInterpolator(new AccelerateDecelerateInterpolator());
		// state is captured now because a later step may change it before this fade ends. The
		// listener then clears only the flag of the step that showed this summary.
		final int shownState = state;

		inText.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				summaryLayout.setVisibility(View.VISIBLE);
				summaryText.setVisibility(View.VISIBLE);
				// Visibility and text are set when the text fade starts, so the summary never
				// appears before its own animation.
				summaryText.setText(text);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears only the flag of the step this summary was shown for, which lets the next
				// tap advance. For the back step the flag is already cleared when its toolbar
				// animation ends.
				switch (shownState) {
				case STATE_HOME:
					if (homeActive) {
						homeActive = false;
					}
					break;
				case STATE_BACK:
					if (backActive) {
						backActive = false;
					}
					break;
				case STATE_FORWARD:
					if (forwardActive) {
						forwardActive = false;
					}
					break;

				default:
					break;
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		AnimatorSet animset = new AnimatorSet();
		animset.play(in).with(inText);
		animset.start();
	}

	/**
	 * @return a new thumb indicator image
	 */
	private ImageView getThumbImage(){
		// A new ImageView is needed because each step removes the previous thumb from the layout
		// and drops the reference.
		ImageView image = new ImageView(getContext());
		image.setImageResource(R.drawable.ic_browser_indicator);
		return image;
	}
	
	/**
	 * notify the ui to close
	 * leadpageview;
	 */
	public void notifyClose(){
		// Called from hideForward once the right progress bar has shrunk to nothing.
		listener.removeFloatingView();
	}

	/** The screen is paused: a running step's animations stop. */
	public void onPause() {
		clearAnimation();
	}

	/**
	 * show home, leftToolbar anim, back arrow anim, home img anim
	 */
	public void showHome() {
		// State is set before anything runs, so a tap during the animation is routed to STATE_HOME
		// and then blocked by homeActive.
		state = STATE_HOME;
		// Negative so the slide goes up. With touchSlop 24 and maxScrollDistance 100 it is
		// -(int)(24 + 170.0) = -194.
		final int backScrollDistance = -(int) (touchSlop + maxScrollDistance * 1.7);

		ObjectAnimator homeAnimator = ObjectAnimator.ofFloat(backHomeButton,
				"translationY", 0, backScrollDistance);
		homeAnimator.setDuration(HOME_SLIDE_DURATION);
		homeAnimator.setInterpolator(new AccelerateInterpolator());
		homeAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// The home circle starts rising only after the thumb has finished, so the thumb is
				// removed as the circle begins. The next step recreates it.
				removeView(thumbImage);
				thumbImage = null;

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Fading in the home summary ends the step. Its end clears homeActive, so the next
				// tap calls showBack.
				showSummary(R.string.leadpage_home);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		int[] location = new int[2];
		swipeView.getLocationOnScreen(location);

		// Removes topOffset from the on-screen y; for example, y 1500 with a 60 px bar gives 1440.
		int[] locationCurrent = new int[]{ location[0],  location[1]-topOffset};

		// The null check covers the first step and any step after a previous one has dropped the
		// thumb.
		if (this.thumbImage == null) {
			this.thumbImage = getThumbImage();
		}
		// The top margin centers the thumb on the swipe view: 1440 + 120/2 - 48/2 = 1476 for a 120
		// px high view and a 48 px thumb.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				thumbSize, thumbSize);
		// let thumb locate to relative with swipeview
		params.topMargin = locationCurrent[1] + swipeView.getHeight() / 2
				- (thumbSize / 2);
		// Places the thumb right of screen center by half the circle's height minus half the
		// thumb. For example, 540 + 28 - 24 = 544 on a 1080 px wide screen.
		params.leftMargin = DisplayUtils.getScreenWidth(getContext()) / 2
				+ backHomeButton.getHeight() / 2 - thumbSize / 2;
		addView(this.thumbImage, params);
		// Kept GONE until the scale animation starts, so the thumb does not show during the
		// toolbar slide.
		this.thumbImage.setVisibility(View.GONE);

		// The toolbar moves left and the stop/refresh button moves right, each by half of
		// toolbar_native_margin_init, in parallel.
		ObjectAnimator toolbarLeftAnimator = ObjectAnimator
				.ofFloat(toolbarLayout, "translationX",
						0,
						-this.getResources().getDimensionPixelSize(
								R.dimen.toolbar_native_margin_init) / 2);
		toolbarLeftAnimator.setDuration(TOOLBAR_ANIM_DURATION);
		toolbarLeftAnimator.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator stopRefreshAnimator = ObjectAnimator
				.ofFloat(stopRefreshView, "translationX",
						0,
						this.getResources().getDimensionPixelSize(
								R.dimen.toolbar_native_margin_init) / 2);
		stopRefreshAnimator.setDuration(TOOLBAR_ANIM_DURATION);
		stopRefreshAnimator.setInterpolator(new AccelerateInterpolator());

		// Scaling from 0.8 to 1 over 100 ms makes the thumb pop in.
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(thumbImage, "scaleX",
				0.8f, 1.0f);
		scaleXAnim.setDuration(100);
		scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(thumbImage, "scaleY",
				0.8f, 1.0f);
		scaleYAnim.setDuration(100);
		scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		scaleXAnim.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

				// now replace the stopReload to close
				 stopRefreshView.setImageResource(R.drawable.ic_browser_toolbar_close);
				 centerText.setVisibility(View.VISIBLE);

				// The fill color is set here so the circle takes the home background color just as
				// the thumb appears; invalidate redraws it.
				backHomeButton.setFillColor(LeadPageView.this.getResources()
						.getColor(R.color.back_home_bg));
				backHomeButton.invalidate();
				thumbImage.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		ObjectAnimator transY = ObjectAnimator.ofFloat(thumbImage,
				"translationY", 0, backScrollDistance);
		transY.setDuration(THUMB_ANIM_DURATION);
		transY.setInterpolator(new AccelerateDecelerateInterpolator());
		transY.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// play animator
				homeAnimator.setStartDelay(THUMB_ANIM_DURATION);
				homeAnimator.start();

				// make backhomebg visible
				backHomeButton.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Timeline: the toolbar slides from 0 to 200 ms, the thumb scales from 200 to 300 ms and
		// rises from 300 to 500 ms, and the circle then rises from about 700 to 1000 ms.
		AnimatorSet set = new AnimatorSet();
		set.play(toolbarLeftAnimator).with(stopRefreshAnimator);
		set.play(scaleXAnim).with(scaleYAnim);
		// scale the thumb after the toolbar moves
		set.play(scaleXAnim).after(stopRefreshAnimator);
		// let thumb translate y
		set.play(transY).after(scaleXAnim);
		set.start();

		// set home state
		homeActive = true;

	}

	/**
	 * anim out forward
	 */
	public void hideForward() {
		// Reverses showForward's end state. Over 200 ms, the bar shrinks from 4 *
		// horizontalDistance to 0 while the right menu and swipe view return to translation 0.
		ObjectAnimator toolbarWidth = ObjectAnimator.ofInt(new WidthWrapper(
				rightProgress), "width", horizontalDistance * 4, 0);
		toolbarWidth.setDuration(SHORT_ANIM_DURATION);
		toolbarWidth.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator rightMenuAnimator = ObjectAnimator.ofFloat(rightMenu,
				"translationX", -horizontalDistance / 2, 0);
		rightMenuAnimator.setDuration(SHORT_ANIM_DURATION);
		rightMenuAnimator.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator swipeViewAnimator = ObjectAnimator.ofFloat(swipeView,
				"translationX", -horizontalDistance, 0);
		swipeViewAnimator.setDuration(SHORT_ANIM_DURATION);
		swipeViewAnimator.setInterpolator(new AccelerateInterpolator());

		toolbarWidth.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				rightProgress.setVisibility(View.GONE);
				// The BaseUi removes the overlay only after the bar is gone.
				notifyClose();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		AnimatorSet set = new AnimatorSet();
		set.play(toolbarWidth).with(rightMenuAnimator);
		set.play(toolbarWidth).with(swipeViewAnimator);

		set.start();

		// Taps are ignored from here on, so the close runs once.
		forwardActive = true;

		// Removes the forward summary right away, as the close animation begins.
		hideSummary();

	}

	/**
	 * anim show back toolbar
	 */
	public void showBack(){

		state = STATE_BACK;
		// This is the same distance the home circle rose, so the drop lands it back at translation
		// 0.
		final int backScrollDistance = -(int) (touchSlop + maxScrollDistance * 1.7);

		// Grows the left bar from 0 to 4 * horizontalDistance over 400 ms, for example to 200 px
		// when the distance is 50.
		ObjectAnimator toolbarWidth = ObjectAnimator.ofInt(new WidthWrapper(
				leftProgress), "width", 0, horizontalDistance * 4);
		toolbarWidth.setDuration(LONG_ANIM_DURATION);
		toolbarWidth.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator leftMenuAnimator = ObjectAnimator.ofFloat(leftMenu,
				"translationX", 0, horizontalDistance / 2);
		leftMenuAnimator.setDuration(LONG_ANIM_DURATION);
		leftMenuAnimator.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator swipeViewAnimator = ObjectAnimator.ofFloat(swipeView,
				"translationX", 0, horizontalDistance);
		swipeViewAnimator.setDuration(LONG_ANIM_DURATION);
		swipeViewAnimator.setInterpolator(new AccelerateInterpolator());

		toolbarWidth.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				leftProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// update show back
				showSummary(R.string.leadpage_back);
				// Clearing the flag here lets a tap call showForward as soon as the bar is full,
				// before the summary fade ends.
				if (backActive) {
					backActive = false;
				}

				// The thumb has done its slide. It is dropped so the next step adds a new one.
				removeView(thumbImage);
				thumbImage = null;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});


		int[] location = new int[2];
		swipeView.getLocationOnScreen(location);

		int[] locationCurrent = new int[] { location[0],  location[1]-topOffset};

		if (this.thumbImage == null) {
			this.thumbImage = getThumbImage();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				thumbSize, thumbSize);
		// let thumb locate to relative with swipeview
		params.topMargin = locationCurrent[1] + swipeView.getHeight() / 2
				- (thumbSize / 2);
		// Places the thumb half of toolbar_native_margin_init left of the tab count's current x.
		params.leftMargin = (int) this.tabNumText.getX()
				- this.getResources().getDimensionPixelSize(
						R.dimen.toolbar_native_margin_init)
				/ 2;
		addView(this.thumbImage, params);
		
		this.thumbImage.setVisibility(View.GONE);

		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(thumbImage, "scaleX",
				0.8f, 1.0f);
		scaleXAnim.setDuration(100);
		scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(thumbImage, "scaleY",
				0.8f, 1.0f);
		scaleYAnim.setDuration(100);
		scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator transX = ObjectAnimator.ofFloat(thumbImage,
				"translationX", 0, 2 *  horizontalDistance);
		transX.setDuration(THUMB_ANIM_DURATION);
		transX.setInterpolator(new AccelerateDecelerateInterpolator());

		// Final so the drop listener can start it. Inside the set, the thumb scales for 100 ms and
		// slides right by 2 * horizontalDistance over 200 ms. Then the bar, left menu and swipe
		// view move together for 400 ms.
		final AnimatorSet set = new AnimatorSet();
		set.play(scaleXAnim).with(scaleYAnim);
		set.play(transX).after(scaleXAnim);
		set.play(toolbarWidth).after(transX);

		set.play(leftMenuAnimator).with(toolbarWidth);
		set.play(swipeViewAnimator).with(toolbarWidth);

		ObjectAnimator homeDropAnimator = ObjectAnimator.ofFloat(backHomeButton,
				"translationY", backScrollDistance, 0);
		homeDropAnimator.setDuration(COLLAPSE_DURATION);
		homeDropAnimator.setInterpolator(new AccelerateInterpolator());
		homeDropAnimator.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The circle is hidden once it is down, and only then does the thumb appear and
				// the main set start.
				backHomeButton.setVisibility(View.GONE);
				thumbImage.setVisibility(View.VISIBLE);
				set.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		homeDropAnimator.start();

		// Blocks taps until the bar animation ends. It is set after the animations are started but
		// before any of them can finish.
		backActive = true;

		// Removes the home summary as the back step begins.
		hideSummary();

	}

	/**
	 * show forward
	 */
	public void showForward(){
		state = STATE_FORWARD;
		// The right bar grows the way the left one did in showBack, mirrored: the right menu and
		// swipe view move left instead of right.
		ObjectAnimator toolbarWidth = ObjectAnimator.ofInt(new WidthWrapper(
				rightProgress), "width", 0, horizontalDistance * 4);
		toolbarWidth.setDuration(LONG_ANIM_DURATION);
		toolbarWidth.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator rightMenuAnimator = ObjectAnimator.ofFloat(rightMenu,
				"translationX", 0, -horizontalDistance / 2);
		rightMenuAnimator.setDuration(LONG_ANIM_DURATION);
		rightMenuAnimator.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator swipeViewAnimator = ObjectAnimator.ofFloat(swipeView,
				"translationX", 0, -horizontalDistance);

		swipeViewAnimator.setDuration(LONG_ANIM_DURATION);
		swipeViewAnimator.setInterpolator(new AccelerateInterpolator());

		toolbarWidth.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				rightProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				showSummary(R.string.leadpage_forward);

				// The left menu was hidden when this step started; the right one is kept visible
				// when the step ends.
				rightMenu.setVisibility(View.VISIBLE);

				removeView(thumbImage);
				thumbImage = null;

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});


		int[] location = new int[2];
		swipeView.getLocationOnScreen(location);

		int[] locationCurrent = new int[]{ location[0],  location[1]-topOffset};

		if (this.thumbImage == null) {
			this.thumbImage = getThumbImage();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				thumbSize, thumbSize);
		// let thumb locate to relative with swipeview
		params.topMargin = locationCurrent[1] + swipeView.getHeight() / 2
				- (thumbSize / 2);
		// Places the thumb half of toolbar_native_margin_init right of the stop/refresh button's
		// current x. It then slides left by 2 * horizontalDistance.
		params.leftMargin = (int) stopRefreshView.getX()
				+ this.getResources().getDimensionPixelSize(
						R.dimen.toolbar_native_margin_init)
				/ 2;
		addView(this.thumbImage, params);
		this.thumbImage.setVisibility(View.GONE);

		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(thumbImage, "scaleX",
				0.8f, 1.0f);
		scaleXAnim.setDuration(100);
		scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(thumbImage, "scaleY",
				0.8f, 1.0f);
		scaleYAnim.setDuration(100);
		scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator transX = ObjectAnimator.ofFloat(thumbImage,
				"translationX", 0, -2 *  horizontalDistance);
		transX.setDuration(THUMB_ANIM_DURATION);
		transX.setInterpolator(new AccelerateDecelerateInterpolator());

		// Final so the left-bar listener can start it. The thumb scales, then slides, then the
		// right bar, right menu and swipe view move together for 400 ms.
		final AnimatorSet set = new AnimatorSet();
		set.play(scaleXAnim).with(scaleYAnim);
		set.play(transX).after(scaleXAnim);
		set.play(toolbarWidth).after(transX);

		set.play(rightMenuAnimator).with(toolbarWidth);
		set.play(swipeViewAnimator).with(toolbarWidth);

		// The first phase undoes showBack's end state over 200 ms: the left bar goes from 4x to 0,
		// and the left menu and swipe view return to 0.
		ObjectAnimator leftWidth = ObjectAnimator.ofInt(new WidthWrapper(
				leftProgress), "width", horizontalDistance * 4, 0);
		leftWidth.setDuration(SHORT_ANIM_DURATION);
		leftWidth.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator leftMenuBackAnimator = ObjectAnimator.ofFloat(leftMenu,
				"translationX", horizontalDistance / 2, 0);
		leftMenuBackAnimator.setDuration(SHORT_ANIM_DURATION);
		leftMenuBackAnimator.setInterpolator(new AccelerateInterpolator());

		ObjectAnimator swipeViewBackAnimator = ObjectAnimator.ofFloat(swipeView,
				"translationX", horizontalDistance, 0);

		swipeViewBackAnimator.setDuration(SHORT_ANIM_DURATION);
		swipeViewBackAnimator.setInterpolator(new AccelerateInterpolator());

		leftWidth.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The left bar and menu are hidden before the forward phase so only the right side
				// shows. Then the thumb appears and the main set begins.
				leftProgress.setVisibility(View.GONE);
				leftMenu.setVisibility(View.GONE);

				thumbImage.setVisibility(View.VISIBLE);
				set.start();

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		AnimatorSet animSet = new AnimatorSet();

		animSet.play(leftWidth).with(leftMenuBackAnimator);
		animSet.play(leftWidth).with(swipeViewBackAnimator);
		animSet.start();

		// Cleared when the forward summary's fade ends, after which a tap calls hideForward.
		forwardActive = true;
		hideSummary();

	}
	
	/**
	 * Each show method sets state at once, so a tap during its animation lands on the same case
	 * and is dropped by that step's active flag. state 0 falls to default.
	 */
	@Override
	public void onClick(View v) {
		switch (state) {
		case STATE_HOME:
			if(!homeActive){
				showBack();
			}
			break;
		case STATE_BACK:
			if(!backActive){
				showForward();
			}
			break;
		case STATE_FORWARD:
			if(!forwardActive){
				hideForward();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ObjectAnimator.ofInt animates the property named width through these getWidth and setWidth
	 * methods. They act on the layout params because a View has no width setter.
	 */
	private class WidthWrapper {
		private View view;

		public WidthWrapper(View view) {
			this.view = view;
		}

		public int getWidth() {
			return view.getLayoutParams().width;
		}

		public void setWidth(int width) {
			// Changing the layout params alone does not re-measure the view, so requestLayout
			// follows.
			view.getLayoutParams().width = width;
			view.requestLayout();
		}
	}

}
