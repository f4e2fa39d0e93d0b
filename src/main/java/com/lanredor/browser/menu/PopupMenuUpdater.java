/*
 * Refreshes the page-mode menu each time it is about to be shown. Items that cannot act on the
 * current tab are disabled and greyed, and the updater picks between alternative rows. It reads
 * the current tab's load state and URL, the night-mode and user-agent settings, and the
 * controller's saved and bookmarked state. It writes only to views inside the content view it was
 * given. enableItem restores normal colours for items that can act again, so each show reflects
 * the present state and not the previous one.
 */
package com.lanredor.browser.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserTab;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.BookmarkTab;

import java.net.URLConnection;
import java.net.URLEncoder;

public class PopupMenuUpdater {

    private static final String TAG = "PopupMenuUpdater";

    private BrowserTab controller;

    private View contentView;

    public PopupMenuUpdater(BrowserTab controller, View contentView) {
        this.controller = controller;
        this.contentView = contentView;
    }

    private Context getContext() {
        return controller.getContext();
    }

    private boolean isFileUrl() {
        String url;
        WebView webView = controller.getCurrentWebView();
        if (webView != null) {
            url = webView.getUrl();
        } else {
            url = null;
        }
        return url != null && url.startsWith("file://");
    }

    /**
     * Other modes and a missing current tab leave the menu untouched. controller must be a
     * BookmarkTab here, or the casts below throw ClassCastException.
     */
    public void updateItems(int popupMode) {
        if (PopupMenu.TYPE_PAGE != popupMode) return;
        if (controller.getCurrentTab() == null) {
            return;
        }
        // Grey tint shared by every icon and label disabled in this pass.
        boolean isNightMode = BrowserSettings.getInstance().isNightMode();
        int color = getContext().getResources().getColor(isNightMode ? R.color.disable_tint_color_dark : R.color.disable_tint_color);
        boolean isPageLoading = controller.getCurrentTab().inPageLoad();
        ((TextView) contentView.findViewById(R.id.night_mode_desc)).setText(isNightMode ? R.string.popup_menu_day_mode : R.string.pref_night_mode);
        if (isPageLoading) {//页面加载中，刷新和查找不可用
            ((ImageView) contentView.findViewById(R.id.refresh_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).clearColorFilter();
            contentView.findViewById(R.id.refresh).setEnabled(!isPageLoading);
            contentView.findViewById(R.id.refresh_img).setEnabled(!isPageLoading);
            ((ImageView) contentView.findViewById(R.id.refresh_img)).setColorFilter(color);

            contentView.findViewById(R.id.find_on_page).setEnabled(!isPageLoading);
            contentView.findViewById(R.id.find_on_page_img).setEnabled(!isPageLoading);
            ((ImageView) contentView.findViewById(R.id.find_on_page_img)).setColorFilter(color);

            ((TextView) contentView.findViewById(R.id.refresh_desc)).setTextColor(color);
            ((TextView) contentView.findViewById(R.id.find_on_page_desc)).setTextColor(color);
        } else {
            enableItem(R.id.refresh, R.id.refresh_img, R.id.refresh_desc);
            enableItem(R.id.find_on_page, R.id.find_on_page_img, R.id.find_on_page_desc);
        }
        boolean isImage = false;
        // && binds tighter than ||, so this block runs when the tab has a WebView with a URL, or
        // whenever the page is loading.
        if (controller.getCurrentTab().getWebView() != null && controller.getCurrentTab().getWebView().getUrl() != null || isPageLoading) {//该页面是否为谷歌翻译
            String url = controller.getCurrentTab().getWebView().getUrl();
            // A URL containing the translation proxy host counts as already translated, so the
            // translate item is greyed out.
            boolean isTranslated = !TextUtils.isEmpty(url) && url.contains("translate.googleusercontent.com");
            if (isTranslated || isPageLoading) {//如果是谷歌翻译或页面加载中，则不可用
                contentView.findViewById(R.id.translate_webpage).setEnabled(false);
                contentView.findViewById(R.id.translate_webpage_img).setEnabled(false);

                ((TextView) contentView.findViewById(R.id.translate_webpage_desc)).setTextColor(color);

                ((ImageView) contentView.findViewById(R.id.translate_webpage_img)).clearColorFilter();
                ((ImageView) contentView.findViewById(R.id.translate_webpage_img)).setColorFilter(color);
            } else {
                enableItem(R.id.translate_webpage, R.id.translate_webpage_img, R.id.translate_webpage_desc);
            }

            String type = "";
            try {
                String encodedUrl = URLEncoder.encode(url, "UTF-8");
                type = URLConnection.guessContentTypeFromName(encodedUrl);
            } catch (Exception e) {
            }
            // A null or empty guess means the page is not an image.
            isImage = !TextUtils.isEmpty(type) && type.startsWith("image");
        }

        // Loading pages and pages whose URL looks like an image cannot be saved. Otherwise the
        // save icon shows whether the current page is already saved.
        if (isPageLoading || isImage) {
            contentView.findViewById(R.id.save_page).setEnabled(false);
            contentView.findViewById(R.id.save_page_img).setEnabled(false);
            ((TextView) contentView.findViewById(R.id.save_page_desc)).setTextColor(color);
            ((ImageView) contentView.findViewById(R.id.save_page_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.save_page_img)).setColorFilter(color);
        } else {
            enableItem(R.id.save_page, R.id.save_page_img, R.id.save_page_desc);
            if (((BookmarkTab) controller).isPageSaved()) {
                ((ImageView) contentView.findViewById(R.id.save_page_img)).setImageResource(R.drawable.popup_menu_saved_page);
            } else {
                ((ImageView) contentView.findViewById(R.id.save_page_img)).setImageResource(R.drawable.ic_browser_indicator);
            }
        }
        // Uses the same user-agent test as PopupMenu's constructor, so a setting changed since
        // construction still shows up here, and the unused row is hidden.
        if (BrowserSettings.getInstance().getUserAgent() == 3) {
            contentView.findViewById(R.id.request_mobile).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.request_desktop).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.request_desktop).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.request_mobile).setVisibility(View.GONE);
        }
        if (isPageLoading || isFileUrl()) {
            contentView.findViewById(R.id.add_bookmark).setEnabled(false);
            contentView.findViewById(R.id.add_bookmark_img).setEnabled(false);
            contentView.findViewById(R.id.edit_bookmark).setEnabled(false);
            contentView.findViewById(R.id.edit_bookmark_img).setEnabled(false);

            ((ImageView) contentView.findViewById(R.id.add_bookmark_img)).clearColorFilter();
            ((ImageView) contentView.findViewById(R.id.edit_bookmark_img)).clearColorFilter();

            ((ImageView) contentView.findViewById(R.id.add_bookmark_img)).setColorFilter(color);
            ((ImageView) contentView.findViewById(R.id.edit_bookmark_img)).setColorFilter(color);

            ((TextView) contentView.findViewById(R.id.add_bookmark_desc)).setTextColor(color);
            ((TextView) contentView.findViewById(R.id.edit_bookmark_desc)).setTextColor(color);
        } else {
            enableItem(R.id.add_bookmark, R.id.add_bookmark_img, R.id.add_bookmark_desc);
            enableItem(R.id.edit_bookmark, R.id.edit_bookmark_img, R.id.edit_bookmark_desc);
            if (((BookmarkTab) controller).isBookmarked()) {
                contentView.findViewById(R.id.add_bookmark).setVisibility(View.GONE);
                contentView.findViewById(R.id.edit_bookmark).setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.add_bookmark).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.edit_bookmark).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes the greying of an earlier show: the item and its icon are enabled again, with the
     * tint PopupMenu gives the icons and the label colour of the layout.
     */
    private void enableItem(int itemId, int imgId, int descId) {
        // Colours come from the current night-mode setting, so they match the tint PopupMenu chose
        // only if that setting has not changed since the menu was built.
        boolean isNightMode = BrowserSettings.getInstance().isNightMode();
        contentView.findViewById(itemId).setEnabled(true);
        contentView.findViewById(imgId).setEnabled(true);
        ((ImageView) contentView.findViewById(imgId)).setColorFilter(getContext().getResources().getColor(isNightMode ? R.color.blue_color_dark : R.color.blue_color));
        ((TextView) contentView.findViewById(descId)).setTextColor(getContext().getResources().getColor(isNightMode ? R.color.menu_text_color_dark : R.color.menu_text_color));
    }
}
