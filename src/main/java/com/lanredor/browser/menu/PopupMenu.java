/*
 * Builds a popup window of menu items whose visible rows and icon tints depend on one of three
 * modes and on the night-mode setting. The constructor inflates the layout, reveals the rows for
 * its mode, tints the icons and configures the PopupWindow. setClickListener sends every item to
 * one listener. showAsDropDown has a PopupMenuUpdater refresh the page items, then measures the
 * content and places the window above the anchor. When the window closes, whether through
 * dismiss() or a touch outside it, the optional DismissListener is told through the window's own
 * dismiss callback.
 */
package com.lanredor.browser.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserTab;
import com.lanredor.browser.BrowserSettings;

public class PopupMenu {

    /**
     * Mode values for the constructor. They decide which rows are made visible; the updater acts
     * only for TYPE_PAGE, and placement treats TYPE_PAGE and TYPE_SEARCH specially.
     */
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_TAB = 1;
    public static final int TYPE_PAGE = 2;

    private View contentView;
    private PopupWindow popupWindow;
    private Context context;
    private DismissListener dismissListener;
    private PopupMenuUpdater menuUpdater;
    /**
     * Pixels added to the window's y after its bottom edge is placed at the anchor's top; read
     * once from a dimension resource.
     */
    private int yOffset = 0;
    /**
     * Fixed at construction. It selects the rows shown here as well as the refresh and placement
     * done in showAsDropDown.
     */
    private int mode;

