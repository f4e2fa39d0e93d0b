/*
 * Backs the home-page quick-link grid with a fixed number of slots, set by the
 * recommend_item_max_count integer. The first slots hold links from an in-memory entity list, and
 * the rest hold an add button, placeholders or empty slots depending on mode. Entities come from
 * QuickLinkHelper, either through loadEntities on a background thread or through the
 * DataChangeListener callbacks registered in the constructor, which are ignored while edit mode is
 * on. In edit mode, link cells show a delete button and can be dragged with the supplied
 * ItemTouchHelper, and moveItem reorders the list in memory until syncOrder writes the order to
 * the database. Adds and removes play scale and fade animations on the holders recorded during
 * binding, then rebind the grid.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BackgroundExecutor;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.DatabaseManager;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.homepage.clone.CloneableRelativeLayout;
import com.lanredor.browser.util.BitmapUtils;
import com.lanredor.browser.util.PreferencesUtil;
import com.lanredor.browser.util.QuickLinkHelper;
import com.lanredor.browser.util.ResourceUtils;
import com.lanredor.browser.util.ThreadUtils;
import com.lanredor.browser.view.RoundImageView;
import com.lanredor.browser.widget.AnimationEndListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickLinkAdapter extends RecyclerView.Adapter<QuickLinkAdapter.QuickLinkViewHolder>
        implements DatabaseManager.DataChangeListener<QuickLinkEntity> {
    private static final String TAG = "QuickLinkAdapter";
    private static final int ANIM_DURATION = 300;
    private static final int DELETE_DELAY = 300;
    private static final int ANIM_OFFSET = 100;
    private static final float ANIM_FROM_SCALE = 0, ANIM_TO_SCALE = 1f;
    private static final float ANIM_PIVOT = 0.5f; // 动画中心在View位置的50%

    private static final int VIEW_TYPE_LINK = 1;
    private static final int VIEW_TYPE_ADD = 2;
    private static final int VIEW_TYPE_PLACEHOLDER = 3; // 用于填充空位
    private static final int VIEW_TYPE_EMPTY_SLOT = 4;

    /**
     * Maps each adapter position to the holder last bound there, filled in onBindViewHolder; the
     * add and remove animations look holders up here and do nothing when a position has none.
     */
    private SparseArray<QuickLinkViewHolder> holders = new SparseArray<>();
    private Context context;
    private ItemTouchHelper itemTouchHelper;
    private boolean reorderMode = false;
    private boolean editMode = false;
    /**
     * Set by moveItem and cleared by syncOrder once the order is written back, so syncOrder skips
     * the database when nothing moved.
     */
    private boolean orderChanged;

    private QuickLinkListener listener;
    private List<QuickLinkEntity> entities = new ArrayList<>();
    /**
     * Slot count for the grid and the cap on held entities; getItemCount returns it whatever the
     * number of links.
     */
    private int maxItems;

    public QuickLinkAdapter(Context context, ItemTouchHelper itemTouchHelper) {
        this.context = context;
        maxItems = context.getResources().getInteger(R.integer.recommend_item_max_count);

        this.itemTouchHelper = itemTouchHelper;

        // Registers this adapter for entity add, update and delete callbacks.
        QuickLinkHelper.observeQuickLinks(this);
    }

    /**
     * Replaces the list with at most maxItems entries taken from the front of result; a null
     * result leaves the list empty, and in every case all slots are rebound.
     */
    private void updateEntities(List<QuickLinkEntity> result) {
        entities.clear();
        if (result != null) {
            Analytics.logEventWithLabel("quicklink_events",
                    "amount", String.valueOf(result.size()));

            //最多显示的个数，以配置为准
            if (result.size() <= maxItems) {
                entities.addAll(result);
            } else {
                for (int i = 0; i < maxItems; i++) {
                    entities.add(result.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    private void animateRemoveItem(int position) {
        final QuickLinkViewHolder holder = holders.get(position);
        if (holder == null)
            return;
        // Scales from 0 to 1 around the icon's centre, but the interpolator below reshapes that
        // into a brief swell followed by a shrink.
        ScaleAnimation scaleAnimation = new ScaleAnimation(ANIM_FROM_SCALE, ANIM_TO_SCALE,
                ANIM_FROM_SCALE, ANIM_TO_SCALE, Animation.RELATIVE_TO_SELF, ANIM_PIVOT,
                Animation.RELATIVE_TO_SELF, ANIM_PIVOT);
        scaleAnimation.setDuration(ANIM_DURATION);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float v;
                // Up to 0.2 the value rises from 1 to 1.2; after that it falls linearly to 0 at
                // the end, e.g. input 0.6 gives 1.5 - 0.9 = 0.6. Setting the icon alpha to the
                // same value fades the icon as it shrinks.
                if (input >= 0.2f) {
                    v = 1.5f - (input * 1.5f);
                } else {
                    v = 1f + input;
                }
                holder.iconView.setAlpha(v);
                return v;
            }
        });
        holder.iconView.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(ANIM_DURATION);
        // The title starts fading 100 ms after the icon and ends at 400 ms; its end, not the
        // icon's, drives the cleanup below.
        alphaAnimation.setStartOffset(ANIM_OFFSET);
        alphaAnimation.setFillAfter(true);
        holder.titleView.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // removeItem has already taken the entity out, so size is the old last index;
                // moving the emptied slot there shifts the following links up by one, e.g.
                // removing position 1 of 4 moves slot 1 to 3.
                int lastPos = entities.size();
                if (position != lastPos) {
                    notifyItemMoved(position, lastPos);
                }

                // After a further 300 ms, the forced icon alpha and fill-after scale are undone
                // and the whole grid is rebound, so the holder can serve any slot type again.
                BackgroundExecutor.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        holder.iconView.setAlpha(1f);
                        // 还原
                        holder.iconView.clearAnimation();
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemsChanged();
                        }
                    }
                }, DELETE_DELAY);

                // Until that rebind runs, the vacated cell shows as an empty slot in reorder mode
                // and as a placeholder otherwise.
                if (isReorderMode()) {
                    bindEmptySlot(holder);
                } else {
                    bindPlaceholder(holder);
                }

            }
        });
    }

    /**
     * Animates a link just appended at position; the holder is bound to the new entity first so
     * the animation shows its icon and title.
     */
    private void animateAddItem(int position) {
        final QuickLinkViewHolder holder = holders.get(position);
        if (holder == null)
            return;
        bindLink(holder, position);

        ScaleAnimation scaleAnimation = new ScaleAnimation(ANIM_FROM_SCALE, ANIM_TO_SCALE,
                ANIM_FROM_SCALE, ANIM_TO_SCALE, Animation.RELATIVE_TO_SELF, ANIM_PIVOT,
                Animation.RELATIVE_TO_SELF, ANIM_PIVOT);
        scaleAnimation.setDuration(ANIM_DURATION);
        scaleAnimation.setStartOffset(ANIM_OFFSET);
        scaleAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                holder.iconView.clearAnimation();

                if (listener != null) {
                    listener.onItemsChanged();
                }

                notifyDataSetChanged();
            }
        });
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float v;
                // Up to 0.8 the value rises as 1.5 × input and reaches 1.2, then eases back to 1.0
                // as 2 - input, e.g. input 0.4 gives 0.6 and 0.9 gives 1.1; icon alpha follows the
                // same value.
                if (input <= 0.8f) {
                    v = input * 1.5f;
                } else {
                    v = 2f - input;
                }
                holder.iconView.setAlpha(v);
                return v;
            }
        });
        holder.iconView.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(ANIM_DURATION);
        alphaAnimation.setFillAfter(true);
        holder.titleView.startAnimation(alphaAnimation);
    }

    /**
     * Ignores out-of-range positions, including the -1 that indexOf returns for an unknown entity,
     * so a missing entity leads to no removal or animation.
     */
    private void removeItem(int position) {
        final int count = entities.size();
        if (position >= 0 && position < count) {
            entities.remove(position);
            animateRemoveItem(position);
        }
    }

    /**
     * 这里entity比较时用==，即是否同一个实例
     */
    private int indexOfEntity(QuickLinkEntity entity) {
        // Used by the delete button, whose tag holds the exact instance bound to the cell, so its
        // current position is found even after moves have shifted it.
        final int count = entities.size();
        for (int i = 0; i < count; i++) {
            if (entities.get(i) == entity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares with equals, as List.indexOf does, so an entity passed in by a database callback
     * matches a listed one that is equal but not the same instance.
     */
    private int indexOf(QuickLinkEntity entity) {
        return entities.indexOf(entity);
    }

    /**
     * Appends only while fewer than maxItems links are held; a link arriving when the grid is full
     * is not added to the in-memory list.
     */
    private void addItem(QuickLinkEntity entity) {
        final int count = entities.size();
        if (count < maxItems) {
            entities.add(count, entity);
            animateAddItem(count);
        }
    }

    /**
     * Returns at once for -1 or any out-of-range position, so an unknown entity triggers neither a
     * refresh nor the listener.
     */
    private void refreshEntityAt(final int position) {
        if (position < 0 || position >= entities.size()) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bounds are checked again because the list can shrink between posting this and
                // running it on the UI thread.
                if (position >= 0 && position < entities.size()) {
                    notifyItemChanged(position);
                }
            }
        });
        // The listener is told right away on the calling thread, not after the posted refresh.
        if (listener != null) {
            listener.onItemsChanged();
        }
    }

    private void bindAddButton(final QuickLinkViewHolder holder) {
        // Defaults to true; setReorderMode writes false on entering reorder mode, after which the
        // add icon stays invisible while the slot keeps its click handler.
        boolean showAddIcon = (boolean) PreferencesUtil.getPreference("show_add_icon", true);
        holder.iconView.setVisibility(showAddIcon ? View.VISIBLE : View.INVISIBLE);
        holder.iconView.setImageResource(R.drawable.ic_browser_quicklink_add);
        holder.iconView.clearColorFilter();
        // Clearing first and tinting only in night or wallpaper mode makes the tint follow the
        // current settings on every rebind.
        if (BrowserSettings.getInstance().isNightMode() || BrowserSettings.getInstance().isEnableWallpaper()) {
            holder.iconView.setColorFilter(context.getResources().getColor(R.color.white));
        }
        holder.closeView.setVisibility(View.GONE);
        holder.titleView.setText("");
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked while edit mode is on.
                if (listener != null && !editMode) {
                    listener.onAddClick(holder);
                }
            }
        });
    }

    /**
     * Removes the container's click handler so that tapping a placeholder does nothing.
     */
    private void bindPlaceholder(final QuickLinkViewHolder holder) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.closeView.setVisibility(View.GONE);
        holder.titleView.setText("");
        holder.iconView.setImageResource(R.drawable.navigation_place_icon);
        holder.container.setOnClickListener(null);
    }

    private void bindEmptySlot(final QuickLinkViewHolder holder) {
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.closeView.setVisibility(View.GONE);
        holder.titleView.setText("");
        // Empty slots double as the tap target for leaving edit mode, so tapping outside the links
        // ends editing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
                if (listener != null) {
                    listener.onEditEnded();
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setEditMode(false);
                if (listener != null) {
                    // Long press offers adding only while there is room under maxItems; the press
                    // is consumed either way by returning true.
                    if (entities.size()<maxItems) {
                        listener.onAddClick(holder);
                    }
                }
                return true;
            }
        });
    }

    private void bindLink(final QuickLinkViewHolder holder, final int position) {
        // Undoes the alpha and fillAfter animation a recycled holder may still carry from a remove
        // or add animation, and the add button's tint.
        holder.iconView.setAlpha(1f);
        holder.iconView.clearAnimation();
        holder.iconView.clearColorFilter();
        final QuickLinkEntity entity = entities.get(position);
        holder.titleView.setText(entity.getDisplayName());
        holder.position = position;
        holder.iconView.setVisibility(View.VISIBLE);
        holder.entity = entity;
        
        // A weight of -1 or less marks a bundled icon: imageUrl is taken as the name of a drawable
        // in this package and looked up by that name.
        if (entity.getWeight() <= -1) {
            int res = holder.titleView.getContext().getResources().getIdentifier(
                    entity.getImageUrl(), "drawable",
                    holder.titleView.getContext().getPackageName());
            holder.iconView.setImageResource(res);
        } else if (entity.getImageIcon() != null && entity.getImageIcon().length > 0) {
            // Stored icon bytes are decoded; when decoding fails or no bytes are stored,
            // RoundImageView picks a default icon from the URL.
            Bitmap bitmap = BitmapUtils.decodeIntoBitmap(entity.getImageIcon(), null);
            if (bitmap != null) {
                // Weights 1 and 2 show the bitmap as it is; other weights pass the URL along with
                // it to setIconBitmap.
                if (entity.getWeight() == 1 || entity.getWeight() == 2) {
                    holder.iconView.setImageBitmap(bitmap);
                } else {
                    holder.iconView.setIconBitmap(entity.getUrl(), bitmap);
                }
            } else {
                holder.iconView.setDefaultIconByUrl(entity.getUrl());
            }
        } else {
            holder.iconView.setDefaultIconByUrl(entity.getUrl());
        }
        // Reorder, night and wallpaper modes all use the dark delete icon and white title text.
        if (reorderMode || BrowserSettings.getInstance().isNightMode() || BrowserSettings.getInstance().isEnableWallpaper()) {
            holder.closeView.setImageResource(R.drawable.ic_browser_quicklink_delete_dark);
            holder.titleView.setTextColor(ResourceUtils.getColor(R.color.white));
        } else {
            holder.closeView.setImageResource(R.drawable.ic_browser_quicklink_delete);
            holder.titleView.setTextColor(ResourceUtils.getColor(R.color.grid_common_text_color));
        }
        // The entity is stored on the close button so its click finds the current position by
        // identity instead of relying on the position captured at bind time.
        holder.closeView.setTag(entity);
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickLinkEntity entity = (QuickLinkEntity) v.getTag();
                int currentPos = indexOfEntity(entity);
                // The close button is only visible in edit mode, when onEntityDeleted ignores
                // callbacks, so if the database delete is reported back, the entry is still
                // removed only once, here.
                if (currentPos != -1) {
                    // 移除db
                    DatabaseManager.getInstance().delete(QuickLinkEntity.class, entity.getId());

                    // 动画，移除item
                    removeItem(currentPos);
                    v.setVisibility(View.GONE);
                }
                // Deleting the last link leaves nothing to edit, so edit mode is switched off.
                if (entities.size() == 0) {
                    setEditMode(false);
                }
                Analytics.logEvent("quicklink_events", "delete");
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.position is read at click time, so it reflects the latest bind; in
                // reorder mode, only cells holding a link report a selection.
                if (listener != null && !editMode) {
                    if (!reorderMode) {
                        listener.onItemClick(holder);
                    } else if (holder.position < entities.size()) {
                        listener.onItemSelected(holder);
                    }
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press enters edit mode only outside reorder mode and only on a slot that
                // holds a link; returning false leaves the event unconsumed.
                if (!isReorderMode()) {
                    if (position < entities.size()) {
                        // entering edit mode now.
                        setEditMode(true);
                    }
                }
                return false;
            }
        });
        holder.iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isEditMode())
                    return false;
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // In edit mode, a touch-down on the icon starts dragging this holder with
                        // the supplied ItemTouchHelper.
                        itemTouchHelper.startDrag(holder);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false lets the icon's other touch handling run as usual.
                return false;
            }
        });
        // update close
        if (editMode) {
            holder.closeView.setVisibility(View.VISIBLE);
        } else {
            holder.closeView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves one link from fromPosition to toPosition by adjacent swaps, so the links in between
     * shift by one: moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. Both positions
     * must hold links, otherwise nothing changes and false is returned. The new order stays in
     * memory until syncOrder runs.
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        int count = entities.size();
        if (fromPosition < count && toPosition < count) {
            Analytics.logEvent("quicklink_events", "move");

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(entities, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(entities, i, i - 1);
                }
            }
            orderChanged = true;
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onEntityUpdated(QuickLinkEntity entity) {
        // While editing, outside updates are ignored so cells are not rebound under the user;
        // indexOf may return -1, which refreshEntityAt skips.
        if (!isEditMode()) {
            final int position = indexOf(entity);
            refreshEntityAt(position);
        }
    }

    @Override
    public void onEntityDeleted(QuickLinkEntity entity) {
        // Ignored while editing, since deletes made in edit mode are already removed from the list
        // by the close button.
        if (!isEditMode()) {
            final int position = indexOf(entity);
            removeItem(position);
        }
    }

    @Override
    public void onEntityAdded(QuickLinkEntity entity) {
        if (!isEditMode()) {
            addItem(entity);
        }
    }

    /**
     * Reads quick links on AsyncTask's thread pool and applies them in onPostExecute on the main
     * thread, where updateEntities rebinds the grid.
     */
    public void loadEntities() {
        new AsyncTask<Void, Void, Void>() {
            List<QuickLinkEntity> result = null;

            @Override
            protected Void doInBackground(Void... params) {
                result = QuickLinkHelper.getQuickLinks();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                updateEntities(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(QuickLinkListener listener) {
        this.listener = listener;
    }

    /**
     * A call with the current value does nothing and sends no callback; otherwise every slot is
     * rebound so close buttons and empty slots match the mode before the listener hears of the
     * change.
     */
    public void setEditMode(boolean enabled) {
        if (enabled == editMode) {
            return;
        }
        editMode = enabled;
        notifyDataSetChanged();
        if (listener == null) {
            return;
        }
        if (editMode)
            listener.onEditStarted();
        else
            listener.onEditEnded();
    }

    /**
     * Unlike setEditMode, this always rebinds, even when the value is unchanged, and sends no
     * callback.
     */
    public void setReorderMode(boolean reorderMode) {
        this.reorderMode = reorderMode;
        notifyDataSetChanged();
        if (reorderMode) {
            PreferencesUtil.putPreference("show_add_icon", false);
        }
    }

    public void refreshAll() {
        notifyDataSetChanged(); // force
    }

    /**
     * Persists the in-memory order on the background executor: ord counts down from size - 1, so
     * the first link gets the highest value, e.g. three links get 2, 1, 0.
     */
    public void syncOrder() {
        if (!orderChanged)
            return;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int len = entities.size();
                int ord = len;
                for (int i = 0; i < len; i++) {
                    QuickLinkEntity entity = entities.get(i);
                    entity.setOrd(--ord);
                    entity.updateToDb();
                }
                orderChanged = false;
            }
        });
    }

    /**
     * Positions below the link count are links. Beyond them, reorder mode shows placeholders,
     * normal mode shows the add button at the first free position and empty slots after it, and
     * edit mode shows only empty slots; e.g. with 5 links, position 5 is the add button in normal
     * mode.
     */
    public int getSlotType(int position) {
        int count = entities.size();
        if (position < count) {
            return VIEW_TYPE_LINK;
        } else if (isReorderMode()) {
            return VIEW_TYPE_PLACEHOLDER;
        } else {
            if (!isEditMode()) {
                // normal mode: show Add when not full
                if (position == count) {
                    return VIEW_TYPE_ADD;
                }
                return VIEW_TYPE_EMPTY_SLOT;
            } else {
                // edit mode
                return VIEW_TYPE_EMPTY_SLOT;
            }
        }
    }

    public QuickLinkEntity getEntity(int index) {
        return entities.get(index);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it send no
     * notifications.
     */
    public List<QuickLinkEntity> getEntities() {
        return entities;
    }

    @Override
    public int getItemCount() {
        return maxItems;
    }

    public QuickLinkViewHolder getViewHolder(int position) {
        return holders.get(position);
    }

    /**
     * Counts the slots that carry content: every slot in reorder mode, only the links in edit
     * mode, and the links plus the add button otherwise, e.g. 5 links give 6.
     */
    public int getDisplayCount() {
        if (isReorderMode())
            return maxItems;
        int itemCount = entities.size();
        if (editMode) {
            return itemCount;
        } else {
            return itemCount + 1;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isReorderMode() {
        return reorderMode;
    }

    public boolean isFull() {
        return entities.size() == maxItems;
    }

    @Override
    public void onBindViewHolder(QuickLinkViewHolder holder, int position) {
        // Records the holder before binding so the animations can find it by position.
        holders.put(position, holder);
        int type = getSlotType(position);
        switch (type) {
            case VIEW_TYPE_LINK:
                bindLink(holder, position);
                break;
            case VIEW_TYPE_ADD:
                bindAddButton(holder);
                break;
            case VIEW_TYPE_PLACEHOLDER:
                bindPlaceholder(holder);
                break;
            case VIEW_TYPE_EMPTY_SLOT:
                bindEmptySlot(holder);
                break;
        }
    }

    @Override
    public QuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_quicklink_item,
                parent, false);
        return new QuickLinkViewHolder(v);
    }

    public class QuickLinkViewHolder extends RecyclerView.ViewHolder {
        public CloneableRelativeLayout container;
        private RoundImageView iconView;
        private TextView titleView;
        private ImageView closeView;

        public int position;
        public QuickLinkEntity entity; // 绑定的entity实例

        QuickLinkViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a CloneableRelativeLayout, as this cast requires.
            this.container = (CloneableRelativeLayout) itemView;
            iconView = itemView.findViewById(R.id.quicklink_item_icon);
            titleView = itemView.findViewById(R.id.quicklink_item_title);
            closeView = itemView.findViewById(R.id.quicklink_item_close);

            iconView.setRoundBg(ResourceUtils.getColor(R.color.transparent));
        }
    }

    public interface QuickLinkListener {
        void onItemClick(QuickLinkViewHolder holder);

        void onEditStarted();

        void onEditEnded();

        void onItemSelected(QuickLinkViewHolder holder);

        void onAddClick(QuickLinkViewHolder holder);

        void onItemsChanged();

    }
}
