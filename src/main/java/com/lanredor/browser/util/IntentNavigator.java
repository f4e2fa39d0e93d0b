package com.lanredor.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanredor.browser.BookmarkHistoryActivity;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.R;
import com.lanredor.browser.download.DownloadManagerActivity;

/**
 * IntentNavigator 是一个 Activity 导航工具类，用于：
 *
 * <ul>
 *   <li>以自定义 URL 启动浏览器并加载指定网页（openInBrowser）</li>
 *   <li>启动指定的 Activity（launchActivity）</li>
 *   <li>以过渡动画打开书签历史页面（openBookmarks）</li>
 *   <li>以过渡动画打开下载管理页面（openDownloads）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>Context / Activity — 导航目标</li>
 *   <li>BrowserActivity — 浏览器主界面</li>
 *   <li>BookmarkHistoryActivity — 书签历史</li>
 *   <li>DownloadManagerActivity — 下载管理</li>
 *   <li>R.anim — 过渡动画资源</li>
 * </ul>
 */
public class IntentNavigator {

    /**
     * Builds on the package's launch intent, so the package must declare a launcher activity. The
     * intent is then pointed at BrowserActivity as an ACTION_VIEW of the URL.
     */
    public static void openInBrowser(Activity activity, String url) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.setClass(activity, BrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    public static void launchActivity(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        context.startActivity(intent);
    }

    /**
     * tabId is sent as the "menu_id" extra. The result comes back to the
     * activity's onActivityResult under requestCode.
     */
    public static void openBookmarks(Activity activity, int requestCode,
                                     int tabId) {
        Intent intent = new Intent(activity, BookmarkHistoryActivity.class);
        intent.putExtra("menu_id", tabId);
        // Show bookmarks
        activity.startActivityForResult(intent, requestCode);
        // This must run right after starting the activity so the zoom animation applies to this
        // transition.
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    public static void openDownloads(Activity activity, int menuId) {
        Intent intent = new Intent(activity, DownloadManagerActivity.class);
        // menuId is sent under the "download_state" key, which the receiver has to read.
        intent.putExtra("download_state", menuId);
        // Show downloads
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

}