    /**
     * The light or dark layout is picked once, from the night-mode setting at construction, so a
     * later switch only shows in a new PopupMenu. controller must be a BookmarkTab, because
     * PopupMenuUpdater casts it when a page menu is shown.
     */
    public PopupMenu(Context ctx, BrowserTab controller, int popupMode) {
        context = ctx;
        mode = popupMode;
        BrowserSettings settings = BrowserSettings.getInstance();
        boolean isNightMode = settings.isNightMode();
        if (isNightMode) {
            contentView = View.inflate(ctx, R.layout.popup_menu_dark, null);
        } else {
            contentView = View.inflate(ctx, R.layout.popup_menu, null);
        }
        menuUpdater = new PopupMenuUpdater(controller, contentView);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        yOffset = context.getResources().getDimensionPixelOffset(R.dimen.mb_height_6);
        // Accent colour for every icon tinted here except the close-tab icon, which gets a red
        // tint instead.
        int color = context.getResources().getColor(isNightMode ? R.color.blue_color_dark : R.color.blue_color);

        // Each branch only makes its own rows VISIBLE. Rows it does not name keep the visibility
        // the layout gives them.
        if (popupMode == TYPE_SEARCH) {
            contentView.findViewById(R.id.paste_search).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.search).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.incognito_search).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.voice).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.find_on_page).setVisibility(View.VISIBLE);

            ((ImageView) contentView.findViewById(R.id.paste_search_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.search_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.incognito_search_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.voice_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).clearColorFilter();

            ((ImageView) contentView.findViewById(R.id.paste_search_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.search_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.incognito_search_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.voice_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).setColorFilter(color);

        } else if (popupMode == TYPE_TAB) {
            contentView.findViewById(R.id.new_tab).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.new_incognito_tab).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.close_tab).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);

            ((ImageView) contentView.findViewById(R.id.new_tab_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.new_incognito_tab_img)).clearColorFilter();

            ((ImageView) contentView.findViewById(R.id.new_tab_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.new_incognito_tab_img)).setColorFilter(color);

            ImageView closeView = contentView.findViewById(R.id.close_tab_img);
            closeView.clearColorFilter();
            closeView.setColorFilter(context.getResources().getColor(isNightMode ?
                    R.color.red_dark_color : R.color.red_color));

        } else if (popupMode == TYPE_PAGE) {
            contentView.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.new_tab).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.new_incognito_tab).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.night_mode).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.add_bookmark).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.save_page).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.find_on_page).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.translate_webpage).setVisibility(View.VISIBLE);
            // Exactly one of the two request rows is shown, depending on whether the user-agent
            // setting equals 3. PopupMenuUpdater repeats this test on every show and also hides
            // the other row.
            if (settings.getUserAgent() == 3) {
                contentView.findViewById(R.id.request_mobile).setVisibility(View.VISIBLE);
                ((ImageView) contentView.findViewById(R.id.request_mobile_img)).clearColorFilter();
                ((ImageView) contentView.findViewById(R.id.request_mobile_img)).setColorFilter(color);
            } else {
                contentView.findViewById(R.id.request_desktop).setVisibility(View.VISIBLE);
                ((ImageView) contentView.findViewById(R.id.request_desktop_img)).clearColorFilter();
                ((ImageView) contentView.findViewById(R.id.request_desktop_img)).setColorFilter(color);
            }
            contentView.findViewById(R.id.share_page).setVisibility(View.VISIBLE);
            // edit_bookmark_img is tinted below, but its row is not made visible here;
            // PopupMenuUpdater chooses between the add and edit rows each time the menu is shown.
            contentView.findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);

            ((ImageView) contentView.findViewById(R.id.refresh_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.new_tab_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.new_incognito_tab_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.night_mode_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.add_bookmark_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.edit_bookmark_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.save_page_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.translate_webpage_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.share_page_img)).clearColorFilter();

            ((ImageView) contentView.findViewById(R.id.refresh_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.new_tab_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.new_incognito_tab_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.night_mode_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.add_bookmark_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.edit_bookmark_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.save_page_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.translate_webpage_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.share_page_img)).setColorFilter(color);
        }

        ((ImageView) contentView.findViewById(R.id.download)).setColorFilter(color);
        ((ImageView) contentView.findViewById(R.id.settings)).setColorFilter(color);
        ((ImageView) contentView.findViewById(R.id.bookmark_history)).setColorFilter(color);
        ((ImageView) contentView.findViewById(R.id.saved_pages)).setColorFilter(color);
        ((ImageView) contentView.findViewById(R.id.quit)).setColorFilter(color);

        // Measuring with unspecified specs gives the content its natural size. showAsDropDown
        // measures again because the updater may change which rows are visible.
        contentView.measure(makeMeasureSpec(LinearLayout.LayoutParams.WRAP_CONTENT),
                makeMeasureSpec(LinearLayout.LayoutParams.WRAP_CONTENT));
        // With focus, outside touches and a background drawable set, a tap outside the window
        // closes it, and that close fires the dismiss callback below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.right_bottom_pop_anim);
        // The field is read when the window closes, not when the callback is registered, so
        // setOnDismissListener can be called before or after construction and still takes effect;
        // while it is null, nobody is notified.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Turns a layout size into a MeasureSpec. WRAP_CONTENT becomes UNSPECIFIED, so the view takes
     * its natural size; any other value becomes EXACTLY with that value's size bits.
     */
    private static int makeMeasureSpec(int size) {
        int mode = size == LinearLayout.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * A null listener is ignored and leaves earlier listeners in place. Otherwise the same
     * listener is attached to every item, hidden rows included, whatever the mode, so the listener
     * must tell the items apart by view id.
     */
    public void setClickListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        contentView.findViewById(R.id.paste_search).setOnClickListener(listener);
        contentView.findViewById(R.id.search).setOnClickListener(listener);
        contentView.findViewById(R.id.incognito_search).setOnClickListener(listener);
        contentView.findViewById(R.id.voice).setOnClickListener(listener);
        contentView.findViewById(R.id.find_on_page).setOnClickListener(listener);

        contentView.findViewById(R.id.quit).setOnClickListener(listener);

        contentView.findViewById(R.id.refresh).setOnClickListener(listener);
        contentView.findViewById(R.id.new_tab).setOnClickListener(listener);
        contentView.findViewById(R.id.new_incognito_tab).setOnClickListener(listener);
        contentView.findViewById(R.id.close_tab).setOnClickListener(listener);
        contentView.findViewById(R.id.night_mode).setOnClickListener(listener);
        contentView.findViewById(R.id.bookmark_history).setOnClickListener(listener);
        contentView.findViewById(R.id.saved_pages).setOnClickListener(listener);
        contentView.findViewById(R.id.download).setOnClickListener(listener);
        contentView.findViewById(R.id.settings).setOnClickListener(listener);
        contentView.findViewById(R.id.translate_webpage).setOnClickListener(listener);
        contentView.findViewById(R.id.edit_bookmark).setOnClickListener(listener);
        contentView.findViewById(R.id.add_bookmark).setOnClickListener(listener);
        contentView.findViewById(R.id.save_page).setOnClickListener(listener);
        contentView.findViewById(R.id.request_desktop).setOnClickListener(listener);
        contentView.findViewById(R.id.request_mobile).setOnClickListener(listener);
        contentView.findViewById(R.id.share_page).setOnClickListener(listener);
    }

    /**
     * Notified each time the popup window closes.
     */
    public interface DismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Places the window by screen coordinates instead of using PopupWindow's drop-down placement:
     * the menu's bottom edge sits at the anchor's top edge, moved down by yOffset.
     */
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Must run before the measurement below, because the updater toggles the add/edit bookmark
        // and request rows, which changes the menu's size.
        menuUpdater.updateItems(mode);
        contentView.measure(makeMeasureSpec(LinearLayout.LayoutParams.WRAP_CONTENT),
                makeMeasureSpec(LinearLayout.LayoutParams.WRAP_CONTENT));
        // For page and search modes, location[0] is replaced by a value built from the two widths
        // alone, so the anchor's screen x is dropped. Example: an anchor 1080 wide and a menu 600
        // wide give x = 780 in page mode and 240 in search mode; tab mode keeps the anchor's left
        // edge.
        if (mode == TYPE_PAGE) {
            location[0] = anchor.getMeasuredWidth() - contentView.getMeasuredWidth() / 2;
        } else if (mode == TYPE_SEARCH) {
            location[0] = (anchor.getMeasuredWidth()) / 2 - contentView.getMeasuredWidth() / 2;
        }
        location[1] = location[1] - contentView.getMeasuredHeight();
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + yOffset);
    }

    /**
     * Sets the paste row and its separator before showing, so showAsDropDown measures the menu
     * with that choice already applied.
     */
    public void showWithLineTop(View anchor, boolean show) {
        if (show) {
            contentView.findViewById(R.id.paste_search).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.line_top).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.paste_search).setVisibility(View.GONE);
            contentView.findViewById(R.id.line_top).setVisibility(View.GONE);
        }
        showAsDropDown(anchor);
    }

}
