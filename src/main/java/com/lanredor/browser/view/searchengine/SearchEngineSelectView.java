/*
 * Runs the full-screen overlay for choosing a search engine, from its opening animation to its
 * dismissal. On construction, refreshEngines sizes a three-column grid and fills it with the
 * current engine alone. It then places a floating copy of the anchor's icon over the anchor and,
 * after the first layout, grows a backdrop image. As that growth starts, the floating icon flies
 * onto the first grid cell, the other engines are inserted, and the item animator's add finish
 * unlocks input through busy. Dismissing or picking an engine clears the adapter. The animator's
 * remove finish then either fades the overlay out or flies the icon back to the anchor before the
 * host removes the overlay.
 */
package com.lanredor.browser.view.searchengine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.handler.MainThreadHandler;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.search.ImageLoader;
import com.lanredor.browser.search.SearchEngine;
import com.lanredor.browser.search.SearchEngineFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The item animator reports back through the AnimationFinishListener hooks, and this view is also
 * the click listener for the background and the cancel button.
 */
public class SearchEngineSelectView extends RelativeLayout implements
        SearchEngineItemAnimator.AnimationFinishListener, View.OnClickListener {
    private static final int SHOW_DURATION_MS = 300;
    private static final int HIDE_DURATION_MS = 300;
    private static final int ITEM_SHOW_DURATION_MS = 200;
    private static final int ITEM_HIDE_DURATION_MS = 200;
    private static final int COLLAPSE_DURATION_MS = 300;
    private static final int GRID_SPAN_COUNT = 3;

    private BaseUi host;
    private View anchorView;
    private RecyclerView recyclerView;
    private SearchEngineAdapter adapter;
    /**
     * Holds every engine except the current one; the adapter receives these only after the opening
     * flight has started.
     */
    private List<SearchEngine> recentEngines = new ArrayList<>();
    /**
     * Read by onBindViewHolder, so items bound before the first cell is revealed start invisible
     * and stay hidden until their add animation shows them.
     */
    private boolean recyclerViewVisible = false;
    /**
     * The anchor's screen position with statusBarOffset already subtracted, set in
     * setupSuspendedIcon and reused as the return target.
     */
    private int[] anchorLocation;
    private SuspendedIconView suspendedIcon;
    private int anchorHeight = 0;
    private int anchorWidth = 0;
    /**
     * Chooses which branch onRemoveFinished takes: true after dismiss, false after an engine is
     * picked.
     */
    private boolean closing = false;
    private ImageView animImage;
    private ImageView cancelButton;
    /**
     * Non-zero only when initViews saw the status bar shown and no navigation bar; every
     * screen-coordinate position in this view subtracts it.
     */
    private int statusBarOffset = 0;
    /**
     * Blocks dismiss and item clicks; it is set during setup and locking, and cleared only by
     * onAddFinished.
     */
    private boolean busy = false;
    /**
     * Set when the picked engine's name differs from the saved one, so the host's content state is
     * released before the overlay goes.
     */
    private boolean engineChanged = false;
    /**
     * Computed in refreshEngines and applied to each item as it is bound.
     */
    private int itemSideMargin, itemTopMargin;

    public SearchEngineSelectView(Context context, BaseUi baseUi, View anchor) {
        super(context);

        anchorView = anchor;
        host = baseUi;

        // Views must exist before refreshEngines sizes and fills them.
        initViews();
        refreshEngines();
    }

    /**
     * The button's laid-out position is read first, so the slide ends where the layout put it,
     * minus statusBarOffset.
     */
    private void slideCancelIn() {
        int[] cancelLocation = new int[2];
        cancelButton.getLocationOnScreen(cancelLocation);
        cancelButton.setVisibility(View.VISIBLE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(cancelButton, "y",
                DisplayUtils.getScreenHeight(getContext()),
                cancelLocation[1] - statusBarOffset);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationY);
        animatorSet.setDuration(SHOW_DURATION_MS);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * maxScale is the screen's longer side in pixels, as passed from the layout listener in
     * refreshEngines.
     */
    private void expandAnimImage(float maxScale) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animImage, "scaleX", 1.0f, maxScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animImage, "scaleY", 1.0f, maxScale);
        set.playTogether(scaleX, scaleY);
        set.setDuration(SHOW_DURATION_MS);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Starting the icon flight from onAnimationStart makes it run alongside the
                // backdrop growth instead of after it.
                moveIconToSelected();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * Flies the floating icon from the anchor onto the first grid cell, then reveals the grid and
     * inserts the remaining engines.
     */
    private void moveIconToSelected() {
        if (suspendedIcon == null) return;
        if (suspendedIcon.getImageView() == null) return;
        // Without a laid-out child there is no target, so the method returns before inserting
        // engines or sliding the cancel button in.
        if (recyclerView.getChildCount() == 0) return;

        // The adapter starts with only the current engine, so child 0 is that engine's cell.
        final View firstChild = recyclerView.getChildAt(0);
        final SearchEngineAdapter.SearchEngineViewHolder firstItem = (SearchEngineAdapter.SearchEngineViewHolder)recyclerView.getChildViewHolder(firstChild);

        LinearLayout itemLayout = firstItem.getItemLayout();
        int[] targetLocation = new int[2];
        itemLayout.getLocationOnScreen(targetLocation);

        // scale maps grid image size to anchor size; border is the scaled image margin, matching
        // the frame that setupSuspendedIcon built around the anchor.
        float scale = (float)anchorView.getWidth() / getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_wh);
        int border = (int)(scale*getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_margin));
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts at the anchor minus the border and ends centred on the item layout; for example,
        // a 200 px cell with a 64 px icon lands 68 px in from the cell's left edge.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(suspendedIcon, "x",
                anchorLocation[0] - border,
                targetLocation[0] + (itemLayout.getWidth()-suspendedIcon.getWidth())/2);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(suspendedIcon, "y",
                anchorLocation[1] - border,
                targetLocation[1] + (itemLayout.getHeight()-suspendedIcon.getHeight())/2 - statusBarOffset);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(suspendedIcon, "scaleX",
                1.0f, ((float)itemLayout.getWidth()/(float)suspendedIcon.getWidth()));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(suspendedIcon, "scaleY",
                1.0f, ((float)itemLayout.getHeight()/(float)suspendedIcon.getHeight()));
        animatorSet.playTogether(translationX, translationY, scaleX, scaleY);
        animatorSet.setDuration(ITEM_SHOW_DURATION_MS);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        // Once the flight's duration has passed, the real cell replaces the floating copy.
        MainThreadHandler.getInstance().postDelayed(new Runnable(){
            @Override
            public void run() {
                firstItem.itemView.setVisibility(View.VISIBLE);
                suspendedIcon.setVisibility(View.GONE);

                // items bound from now on are shown right away
                recyclerViewVisible = true;
            }
        }, ITEM_SHOW_DURATION_MS);
        // shown is 1 here, so the insert notice covers only the added engines and padding, which
        // the item animator then pops in.
        int shown = adapter.getItemCount();
        adapter.addEngines(recentEngines);
        adapter.notifyItemRangeInserted(shown, adapter.getItemCount() - shown);
        slideCancelIn();
    }

    /**
     * Fades the backdrop out and then asks the host to remove the overlay; this is the dismiss
     * path.
     */
    private void fadeOutAndDismiss() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(animImage, "alpha", 1.0f, 0);
        set.playTogether(alpha);
        set.setDuration(HIDE_DURATION_MS);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                host.removeOverlay();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();
    }

    // when selected or cancelled, lock the operations, and hide cancel button.
    private void lockAndHideCancel() {
        // busy stays true from here until the overlay is removed, since no add finish follows a
        // clear.
        busy = true;
        cancelButton.setVisibility(GONE);
    }

    /**
     * Places a floating icon frame over the anchor and centres the backdrop image on the anchor.
     */
    public void setupSuspendedIcon() {
        if (anchorView == null) return;

        anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        // getLocationOnScreen includes the status bar, so the y coordinate is shifted into this
        // view's space.
        anchorLocation = new int[] { anchorLocation[0], anchorLocation[1]-statusBarOffset };
        anchorHeight = anchorView.getHeight();
        anchorWidth = anchorView.getWidth();

        // set anima image view frame margin
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) animImage.getLayoutParams();
        // The backdrop's margins put its origin at the anchor's centre, so expandAnimImage grows
        // it from there.
        param.leftMargin = anchorLocation[0] + anchorWidth/2;
        param.topMargin = anchorLocation[1] + anchorHeight/2;
        animImage.setLayoutParams(param);

        // Example: a 48 px anchor with a 96 px grid image and 16 px margin gives scale 0.5 and
        // border 8, so the frame is 64 px wide and starts 8 px left of and above the anchor.
        float scale = (float)anchorWidth / getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_wh);
        float border = scale * getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_margin);
        anchorHeight += border*2;
        anchorWidth += border*2;
        suspendedIcon = new SuspendedIconView(getContext(), anchorView, false);
        suspendedIcon.setImage(BrowserSettings.getInstance().getSearchEngineName());
        suspendedIcon.setImageViewMargins((int)border);
        suspendedIcon.setBackgroundResource(R.drawable.searchengine_rounded_border_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(anchorWidth, anchorHeight);
        layoutParams.topMargin = anchorLocation[1] - (int)border;
        layoutParams.leftMargin = anchorLocation[0] - (int)border;
        // Each call adds a new floating icon view; onEngineSelected replaces it, but this method
        // does not remove an earlier one.
        addView(suspendedIcon, layoutParams);
    }

    /**
     * Reached when the item animator has finished removing every cleared item.
     */
    @Override
    public void onRemoveFinished() {
        if (closing) {
            fadeOutAndDismiss();
        } else {
            // calculate the target location and size, then animate
            int[] iconLocation = new int[2];
            // The floating icon here is the one onEngineSelected placed over the picked cell.
            suspendedIcon.getLocationOnScreen(iconLocation);

            int anchorHeight = anchorView.getHeight();
            int anchorWidth = anchorView.getWidth();
            float scale = (float)anchorWidth / getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_wh);
            int border = (int)(scale*getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_margin));

            AnimatorSet set = new AnimatorSet();
            // Scaling pivots on the view's centre, so x is offset by half the size difference; a
            // 120 px icon over a 48 px anchor targets anchor x minus 36, putting the centres
            // together.
            ObjectAnimator translationX = ObjectAnimator.ofFloat(suspendedIcon, "x",
                    (float)iconLocation[0], (float)(anchorLocation[0] - (suspendedIcon.getWidth() - anchorWidth)/2));
            ObjectAnimator translationY = ObjectAnimator.ofFloat(suspendedIcon, "y",
                    (float)(iconLocation[1]-statusBarOffset), (float)(anchorLocation[1] - (suspendedIcon.getHeight() - anchorHeight)/2));
            // Ends at the anchor size plus two borders, the same frame size that
            // setupSuspendedIcon used around the anchor.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(suspendedIcon, "scaleX",
                    1.0f, (float)(anchorWidth+border*2)/(float)suspendedIcon.getWidth());
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(suspendedIcon, "scaleY",
                    1.0f, (float)(anchorHeight+border*2)/(float)suspendedIcon.getHeight());
            ObjectAnimator animImageAlpha = ObjectAnimator.ofFloat(animImage, "alpha", 1.0f, 0.0f);

            translationX.setInterpolator(new DecelerateInterpolator());
            // Only the vertical move accelerates, so the path curves instead of running straight.
            translationY.setInterpolator(new AccelerateInterpolator());
            scaleX.setInterpolator(new DecelerateInterpolator());
            scaleY.setInterpolator(new DecelerateInterpolator());
            animImageAlpha.setInterpolator(new DecelerateInterpolator());
            set.playTogether(translationX, translationY, scaleX, scaleY, animImageAlpha);
            set.setDuration(ITEM_HIDE_DURATION_MS);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (engineChanged) {
                        // the engine changed: release the content state
                        host.releaseContentState();
                    }
                    // Overlay removal comes last in both branches, after any release of content
                    // state.
                    host.removeOverlay();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }
    }

    @Override
    public void onAddFinished() {
        // The inserted engines have finished appearing, so clicks and dismiss are allowed.
        busy = false;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the grid for the new screen shape and replays the opening sequence with a
        // fresh adapter.
        refreshEngines();
    }

    public void refreshEngines() {
        // Fills recentEngines, sizes the grid and its margins from the screen shape, builds the
        // adapter and animator, and arms the opening animation.
        List<SearchEngine> engines = SearchEngineFactory.getInstance(getContext()).getEngines();
        // With no engines, or no current engine, the overlay removes itself before laying anything
        // out, once the host has added it.
        if (engines == null || engines.size() == 0) {
            post(host::removeOverlay);
            return;
        }
        recentEngines.clear();
        recentEngines.addAll(engines);

        String currentEngineName = BrowserSettings.getInstance().getSearchEngineName();
        SearchEngine currentEngine = SearchEngineFactory.getInstance(getContext()).getEngine(getContext(), currentEngineName);
        if (currentEngine == null || recentEngines == null || recentEngines.size() == 0) {
            post(host::removeOverlay);
            return;
        }

        // Example in portrait, 1080 by 1920 with itemWH 200: spaceLeft is 160, both margins are
        // 80, and itemHeight is 360.
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        int itemWH = getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_wh) +
                getResources().getDimensionPixelOffset(R.dimen.select_searchengine_item_image_margin)*2;
        // refresh layout.
        // calculate landscape
        boolean landscape = false;
        if (screenWidth > screenHeight) {
            landscape = true;
        }
        int leftMargin = 0;
        int rightMargin = 0;
        int gridWidth = screenWidth;

        // calculate horizontal size and margins.
        if (landscape) {
            // In landscape a side margin of one eighth of the width narrows the grid; for example,
            // 1920 wide gives 240 px margins and a 1440 px grid.
            leftMargin = screenWidth / 8;
            rightMargin = leftMargin;
            gridWidth = screenWidth - leftMargin - rightMargin;
        }

        // calculate the item's margins.
        int spaceLeft = (gridWidth / GRID_SPAN_COUNT) - itemWH;
        itemSideMargin = spaceLeft / 2;
        // Landscape halves the vertical margin to fit the shorter height.
        itemTopMargin = landscape ? itemSideMargin/2 : itemSideMargin;

        // calculate the vertical size and margins.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        int itemHeight = (gridWidth / GRID_SPAN_COUNT) - itemSideMargin*2 + itemTopMargin*2;
        // Rows round up; 7 engines make 3 rows, and height is capped at four fifths of the screen.
        int rows = recentEngines.size() / GRID_SPAN_COUNT + (recentEngines.size()%GRID_SPAN_COUNT>0?1:0);
        int recyclerViewHeight = itemHeight*rows;
        if (recyclerViewHeight > (screenHeight*4/5)) recyclerViewHeight = screenHeight*4/5;
        param.height = recyclerViewHeight;
        int topMargin = (screenHeight - recyclerViewHeight);
        if (landscape) {
            topMargin /= 2;
        } else {
            // Portrait puts two fifths of the spare height above the grid; for example, (1920 -
            // 1080) * 2 / 5 = 336. Landscape centres the grid instead.
            topMargin = topMargin*2/5;
        }
        param.topMargin = topMargin;
        param.leftMargin = leftMargin;
        param.rightMargin = rightMargin;
        recyclerView.setLayoutParams(param);

        // remove the same one.
        for (int i = 0; i < recentEngines.size(); i++) {
            SearchEngine engine = recentEngines.get(i);
            if (currentEngine.getName() != null && engine.getName() != null) {
                if (currentEngine.getName().equals(engine.getName())) {
                    recentEngines.remove(engine);
                }
            }
        }
        adapter = new SearchEngineAdapter(currentEngine);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager glm = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        recyclerView.setLayoutManager(glm);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Taps that reach the grid or the overlay background dismiss, subject to busy.
        recyclerView.setOnClickListener(this);
        setOnClickListener(this);
        SearchEngineItemAnimator animator = new SearchEngineItemAnimator();
        recyclerView.setItemAnimator(animator);
        // Wires the add and remove finishes back to onAddFinished and onRemoveFinished.
        animator.setListener(this);

        setupSuspendedIcon();

        // disallow to perform anything in the beginning
        busy = true;

        // A final copy is needed for use inside the listener.
        final boolean isLandscape = landscape;
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        // The listener is removed on its first call, so the backdrop grows once
                        // per refresh, after the grid has a size.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        expandAnimImage(isLandscape ? screenWidth:screenHeight);
                    }
                }
        );
    }

    public void initViews() {
        View.inflate(getContext(), R.layout.select_searchengine_view, this);
        animImage = (ImageView)this.findViewById(R.id.anima_image);
        cancelButton = (ImageView)this.findViewById(R.id.cancel_searchengine);
        recyclerView = this.findViewById(R.id.recyclerView);
        cancelButton.setOnClickListener(this);
        // Status bar height is applied only when the bar is shown and no navigation bar is
        // present.
        if (BrowserSettings.getInstance().isShowStatusBar() && !DisplayUtils.hasNavigationBar(getContext())) {
            TypedValue topValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, topValue, true);
            statusBarOffset = DisplayUtils.getStatusBarHeight(getContext());
        }
    }

    /**
     * Ignored while busy; otherwise clearing the adapter triggers remove animations, whose finish
     * leads to fadeOutAndDismiss because closing is set.
     */
    public void dismiss() {
        if (busy) return;
        closing = true;
        adapter.clearEngines();
        lockAndHideCancel();
    }

    /**
     * v is an item layout whose tag was set to its holder during binding; a blank padding cell has
     * an empty name and dismisses instead.
     */
    public void onEngineSelected(View v) {
        SearchEngineAdapter.SearchEngineViewHolder holder = (SearchEngineAdapter.SearchEngineViewHolder)v.getTag();
        if (holder == null) return;
        SearchEngine engine = holder.getEngine();
        if (engine == null || TextUtils.isEmpty(engine.getName())) {
            dismiss();
            return;
        }

        int[] srcLocation = new int[2];
        v.getLocationOnScreen(srcLocation);

        // The floating icon from the opening is discarded and replaced by one placed over the
        // picked cell, which onRemoveFinished later flies to the anchor.
        if (suspendedIcon != null) {
            removeView(suspendedIcon);
            suspendedIcon = null;
        }
        String currentEngineName = BrowserSettings.getInstance().getSearchEngineName();
        String selectedEngineName = engine.getName();
        if (!currentEngineName.equals(selectedEngineName)) {
            engineChanged = true;
            BrowserSettings.getInstance().setSearchEngineName(selectedEngineName);
        }
        suspendedIcon = new SuspendedIconView(getContext(), v, true);
        suspendedIcon.setImage(selectedEngineName);
        suspendedIcon.setBackgroundResource(R.drawable.searchengine_item_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
        layoutParams.topMargin = srcLocation[1] - statusBarOffset;
        layoutParams.leftMargin = srcLocation[0];
        addView(suspendedIcon, layoutParams);
        // closing stays false, so the remove finish takes the fly-back branch.
        adapter.clearEngines();
        lockAndHideCancel();
        Analytics.logEventWithLabel("searchengineswitch_events", "status", selectedEngineName);
    }

    /**
     * Inner class so binding can read the computed margins, busy and recyclerViewVisible, and
     * route clicks to the outer view.
     */
    public class SearchEngineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<SearchEngine> engines = new ArrayList<>();

        /**
         * Starts with the current engine alone, which is what the opening flight targets.
         */
        public SearchEngineAdapter(SearchEngine engine) {
            if (engine != null) {
                engines.clear();
                engines.add(engine);
            }
        }

        @Override
        public int getItemCount() {
            return engines.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // get element from your dataset at this position
            // replace the contents of the view with that element
            SearchEngine engine = engines.get(position);
            SearchEngineViewHolder h = (SearchEngineViewHolder)holder;
            LinearLayout itemLayout = h.getItemLayout();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)itemLayout.getLayoutParams();
            lp.setMargins(itemSideMargin, itemTopMargin, itemSideMargin, itemTopMargin);
            itemLayout.setLayoutParams(lp);
            // The tag carries the holder to onEngineSelected.
            itemLayout.setTag(holder);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cell's own click is gated here; the outer item area dismisses instead,
                    // and dismiss checks busy itself.
                    if (busy) return;
                    onEngineSelected(view);
                }
            });
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clicked on the empty space
                    dismiss();
                }
            });
            if (engine == null) return;
            h.setEngine(engine);
            ImageView icon = h.getIconView();
            if (TextUtils.isEmpty(engine.getName())) {
                holder.itemView.setVisibility(View.INVISIBLE);
                itemLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                icon.setVisibility(View.INVISIBLE);
            } else {
                icon.setVisibility(View.VISIBLE);
                ImageLoader.load(getContext(), icon, engine.getName());
            }
            holder.itemView.setVisibility(recyclerViewVisible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_search_engine_item, null);
            return new SearchEngineViewHolder(v);
        }

        public void addEngines(List<SearchEngine> engines) {
            // Adds nothing while the list is empty, for example after clearEngines. Example: 1 + 4
            // = 5 engines leaves 2 in the last row, so 1 blank is added to make 6.
            if (this.engines != null && this.engines.size() > 0) {
                this.engines.addAll(engines);
                // fill up the row with empty views.
                int left = this.engines.size()%GRID_SPAN_COUNT;
                if (left > 0) {
                    for (int i = 0; i < GRID_SPAN_COUNT-left; i++) {
                        SearchEngine engine = new SearchEngine();
                        this.engines.add(engine);
                    }
                }
            }
        }

        public void clearEngines() {
            // The count is read before clearing, so notifyItemRangeRemoved receives the old size.
            int len = engines.size();
            engines.clear();
            notifyItemRangeRemoved(0, len);
        }

        public class SearchEngineViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout itemLayout;
            private ImageView iconView;
            private SearchEngine engine;

            public SearchEngineViewHolder(View view) {
                super(view);
                itemLayout = (LinearLayout)view.findViewById(R.id.item_layout);
                iconView = (ImageView)view.findViewById(R.id.item_icon);
            }

            public ImageView getIconView() { return iconView; }
            public SearchEngine getEngine() { return engine; }
            public LinearLayout getItemLayout() { return itemLayout; }

            public void setEngine(SearchEngine engine) {
                this.engine = engine;
            }
        }
    }
}
