/*
 * Homepage quick-link panel that shows saved links in a grid and switches into an edit session
 * with a tabbed pager for adding links from bookmarks, history or a typed form. rebuildLayout
 * inflates a portrait or landscape navigation layout and attaches the shared QuickLinkAdapter to a
 * recycler; the pager and its three fragments are built lazily on the first enterEditMode. Edit
 * state lives in the adapter: reorder mode marks the whole session and edit mode a nested item
 * state, and canEdit, updateDoneButton and onDoneClick read both from there. Portrait slides items
 * and shifts the recycler's top margin, while landscape fades between two containers and moves the
 * recycler between them. Links are stored through DatabaseManager, and a global layout listener
 * scrolls the content when the keyboard opens during editing.
 */
package com.lanredor.browser.homepage.quicklink;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanredor.browser.BackgroundExecutor;
import com.lanredor.browser.Browser;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.Toolbar;
import com.lanredor.browser.home.QuickLinkAdapter;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.bean.CommonEntity;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.DatabaseManager;
import com.lanredor.browser.UrlUtils;
import com.lanredor.browser.homepage.HomeVisibilityListener;
import com.lanredor.browser.widget.AnimationEndListener;
import com.lanredor.browser.widget.PagerSlidingTabStrip;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ViewUtils;
import com.lanredor.browser.util.ToastUtils;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.KeyboardUtils;
import com.lanredor.browser.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickLinkView extends RelativeLayout implements QuickLinkManager,
         ViewPager.OnPageChangeListener, HomeVisibilityListener {

    /**
     * Pixel sizes are computed once from the app context when the class loads. The off-edit margin
     * (276 dp) equals the on-edit margin (16 dp) plus PAGER_HEIGHT (260 dp), so changing the
     * margin moves the recycler by exactly the distance the slide animations travel.
     */
    private static final int PAGER_HEIGHT = ViewUtils.dpToPx(Browser.getAppContext(), 260);
    private static final int TOP_MARGIN_ON_EDIT = ViewUtils.dpToPx(Browser.getAppContext(), 16);
    private static final int TOP_MARGIN_OFF_EDIT = ViewUtils.dpToPx(Browser.getAppContext(), 276);
    /**
     * Durations are in milliseconds. SCROLL_DURATION_LONG times each item's slide, and
     * SCROLL_DURATION times the scroll back after the keyboard hides.
     */
    private static final long SCROLL_DURATION_LONG = 240L;
    private static final int SCROLL_DURATION = 500;
    private static final int ICON_WEIGHT = 2;
    private static final int DONE_ANIM_DELAY = 68;
    private static final int ANIM_START_OFFSET = 60;
    private static final int SLIDE_DURATION = 250;
    private static final int FADE_DURATION = 300;
    private static final int SHOW_FADE_DURATION = 300;
    private static final int SHOW_OFFSET_PORTRAIT = 380;
    private static final int SHOW_OFFSET_LANDSCAPE = 480;
    /**
     * In landscape, OFF_EDIT_COLUMNS applies in the off-edit container, while in the on-edit
     * container computeColumnCount decides the count.
     */
    private static final int EDIT_COLUMNS = 5;
    private static final int OFF_EDIT_COLUMNS = 7;
    private static final int DISMISS_DURATION = 250;
    private static final int RUNNABLE_DELAY = 100;
    private FrameLayout viewPagerLayout;
    private LinearLayout viewPagerRoot;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FragmentActivity activity;
    private TextView doneButton;
    private Toolbar toolbar;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private DatabaseManager database = DatabaseManager.getInstance();
    private RelativeLayout navContainer;
    private Scroller scroller;
    private FrameLayout onEditContainer;
    /**
     * These package-private fields are read and written directly by QuickLinkCallback and
     * LayoutRefresher.
     */
    FrameLayout offEditContainer;
    RecyclerView linkRecycler;
    QuickLinkAdapter linkAdapter;
    QuickLinkActionListener quickLinkListener;
    /**
     * Null until initEditView runs on the first item selection.
     */
    EditQuickLinks editView;
    /**
     * Null until enterEditMode first calls initFragments; each call to initFragments replaces all
     * three.
     */
    AddFromBookmarkFragment bookmarkFragment;
    AddFromHistoryFragment historyFragment;
    AddQuickLinkFragment customLinkFragment;
    private ItemTouchHelper itemTouchHelper;
    private LayoutInflater inflater;
    /**
     * The last measured keyboard height, so the layout listener reacts only when the height
     * changes.
     */
    private int lastKeyboardHeight = 0;

    /**
     * Column count of the current grid. It is set by setupRecycler in portrait and by the
     * landscape container switches, and it is reused by LayoutRefresher and
     * isContentTallerThanView.
     */
    int columnCount;

    /**
     * Start offsets in milliseconds for each item's slide, indexed by adapter position. With five
     * portrait columns the first row starts from the middle item (0) and spreads outward (24, then
     * 48), and later rows follow after it.
     */
    private final int[] delayOffsets = {48, 24, 0, 24, 48, 96, 84, 72, 84, 96, 126, 126, 126, 126, 126};
    /**
     * Host callbacks: one around entering and leaving the edit session, and one with the URL of a
     * clicked link.
     */
    public interface QuickLinkActionListener {
        void onEditEnter();
        void onEditExit();
        void onLinkOpened(String url);
    }

    /**
     * Global layout listener detecting keyboard visibility changes for quick link scrolling.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Keyboard handling applies only in portrait while the edit session (reorder mode) is
            // on.
            boolean isLandscape = !DisplayUtils.isPortrait(getContext());

            if (isLandscape) return;
            if (!linkAdapter.isReorderMode()) {
                return;
            }
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);

            // The keyboard height is how far the visible frame's bottom falls short of this view's
            // bottom. For example, a view bottom of 1800 and a visible bottom of 1100 give 700; 0
            // or less counts as hidden.
            int keyboardHeight = getBottom() - rect.bottom;
            // An unchanged height means nothing changed, so repeated layout passes don't restart
            // the scroll.
            if (lastKeyboardHeight == keyboardHeight) {
                return;
            }
            lastKeyboardHeight = keyboardHeight;
            if (keyboardHeight <= 0) {
                onKeyboardHidden();
            } else {
                onKeyboardShown();
            }
        }
    };

    /**
     * Order matters: the touch helper must exist before initAdapter hands it to the adapter, and
     * the adapter must exist before rebuildLayout attaches it to the recycler.
     */
    public QuickLinkView(FragmentActivity activity, Toolbar toolbar, TextView doneButton) {
        super(activity);
        this.activity = activity;
        scroller = new Scroller(activity);
        inflater = LayoutInflater.from(activity);
        initItemTouchHelper();
        initAdapter(activity);
        rebuildLayout(activity);
        this.toolbar = toolbar;
        this.doneButton = doneButton;
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick();
            }
        });
        // Registered once for the life of the view; the listener reads linkAdapter, which is
        // already set by this point.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Puts the lazily inflated pager root into the pager slot of the current layout. It does
     * nothing before the first edit session and throws if the root still has a parent, so the root
     * must be detached first, as rebuildLayout does.
     */
    private void attachViewPager() {
        if (viewPagerRoot == null) {
            return;
        }
        if (viewPagerRoot.getParent() != null) {
            throw new IllegalStateException("this method must called once after init root view");
        }
        viewPagerLayout = findViewById(R.id.view_pager_layout);
        viewPagerLayout.addView(viewPagerRoot);
        // The pager starts visible only when the edit session is already on.
        setViewPagerVisible(canEdit());
    }

    /**
     * Counts the columns that fit beside the landscape pager: screen width minus both side margins
     * minus the pager width, divided by the item size, with a floor of 1. For example, width 2000,
     * margins 2×40, pager 900 and item 200 give (2000−80−900)/200 = 5.
     */
    private int computeColumnCount(Context context) {
        int width = DisplayUtils.getScreenWidth(context);
        int viewPagerWidth = DisplayUtils.getDimensionPx(context,
                R.dimen.nav_view_pager_landscape_width);
        int itemSize = DisplayUtils.getDimensionPx(context, R.dimen.nav_item_size);
        int horizontalMargin = DisplayUtils.getDimensionPx(context,
                R.dimen.nav_margin_left_on_edit) * 2;
        width = width - horizontalMargin;
        int columns = (width - viewPagerWidth) / itemSize;
        return columns < 1 ? 1 : columns;
    }

    /**
     * The row count is the ceiling of count / columnCount. For example, 12 links in 7 columns give
     * 1 + 1 = 2 rows, which is 400 px at a 200 px item height, compared with the recycler's
     * current height. columnCount must be non-zero.
     */
    final boolean isContentTallerThanView() {
        int count = linkAdapter.getDisplayCount();
        int rows = count / columnCount;
        rows += (count % columnCount == 0 ? 0 : 1);
        int itemHeight = DisplayUtils.getDimensionPx(activity, R.dimen.nav_item_size);
        int containerHeight = itemHeight * rows;
        return containerHeight > linkRecycler.getHeight();
    }

    /**
     * Returns true when the input is rejected, after a toast for the first problem found: a
     * missing name, then a missing URL, then a URL that UrlUtils refuses. It returns false when
     * the input passes.
     */
    private boolean validateLinkInput(String name, String url) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(activity, R.string.right_recommend_add_link_not_title);
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort(activity, R.string.right_recommend_add_link_not_url);
            return true;
        }
        if (!UrlUtils.isValidUrl(url)) {
            ToastUtils.showShort(activity, R.string.right_recommend_add_link_url_format);
            return true;
        }
        return false;
    }

    /**
     * The callback holds this view, so adapter events change this view's state through
     * QuickLinkCallback.
     */
    private void initAdapter(Context context) {
        linkAdapter = new QuickLinkAdapter(context, itemTouchHelper);
        linkAdapter.setListener(new QuickLinkCallback(this, context));
    }

    /**
     * Builds the pager pages in tab order: bookmark, history, custom link. This order must match
     * TabPagerAdapter's icon arrays and the page index checked in onPageSelected.
     */
    private void initFragments() {
        fragments.clear();
        bookmarkFragment = new AddFromBookmarkFragment(this);
        historyFragment = new AddFromHistoryFragment(this);
        customLinkFragment = new AddQuickLinkFragment(this);
        customLinkFragment.setListener(new AddQuickLinkFragment.AddQuickLinkListener() {
            @Override
            public void onFocusChanged() {
                // Re-runs keyboard detection RUNNABLE_DELAY ms after the form's focus changes, so
                // the check sees the window after the focus change has taken effect.
                BackgroundExecutor.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardListener.onGlobalLayout();
                    }
                }, RUNNABLE_DELAY);
            }
        });
        fragments.add(bookmarkFragment);
        fragments.add(historyFragment);
        fragments.add(customLinkFragment);
    }

    private void initItemTouchHelper() {
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                             RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // A move is allowed only between items of the same view type, and the
                // short-circuit keeps moveItem from running for mismatched types; the result also
                // depends on whether the adapter accepts the move.
                return linkAdapter.getItemViewType(source.getAdapterPosition()) ==
                        linkAdapter.getItemViewType(target.getAdapterPosition()) &&
                        linkAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // A null holder means the drag has ended, so syncOrder runs once per drag rather
                // than once per move.
                if (viewHolder == null) {
                    linkAdapter.syncOrder();
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is enabled only while the edit session is off.
                return !canEdit();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                   int direction) {
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder) {
                // Grid layouts allow drags in all four directions and no swipes. Other layouts
                // allow vertical drags plus horizontal swipes, which onSwiped ignores.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP
                            | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }
        });
    }

    /**
     * Picks the night or day pager layout at inflation time. The root is inflated without
     * attaching it (false), so attachViewPager can add it later. The adapter shares the fragments
     * list, so initFragments must run first.
     */
    private void inflatePager(FragmentActivity activity) {
        viewPagerLayout = findViewById(R.id.view_pager_layout);
        final int layoutRes;
        if (BrowserSettings.getInstance().isNightMode()) {
            layoutRes = R.layout.main_quicklink_edit_layout_dark;
        } else {
            layoutRes = R.layout.main_quicklink_edit_layout;
        }
        viewPagerRoot = (LinearLayout) inflater.inflate(layoutRes, viewPagerLayout, false);
        viewPager = viewPagerRoot.findViewById(R.id.viewpager_combo);
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(adapter);

        tabStrip = viewPagerRoot.findViewById(R.id.tab_page_indicator_combo);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Scroll offset that brings the pager to 10 dp below the top of the navigation content.
     */
    private int getScrollTarget() {
        return viewPagerLayout.getTop() - ViewUtils.dpToPx(getContext(), 10);
    }

    /**
     * Starts the edit session, building the pager and fragments only on first entry. Reorder mode
     * is set before updateDoneButton so the done button shows. Portrait slides the items up after
     * DONE_ANIM_DELAY ms, and landscape fades into the on-edit container; in both cases the pager
     * then animates in.
     */
    final void enterEditMode(boolean portrait) {
        if (viewPagerRoot == null) {
            initFragments();
            inflatePager(activity);
            attachViewPager();
        }
        if (quickLinkListener != null) {
            quickLinkListener.onEditEnter();
        }
        linkAdapter.setReorderMode(true);
        updateDoneButton();
        if (portrait) {
            BackgroundExecutor.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSlideOutItems();
                }
            }, DONE_ANIM_DELAY);
        } else {
            fadeOutOffEdit();
        }
        animateViewPagerIn(portrait);
    }

    /**
     * Portrait clears reorder mode at once and slides the recycler down. Landscape keeps reorder
     * mode until fadeOutOnEdit's fade ends. quickLinkListener is called without a null check, so
     * it must be set.
     */
    private void exitEditMode() {
        animateViewPagerOut();
        if (customLinkFragment != null) {
            customLinkFragment.clearInputs();
        }
        doneButton.setVisibility(GONE);
        if (DisplayUtils.isPortrait(getContext())) {
            linkAdapter.setReorderMode(false);
            slideOutRecycler();
        } else {
            fadeOutOnEdit();
        }
        quickLinkListener.onEditExit();
    }

    /**
     * Discards the current views and inflates fresh ones for the current orientation. The pager
     * root is detached from the old slot first, so attachViewPager can add it again without
     * throwing.
     */
    private void rebuildLayout(FragmentActivity activity) {
        viewPagerLayout = findViewById(R.id.view_pager_layout);

        if (viewPagerRoot != null) {
            viewPagerLayout.removeView(viewPagerRoot);
        }
        removeAllViews();
        boolean portrait = DisplayUtils.isPortrait(activity);
        inflateNavigation(portrait);
        setupRecycler(activity, portrait);
    }

    /**
     * Wires save and cancel on the edit form found in the current layout. Save closes the form
     * only when updateLink accepts the input and the database update touches a row; otherwise the
     * form stays open.
     */
    final void initEditView() {
        editView = findViewById(R.id.edit_quicklinks);
        editView.setOnNavigationEditListener(new EditQuickLinks.NavigationEditListener() {
            @Override
            public void onSave(QuickLinkAdapter.QuickLinkViewHolder viewHolder, String name, String url) {
                if (updateLink(viewHolder.position, viewHolder.entity, name, url)) {
                    editView.setVisibility(GONE);
                    setViewPagerVisible(true);
                    onKeyboardHidden();
                    updateDoneButton();
                }
            }

            @Override
            public void onCancel() {
                editView.setVisibility(GONE);
                setViewPagerVisible(true);
                onKeyboardHidden();
                updateDoneButton();
            }
        });
    }

    /**
     * Portrait uses the recycler from the layout, with a fixed 5 columns and canScrollVertically()
     * returning false. Landscape inflates a new recycler and puts it into one of the two
     * containers.
     */
    private void setupRecycler(Context activity, boolean portrait) {
        // Edit state comes from the adapter, so a rebuild in the middle of a session places the
        // recycler in its edit position.
        boolean edit = canEdit();
        if (portrait) {
            linkRecycler = findViewById(R.id.quicklink_container);
            columnCount = EDIT_COLUMNS;
            linkRecycler.setLayoutManager(new GridLayoutManager(activity, columnCount) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            setMarginForMode(edit);
        } else {
            // Inflated without a parent; setRecyclerLayout then adds it to the container that
            // matches the edit state.
            linkRecycler = (RecyclerView) inflater.inflate(R.layout.quicklink_container,
                    offEditContainer, false);
            setRecyclerLayout(edit);
        }
        linkRecycler.setAdapter(linkAdapter);
        itemTouchHelper.attachToRecyclerView(linkRecycler);
        linkAdapter.loadEntities();
    }

    /**
     * Portrait has no separate containers, so both container fields are set to null; the code that
     * uses them checks for null or runs only in landscape.
     */
    private void inflateNavigation(boolean portrait) {
        if (portrait) {
            navContainer = (RelativeLayout) inflater.inflate(R.layout.main_navigation_portrait,
                    this, false);
            onEditContainer = null;
            offEditContainer = null;
        } else {
            navContainer = (RelativeLayout) inflater.inflate(R.layout.main_navigation_landscape,
                    this, false);
            offEditContainer = navContainer.findViewById(R.id.quicklink_container_off_edit);
            onEditContainer = navContainer.findViewById(R.id.quicklink_container_on_edit);
        }
        addView(navContainer);
    }

    /**
     * Portrait only: the edit value sits PAGER_HEIGHT higher than the normal one.
     */
    private void setMarginForMode(boolean edit) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                linkRecycler.getLayoutParams();
        if (edit) {
            params.topMargin = TOP_MARGIN_ON_EDIT;
        } else {
            params.topMargin = TOP_MARGIN_OFF_EDIT;
        }
        linkRecycler.setLayoutParams(params);
    }

    /**
     * Landscape only. The container switch sets columnCount first, so the grid manager created
     * afterwards uses the new count, and it scrolls only when the rows overflow.
     */
    private void setRecyclerLayout(boolean edit) {
        if (DisplayUtils.isPortrait(activity)) return;
        if (edit) {
            switchToOnEdit();
        } else {
            switchToOffEdit();
        }
        linkRecycler.setLayoutManager(new GridLayoutManager(activity, columnCount) {
            @Override
            public boolean canScrollVertically() {
                return !DisplayUtils.isPortrait(activity) && isContentTallerThanView();
            }
        });
    }

    /**
     * Landscape exit: fades the on-edit container out, then clears reorder mode, moves the
     * recycler back to OFF_EDIT_COLUMNS and fades the off-edit container in. Reorder mode is
     * cleared inside the end callback so updateDoneButton sees the final state.
     */
    private void fadeOutOnEdit() {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(FADE_DURATION);
        final AlphaAnimation showAlphaAnimation = new AlphaAnimation(0, 1);
        showAlphaAnimation.setDuration(FADE_DURATION);
        fadeOut.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                linkAdapter.setReorderMode(false);
                updateDoneButton();
                setRecyclerLayout(false);
                offEditContainer.startAnimation(showAlphaAnimation);
            }
        });
        onEditContainer.startAnimation(fadeOut);
    }


    /**
     * Portrait entry: slides each bound item up with its staggered offset. The loop stops at the
     * first position with no bound holder, so only the bound items animate.
     */
    private void startSlideOutItems() {
        final int count = linkAdapter.getItemCount();
        final ArrayList<View> views = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            QuickLinkAdapter.QuickLinkViewHolder holder = linkAdapter.getViewHolder(i);
            if (holder == null) {
                break;
            }
            TranslateAnimation animation = slideOutItem(holder.container, delayOffsets[i]);
            views.add(holder.container);
            // The end listener goes only on the last slid item's animation. It clears all item
            // animations and applies the edit margin in one step.
            if (i == count - 1 || linkAdapter.getViewHolder(i + 1) == null) {
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        for (View view : views) {
                            view.clearAnimation();
                        }
                        setMarginForMode(true);
                    }
                });
            }
        }
    }

    /**
     * Portrait exit: slides the whole recycler down by PAGER_HEIGHT after ANIM_START_OFFSET ms. At
     * the end it clears the animation and restores the off-edit margin, which leaves the recycler
     * where the animation finished.
     */
    private void slideOutRecycler() {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, PAGER_HEIGHT);
        animation.setDuration(SLIDE_DURATION);
        animation.setStartOffset(ANIM_START_OFFSET);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                linkRecycler.clearAnimation();
                setMarginForMode(false);
                updateDoneButton();
            }
        });
        linkRecycler.startAnimation(animation);
    }

    /**
     * Landscape entry: after the fade, the recycler moves to the on-edit container with a
     * width-derived column count, and that container fades in.
     */
    private void fadeOutOffEdit() {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(FADE_DURATION);
        final AlphaAnimation showAlphaAnimation = new AlphaAnimation(0, 1);
        showAlphaAnimation.setDuration(FADE_DURATION);
        fadeOut.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
               setRecyclerLayout(true);
                onEditContainer.startAnimation(showAlphaAnimation);
            }
        });
        offEditContainer.startAnimation(fadeOut);
    }

    /**
     * Tells the custom-link form it is shown and brings the edit form's content back if the form
     * is open. In portrait it starts a Scroller run from this view's scroll offset back to 0,
     * which computeScroll applies frame by frame.
     */
    private void onKeyboardHidden() {
        if (customLinkFragment != null) {
            customLinkFragment.onShown();
        }
        if (editView != null && editView.getVisibility() == VISIBLE) {
            editView.show();
        }
        boolean isLandscape = !DisplayUtils.isPortrait(getContext());

        if (isLandscape) {
            // do nothing
        } else {
            scroller.startScroll(0, getScrollY(), 0, -getScrollY(), SCROLL_DURATION);
        }
    }

    /**
     * While the edit form is open, the form's content is hidden instead of scrolling; otherwise
     * the navigation content jumps to getScrollTarget so the pager sits near the top.
     */
    private void onKeyboardShown() {
        if (editView != null && editView.getVisibility() == VISIBLE) {
            editView.hide();
        } else {
            navContainer.scrollTo(0, getScrollTarget());
        }
        if (customLinkFragment != null) {
            customLinkFragment.onHidden();
        }
    }

    /**
     * If the recycler is already in the off-edit container, only visibility changes and
     * columnCount is kept. Otherwise it is moved (a newly inflated recycler has no parent and is
     * simply added) and the count becomes OFF_EDIT_COLUMNS.
     */
    private void switchToOffEdit() {
        FrameLayout parent = (FrameLayout) linkRecycler.getParent();
        if (parent == offEditContainer) {
            offEditContainer.setVisibility(VISIBLE);
            onEditContainer.setVisibility(GONE);
            return;
        }
        if (parent == onEditContainer) {
            parent.removeView(linkRecycler);
        }
        offEditContainer.addView(linkRecycler);
        columnCount = OFF_EDIT_COLUMNS;
        offEditContainer.setVisibility(VISIBLE);
        onEditContainer.setVisibility(GONE);
    }

    /**
     * Mirrors switchToOffEdit. On a move the count comes from the screen width, and setPagerWidth
     * sizes the container to exactly those columns.
     */
    private void switchToOnEdit() {
        FrameLayout parent = (FrameLayout) linkRecycler.getParent();
        if (parent == onEditContainer) {
            onEditContainer.setVisibility(VISIBLE);
            offEditContainer.setVisibility(GONE);
            return;
        } else if (parent == offEditContainer) {
            parent.removeView(linkRecycler);
        }
        onEditContainer.addView(linkRecycler);
        this.columnCount = computeColumnCount(getContext());
        setPagerWidth(getContext(), columnCount);
        onEditContainer.setVisibility(VISIBLE);
        offEditContainer.setVisibility(GONE);
    }

    /**
     * The button shows in item edit mode outside the session, and anywhere in the session except
     * while the edit form is visible; otherwise it hides. Whenever it shows, its text is done.
     */
    final void updateDoneButton() {
        if (linkAdapter.isEditMode() && !linkAdapter.isReorderMode()) {
            doneButton.setVisibility(VISIBLE);
            doneButton.setText(R.string.done);
        } else if (linkAdapter.isReorderMode()) {
            if (editView != null && editView.getVisibility() == VISIBLE) {
                doneButton.setVisibility(GONE);
            } else {
                if (linkAdapter.isEditMode()) {
                    doneButton.setVisibility(VISIBLE);
                    doneButton.setText(R.string.done);
                } else {
                    doneButton.setVisibility(VISIBLE);
                    doneButton.setText(R.string.done);
                }
            }
        } else {
            doneButton.setVisibility(GONE);
        }
        // The toolbar's buttons show unless the done button takes their place.
        toolbar.setExpanded(doneButton.getVisibility() != VISIBLE);
    }

    private void scrollToY(int y) {
        navContainer.scrollTo(0, y);
    }

    /**
     * Stores the page's icon as PNG bytes and raises the entity's weight to ICON_WEIGHT only when
     * bytes exist; a null or empty result is stored as it is and leaves the weight unchanged.
     */
    private void fillIcon(QuickLinkEntity entity, String pageUrl) {
        byte[] imageIcon = BitmapUtils.toPngBytes(ImageUtils.loadIcon(activity, pageUrl));
        if (imageIcon == null || imageIcon.length == 0) {
        } else {
            entity.setWeight(ICON_WEIGHT);
        }
        entity.setImageIcon(imageIcon);
    }

    /**
     * For example, 5 columns at a 200 px item size give a 1000 px wide container.
     */
    private void setPagerWidth(Context context, int columns) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) onEditContainer.getLayoutParams();
        layoutParams.width = columns * DisplayUtils.getDimensionPx(context, R.dimen.nav_item_size);
        onEditContainer.setLayoutParams(layoutParams);
    }

    /**
     * The label is the 1-based position, so position 0 is logged as "1", together with the link's
     * display name.
     */
    final void reportEvent(QuickLinkAdapter.QuickLinkViewHolder viewHolder) {
        String shortcut = Integer.toString(viewHolder.position + 1);
        Analytics.logEventWithLabel("quicklink_events", shortcut,
                viewHolder.entity.getDisplayName());
        Analytics.logEvent("quicklink_events", "quicklink");
    }

    /**
     * INVISIBLE, unlike GONE, keeps the pager's space in the layout.
     */
    final void setViewPagerVisible(boolean show) {
        if (show) {
            viewPagerLayout.setVisibility(VISIBLE);
        } else {
            viewPagerLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * After the dismiss animation the pager hides and jumps to the first tab without animating.
     */
    private void animateViewPagerOut() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nav_view_pager_dismiss);
        animation.setDuration(DISMISS_DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setViewPagerVisible(false);
                viewPager.setCurrentItem(0, false);
            }
        });
        viewPagerLayout.startAnimation(animation);
    }

    /**
     * The pager waits SHOW_OFFSET_PORTRAIT or SHOW_OFFSET_LANDSCAPE ms before it shows, and an
     * overshoot tension of 1.2 makes it bounce slightly.
     */
    private void animateViewPagerIn(boolean portrait) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nav_view_pager_show);
        animation.setDuration(SHOW_FADE_DURATION);
        if (portrait) {
            animation.setStartOffset(SHOW_OFFSET_PORTRAIT);
        } else {
            animation.setStartOffset(SHOW_OFFSET_LANDSCAPE);
        }
        animation.setInterpolator(new OvershootInterpolator(1.2f));
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setViewPagerVisible(true);
            }
        });
        viewPagerLayout.startAnimation(animation);
    }

    public void reload() {
        linkAdapter.loadEntities();
    }

    public boolean isEditing() {
        return canEdit();
    }

    @Override
    public void close() {
        // Needs viewPager, which exists only after the first enterEditMode.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Only typed input (validate == true) is validated. The duplicate check needs both url and
     * display name to match an existing row.
     */
    @Override
    public boolean addLink(String name, String url, boolean validate) {
        if (validate) {
            if (validateLinkInput(name, url)) return false;
        }
        // Capacity is checked before the duplicate query, so a full list is reported even when the
        // link is a duplicate.
        if (linkAdapter.isFull()) {
            ToastUtils.showShort(getContext(), R.string.add_up_to_15);
            return false;
        }
        QuickLinkEntity entity = new QuickLinkEntity();
        entity.setDisplayName(name);
        entity.setUrl(url);
        final List list = database.query(QuickLinkEntity.class,
                "url = ? AND displayname = ? ",
                new String[]{url, name});
        if (list != null && list.size() != 0) {
            ToastUtils.showShort(activity, R.string.right_recommend_add_link_repeat);
            return false;
        }
        // The icon is fetched only after all checks pass, just before the insert.
        fillIcon(entity, url);
        DatabaseManager.getInstance().insert(entity);
        return true;
    }

    /**
     * Drives the Scroller started in onKeyboardHidden. Each frame moves navContainer to the
     * current Y and requests another frame until the run finishes.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToY(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean isFull() {
        return linkAdapter != null && linkAdapter.isFull();
    }

    @Override
    public boolean removeLink(int position) {
        // Deletes the row by the entity's id and reports success when at least one row was
        // removed; the adapter's list is not touched here.
        final CommonEntity entity = linkAdapter.getEntity(position);
        int affected = database.delete(QuickLinkEntity.class, entity.getId());
        return affected >= 1;
    }

    /**
     * The edit session is the adapter's reorder mode; this returns false before the adapter
     * exists.
     */
    @Override
    public boolean canEdit() {
        return linkAdapter != null && linkAdapter.isReorderMode();
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving the custom-link form (page 2) hides its keyboard
        if (position != 2) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    /**
     * Each press closes one level: first the edit form, then item edit mode, then the whole
     * session. It returns false only when none of these was active.
     */
    public boolean onDoneClick() {
        if (editView != null && editView.getVisibility() == VISIBLE) {
            editView.setVisibility(GONE);
            setViewPagerVisible(true);
            updateDoneButton();
            return true;
        } else if (linkAdapter.isEditMode()) {
            linkAdapter.setEditMode(false);
            updateDoneButton();
            return true;
        } else if (linkAdapter.isReorderMode()) {
            exitEditMode();
            return true;
        } else {
            updateDoneButton();
            return false;
        }
    }

    /**
     * Linear scan for the first exact URL match in the adapter's list; returns -1 for null or when
     * nothing matches.
     */
    @Override
    public int indexOfUrl(String url) {
        if (url == null) {
            return -1;
        }
        List<QuickLinkEntity> links = linkAdapter.getEntities();
        for (int i = 0; i < links.size(); i++) {
            if (TextUtils.equals(links.get(i).getUrl(), url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Validates like typed input, then overwrites the passed entity in place before writing; a
     * rejected input leaves the entity unchanged. Returns true when the update touches at least
     * one row.
     */
    @Override
    public boolean updateLink(int position, QuickLinkEntity entity, String name, String url) {
        if (validateLinkInput(name, url)) return false;
        entity.setDisplayName(name);
        entity.setUrl(url);
        fillIcon(entity, url);
        return database.update(entity) >= 1 ? true : false;
    }

    /**
     * Reorder mode is left as it is, so the edit session stays open.
     */
    public void cancelReorder() {
        if (linkAdapter.isEditMode()) {
            linkAdapter.setEditMode(false);
        }
    }

    /**
     * Starts at once on the view and returns the animation so the caller can attach an end
     * listener. fillAfter holds the view at −PAGER_HEIGHT until its animation is cleared.
     */
    public TranslateAnimation slideOutItem(View view, long delay) {
        TranslateAnimation itemAnim = new TranslateAnimation(0, 0, 0, -PAGER_HEIGHT);
        itemAnim.setDuration(SCROLL_DURATION_LONG);
        itemAnim.setInterpolator(new AccelerateInterpolator());
        itemAnim.setFillAfter(true);
        itemAnim.setStartOffset(delay);
        view.startAnimation(itemAnim);
        return itemAnim;
    }


    public void setQuickLinkListener(QuickLinkActionListener listener) {
        this.quickLinkListener = listener;
    }

    /**
     * Removes the three fragments in one transaction and detaches the pager root. The null root
     * makes the next enterEditMode rebuild both, and commitAllowingStateLoss lets the transaction
     * run after the activity has saved its state.
     */
    public void releaseFragments() {
        linkAdapter.refreshAll();
        if (viewPagerRoot != null) {
            try {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(bookmarkFragment);
                transaction.remove(historyFragment);
                transaction.remove(customLinkFragment);
                transaction.commitAllowingStateLoss();
                viewPagerLayout.removeView(viewPagerRoot);
                viewPagerRoot = null;
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Rebuilds for the current orientation and re-attaches an existing pager, which rebuildLayout
     * detached. The portrait flag goes only to the form; the layout reads the orientation itself.
     */
    @Override
    public void onHomepageShown(boolean portrait) {
        rebuildLayout(activity);
        attachViewPager();
        if (customLinkFragment != null) {
            customLinkFragment.onHomepageShown(portrait);
        }
    }

    /**
     * Pages come from the shared fragments list. The icon arrays are indexed by page position, so
     * they assume the three pages in the order initFragments adds them.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconProvider {
        private int[] tabIcons = {
                R.drawable.ic_browser_tab_bookmark,
                R.drawable.ic_browser_tab_history,
                R.drawable.ic_browser_tab_user_defined
        };
        private int[] tabIconsSelected = {
                R.drawable.ic_browser_tab_bookmark_selected,
                R.drawable.ic_browser_tab_history_selected,
                R.drawable.ic_browser_tab_user_defined_selected
        };
        private ArrayList<Fragment> pages;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getPageIconResId(int position) {
            return tabIcons[position];
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return tabIconsSelected[position];
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }

}
