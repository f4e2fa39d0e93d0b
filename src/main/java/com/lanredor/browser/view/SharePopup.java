/*
 * Shows a full-screen popup with a grid of share targets for a page's text and URL. The first show
 * queries activities that accept plain-text ACTION_SEND, keeps only packages listed in the
 * share_default_pkgname array under their matching display names, then appends local items for
 * copying the link and for the system chooser; the list is cached in shareList and reused. Each
 * show inflates a fresh content view and adapter into the one PopupWindow, and a tapped item
 * launches its target or copies the URL, then dismisses the popup. The context must be an
 * Activity.
 */
package com.lanredor.browser.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.bean.ShareAppInfoBean;
import com.lanredor.browser.util.ClipboardUtils;
import com.lanredor.browser.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SharePopup {

    private Context context;
    private PopupWindow popupWindow;
    private List<ShareAppInfoBean> shareList;
    private String shareUrl;
    private String shareText;
    private Bitmap shareImage;
    private View contentView;
    private GridView gridView;
    private ShareAdapter adapter;

    /**
     * Parallel arrays: a resolved activity from pkgNames[i] is shown as appNames[i].
     */
    String[] pkgNames;
    String[] appNames;
    int[] iconIds;
    /**
     * Index 0 is matched as the copy-link item and index 1 as the chooser item in onClick;
     * addLocalItems takes the icon for index i from iconIds, which has two entries.
     */
    String[] localAppNames;

    public SharePopup(Context context) {
        this.context = context;
        pkgNames = this.context.getResources().getStringArray(R.array.share_default_pkgname);
        appNames = this.context.getResources().getStringArray(R.array.share_default_appname);
        localAppNames = this.context.getResources().getStringArray(R.array.share_local_default_appname);
        iconIds = new int[] { R.drawable.ic_browser_share_copy,
                R.drawable.ic_browser_share_more };
    }

    private void addLocalItems() {
        for (int i = 0; i < localAppNames.length; i++) {
            // Local items carry no package name, which is how onClick tells them from app targets.
            ShareAppInfoBean bean = new ShareAppInfoBean();
            bean.mAppName = localAppNames[i];
            bean.mAppIcon = context.getResources().getDrawable(iconIds[i]);
            shareList.add(bean);
        }
    }

    private List<ResolveInfo> queryShareIntents() {
        List<ResolveInfo> resInfoList = new ArrayList<ResolveInfo>();
        // Returns null when targets are already loaded; loadShareTargets treats null as nothing
        // new.
        if (shareList != null && shareList.size() > 0) // reuse the list
            return null;

        Intent resolveIntent = new Intent(Intent.ACTION_SEND, null);
        // The default category together with MATCH_DEFAULT_ONLY limits results to activities that
        // accept implicit intents.
        resolveIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resolveIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        resInfoList = pm.queryIntentActivities(resolveIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return resInfoList;
    }

    private void loadShareTargets() {
        if (shareList != null && shareList.size() > 0) // reuse the list
            return;

        if (shareList == null) {
            shareList = new ArrayList<ShareAppInfoBean>();
        }

        List<ResolveInfo> resInfoList = queryShareIntents();
        // If no activity matches, the local items are not added either and the list stays empty,
        // so the next show queries again.
        if (resInfoList != null && resInfoList.size() > 0) {
            List<String> existingNames = new ArrayList<String>();
            PackageManager pm = context.getPackageManager();
            for (ResolveInfo resInfo : resInfoList) {
                ShareAppInfoBean bean = new ShareAppInfoBean();
                bean.mPkgName = resInfo.activityInfo.packageName;
                bean.mAppName = resInfo.loadLabel(pm).toString();
                bean.mAppIcon = resInfo.loadIcon(pm); // get the icon.
                // Entries without a label or icon are skipped.
                if (bean.mAppName == null || bean.mAppIcon == null)
                    continue;

                // Only listed packages are kept, in the order the package manager returned them;
                // existingNames lets each display name appear once, so a package with two share
                // activities yields one entry.
                for (int i = 0; i < pkgNames.length; i++) {
                    if (pkgNames[i].equalsIgnoreCase(bean.mPkgName)
                            && !existingNames.contains(appNames[i])) {
                        bean.mAppName = appNames[i];
                        existingNames.add(appNames[i]);
                        shareList.add(bean);
                        break;
                    }
                }
            }
            // Local items always come after the app targets.
            addLocalItems();
        }
    }

    public class ShareItemClickListener implements View.OnClickListener {
        /**
         * Adapter position captured at bind time, indexing shareList on click.
         */
        int position;

        public ShareItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            ShareAppInfoBean bean = shareList.get(position);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(bean.mPkgName)) {
                intent.setPackage(bean.mPkgName);
                intent.setType("text/plain");
                // Text and URL go as one string, text first and the URL on the next line.
                intent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + shareUrl);
                try {
                    // A missing target, such as an app removed since the query, is ignored and the
                    // popup still closes.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // no activity can handle the share; ignore
                }
            } else {
                // Local items are matched by display name ignoring case: the first local name
                // copies the URL and shows a toast, the second opens the chooser.
                if (bean.mAppName.equalsIgnoreCase(localAppNames[0])) {

                    ClipboardUtils.copyText(context, shareUrl);
                    ToastUtils.showLong(context, R.string.copylink_success);
                } else if (bean.mAppName
                        .equalsIgnoreCase(localAppNames[1])) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Empty text sends only the URL; otherwise the text also becomes the subject.
                    if (TextUtils.isEmpty(shareText)) {
                        share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    } else {
                        share.putExtra(Intent.EXTRA_TEXT, shareText
                                + "\n" + shareUrl);
                        share.putExtra(Intent.EXTRA_SUBJECT, shareText);
                    }
                    try {
                        context.startActivity(Intent
                                .createChooser(
                                        share,
                                        context.getString(R.string.choosertitle_sharevia)));
                    } catch (ActivityNotFoundException ex) {
                        // no activity can handle the share; ignore
                    }
                }
            }
            // Runs for every item, whether or not a launch succeeded.
            popupWindow.dismiss();
        }

    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads shareList live, so the grid shows whatever loadShareTargets built; an empty or
            // missing list gives no cells.
            return (shareList == null) ? 0 : shareList.size();
        }

        @Override
        public Object getItem(int pos) {
            // Out-of-range positions give null rather than an exception.
            return (shareList == null || shareList.size() <= pos) ? null
                    : shareList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ShareItemHolder holder = null;
            // Rows are recycled through the holder stored as the tag; night-mode colours are
            // applied only when a row is first inflated.
            if (convertView == null) {
                holder = new ShareItemHolder();
                boolean isNightMode = BrowserSettings.getInstance().isNightMode();
                rowView = LayoutInflater.from(context).inflate(
                        R.layout.share_page_item, null);
                holder.icon = (ImageView) rowView
                        .findViewById(R.id.share_app_icon_view);
                holder.title = (TextView) rowView
                        .findViewById(R.id.share_app_title_view);
                holder.itemContainer = (RelativeLayout) rowView
                        .findViewById(R.id.share_item_parent);
                if (isNightMode) {
                    rowView.setBackgroundResource(R.drawable.menu_item_bg_dark);
                    holder.title.setTextColor(Color.WHITE);
                }
                rowView.setTag(holder);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }

            ShareAppInfoBean menuItem = shareList
                    .get(position);
            holder.icon.setBackgroundDrawable(menuItem.mAppIcon);
            holder.title.setText(shareList
                    .get(position).mAppName);
            // A new listener per bind, since a recycled row can show a different position.
            holder.itemContainer.setOnClickListener(new ShareItemClickListener(
                    position));
            return rowView;
        }

        private class ShareItemHolder {
            private ImageView icon;
            private TextView title;
            private RelativeLayout itemContainer;
        }
    }

    public void showSharePopup(View parent, String shareText, String url, Bitmap bitmap) {
        // Stored first so item listeners, which run later, read this share's text and URL.
        this.shareText = shareText;
        this.shareUrl = url;
        this.shareImage = bitmap;
        loadShareTargets();
        // A fresh content view each time, so night-mode colours and the adapter follow the current
        // settings.
        contentView = ((Activity) context).getLayoutInflater().inflate(
                R.layout.share_page_layout, null);
        if (popupWindow == null) {
            // Created on the first show only, then reused with the new content view; focusable so
            // it takes key input.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets the outside-touchable window be dismissed by touches outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        gridView = contentView.findViewById(R.id.share_app_grid);
        adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Night colours are set after the popup is shown; the attached views pick them up on their
        // next draw.
        if (BrowserSettings.getInstance().isNightMode()) {
            RelativeLayout share_container = contentView.findViewById(R.id.share_container);
            share_container.setBackgroundColor(context.getResources().getColor(R.color.bg_color_dark));
            gridView.setBackgroundColor(context.getResources().getColor(R.color.bg_color_dark));
            TextView share_text = contentView.findViewById(R.id.share_text);
            share_text.setTextColor(Color.WHITE);
        }
        // Tapping the popwindow_bg view closes the popup.
        contentView.findViewById(R.id.popwindow_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
}
