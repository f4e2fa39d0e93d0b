/*
 * Shows active downloads, most recently started first, with swipe-left to delete and an
 * empty-state view. onCreateView builds the RecyclerView, the adapter, a swipe handler and a
 * decoration that paints the gap left by animating rows. The list is first loaded in onResume and
 * reloaded on each DownloadCompletedEvent and whenever the adapter reports a removed task. The
 * local list and the adapter's list must stay index-aligned, because a swipe removes the same
 * position from both. Event registration lasts from onCreateView to onDestroyView.
 */
package com.lanredor.browser.download;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.download.adapter.DownloadingAdapter;
import com.lanredor.browser.download.notification.DownloadCompletedEvent;
import com.lanredor.browser.notification.NotificationCenter;
import com.lanredor.browser.notification.NotificationListener;
import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.util.CollectionUtils;

import app.download.core.DownloadManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class DownloadingFragment extends Fragment implements View.OnClickListener, DownloadingAdapter.DownloadActionListener {
    private RelativeLayout emptyView;
    private DownloadingAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The list last passed to the adapter. Swipes remove from it by adapter position, so its order
     * has to match the adapter's.
     */
    private List<DownloadInfo> downloads;
    private View rootView;

    /**
     * Orders by start time descending, then by id descending, then by title ascending ignoring
     * case. Start times 500 and 400 put the 500 entry first, and equal start times with ids 9 and
     * 4 put 9 first.
     */
    private Comparator<DownloadInfo> downloadComparator = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo leftInfo, DownloadInfo rightInfo) {
            int result = Long.compare(rightInfo.getTracer().startTime, leftInfo.getTracer().startTime);
            if (result == 0) {
                result = Long.compare(rightInfo.getId(), leftInfo.getId());
                if (result == 0) {
                    return Objects.compare(leftInfo.getTitle(), rightInfo.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }
            return result;
        }
    };

    private NotificationListener<DownloadCompletedEvent> downloadListener = new NotificationListener<DownloadCompletedEvent>() {
        @Override
        public void onNotification(DownloadCompletedEvent notification) {
            DownloadingFragment.this.loadDownloads();
        }
    };

    /**
     * Uses adapter and emptyView, both set in onCreateView, so it may only run once the view
     * exists. onResume and the callbacks below meet that rule.
     */
    private void loadDownloads() {
        downloads = DownloadManager.getInstance().getActiveDownloads();
        // A null list skips the sort, reaches the adapter unchanged, and makes updateEmptyView
        // show the empty state.
        if (!CollectionUtils.isEmpty(downloads)) {
            Collections.sort(downloads, downloadComparator);
        }
        adapter.setTasksWithMode(downloads, DownloadingAdapter.TYPE_DOWNLOADING);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void attachDecorations() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The fill drawable reuses selector_blue and is loaded lazily on the first draw,
            // through the fragment's activity.
            private Drawable divider;
            private boolean initialized;

            private void initDivider() {

                divider = DownloadingFragment.this.getActivity().getResources().getDrawable(R.drawable.selector_blue);
                initialized = true;
            }

            // While items animate, fills the gap between rows moving up and rows moving down
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initDivider();
                }
                RecyclerView.ItemAnimator itemAnimator = parent.getItemAnimator();
                int dividerTop = 0;
                int dividerBottom = 0;
                // When no animation is running nothing is painted; the bounds stay at 0 and draw
                // is skipped.
                if (itemAnimator.isRunning()) {
                    int width = parent.getWidth();
                    int childCount = parent.getLayoutManager().getChildCount();
                    View childViewAbove = null;
                    View childViewBelow = null;
                    // The scan keeps the last child shifted upward (negative translation) as
                    // childViewAbove and the first child shifted downward as childViewBelow.
                    // Children with zero translation are ignored.
                    for (int i = 0; i < childCount; i += 1) {
                        View childView = parent.getLayoutManager().getChildAt(i);
                        if (childView.getTranslationY() >= 0.0f) {
                            if (childView.getTranslationY() > 0.0f) {
                                if (childViewBelow == null) {
                                    childViewBelow = childView;
                                }
                            }
                        } else {
                            childViewAbove = childView;
                        }
                    }
                    // Rows move both ways, so the fill runs from the drawn bottom of the upper row
                    // to the drawn top of the lower one. An upper bottom of 300 shifted by -100
                    // and a lower top of 300 shifted by +50 give 200 to 350.
                    if (childViewAbove != null && childViewBelow != null) {
                        dividerTop = childViewAbove.getBottom() + ((int) childViewAbove.getTranslationY());
                        dividerBottom = childViewBelow.getTop() + ((int) childViewBelow.getTranslationY());
                    } else if (childViewAbove != null) {
                        dividerTop = childViewAbove.getBottom() + ((int) childViewAbove.getTranslationY());
                        dividerBottom = childViewAbove.getBottom();
                    } else if (childViewBelow == null) {
                        dividerTop = 0;
                        dividerBottom = 0;
                    } else {
                        // Only rows moving down, so the fill runs from the lower row's layout top
                        // to its drawn top. A top of 300 with translation +80 gives 300 to 380.
                        dividerTop = childViewBelow.getTop();
                        dividerBottom = childViewBelow.getTop() + ((int) childViewBelow.getTranslationY());
                    }
                    // The fill always spans the full parent width.
                    divider.setBounds(0, dividerTop, width, dividerBottom);
                    divider.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

    private void attachSwipeToDelete() {
        // Drag flags 0 turn dragging off, and only a leftward swipe deletes.
        ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            private Drawable deleteBackground;
            private Drawable clearIcon;
            private boolean initialized;
            private int iconPadding;

            // Runs once, on the first onChildDraw with a valid position. The background reuses
            // selector_blue, and iconPadding comes from the dialog button right padding dimension.
            private void initResources() {
                deleteBackground = DownloadingFragment.this.getActivity().getResources().getDrawable(R.drawable.selector_blue);
                clearIcon = ContextCompat.getDrawable(DownloadingFragment.this.getActivity(), R.drawable.ic_browser_incognito_clear);
                // This tints the icon white.
                clearIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconPadding = DownloadingFragment.this.getResources().getDimensionPixelSize(R.dimen.dialog_button_right_padding);
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false refuses every move, matching the zero drag flags.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter and the local list are trimmed at the same index, so both must hold
                // the same entries in the same order. The local list goes first: the engine's
                // removal reloads it.
                int position = viewHolder.getAdapterPosition();
                downloads.remove(position);
                adapter.deleteAt(position);
                updateEmptyView();
                // The delete event is logged only after both lists are trimmed.
                com.lanredor.browser.analytics.Analytics.logEvent("downloading_events", "delete");
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                // A holder already detached from the adapter (NO_POSITION) gets no background, no
                // icon and no default translation from super.
                if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    if (!initialized) {
                        initResources();
                    }
                    // dX is negative during a left swipe, so the background covers the strip the
                    // item has uncovered. With right 1080 and dX -300 it spans 780 to 1080.
                    deleteBackground.setBounds(((int) dX) + itemView.getRight(), itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    deleteBackground.draw(c);

                    int itemHeight = itemView.getBottom() - itemView.getTop();
                    int intrinsicWidth = clearIcon.getIntrinsicWidth();
                    int intrinsicHeight = clearIcon.getIntrinsicHeight();

                    // The icon sits iconPadding in from the row's right edge at its intrinsic
                    // size, centred vertically. A 120-pixel row and a 48-pixel icon put its top 36
                    // pixels below the row top. ItemTouchHelper draws this beneath the item view,
                    // so the icon stays hidden until the swipe uncovers it.
                    int xMarkLeft = (itemView.getRight() - iconPadding) - intrinsicWidth;
                    int xMarkRight = itemView.getRight() - iconPadding;
                    int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int xMarkBottom = xMarkTop + intrinsicHeight;
                    clearIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                    clearIcon.draw(c);

                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        // ItemTouchHelper also registers itself as an item decoration, ahead of the gap decoration
        // added next.
        new ItemTouchHelper(swipeToDeleteCallback).attachToRecyclerView(recyclerView);
    }

    private void updateEmptyView() {
        boolean hasItems = downloads != null && downloads.size() > 0;
        // emptyView must already be set, so this only works after onCreateView.
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(BrowserSettings.getInstance().isNightMode() ? R.layout.downloading_fragment_dark
                : R.layout.downloading_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.swipe_recyclerview);
        emptyView = rootView.findViewById(R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DownloadItemAnimator());
        // Declares that adapter changes never change the RecyclerView's own size, so it can skip
        // re-measuring itself on item changes.
        recyclerView.setHasFixedSize(true);
        adapter = new DownloadingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        attachSwipeToDelete();
        attachDecorations();
        // Registered here, but the first load waits for onResume.
        NotificationCenter.getInstance().register(DownloadCompletedEvent.class, downloadListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NotificationCenter.getInstance().unregister(DownloadCompletedEvent.class, downloadListener);
        // Clears the adapter as the view is torn down; the next onCreateView builds a new one and
        // attaches new swipe and decoration handlers.
        recyclerView.setAdapter(null);
    }

    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDownloads();
    }

    @Override
    public void onTaskRemoved() {
        // Rebuilds the list from the manager's active downloads and refills the adapter, so both
        // stay aligned after a removal the adapter reports.
        loadDownloads();
    }

    @Override
    public void onRenameRequested(long taskId) {

    }

    @Override
    public void onCountChanged(int count) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
