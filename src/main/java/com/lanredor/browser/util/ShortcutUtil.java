/*
 * Asks the launcher to add a home-screen shortcut that reopens a URL in this browser.
 * createShortcutIntent builds the INSTALL_SHORTCUT broadcast carrying the title and a view intent.
 * Each add method attaches an icon from a resource, a Bitmap or an image file, then sends the
 * intent with sendBroadcast.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanredor.browser.Browser;
import com.lanredor.browser.BrowserActivity;

import java.io.FileInputStream;

/**
 * ShortcutUtil 是一个快捷方式工具类，用于：
 *
 * <ul>
 *   <li>创建以资源 / Bitmap / 文件路径为图标的桌面快捷方式（addShortcutWithResource / addShortcutWithBitmap / addShortcutWithIconPath）</li>
 *   <li>构造打开指定 URL 的快捷方式 Intent（createShortcutIntent）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>Intent.ACTION_VIEW / INSTALL_SHORTCUT 广播 — 系统快捷方式行为</li>
 *   <li>Bitmap / BitmapFactory — 快捷方式图标</li>
 *   <li>Browser — 获取包名</li>
 * </ul>
 */
public class ShortcutUtil {
	/**
	 * The nested intent names BrowserActivity in this app's package by class name, with
	 * ACTION_VIEW and the URL as data; setFlags replaces any existing flags with
	 * FLAG_ACTIVITY_CLEAR_TOP alone.
	 */
	public static Intent createShortcutIntent(String title, String url) {
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 是否允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 设置点击快捷图标实现的动作
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setClassName(Browser.getInstance().getPackageName(),
				BrowserActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		return shortcutIntent;
	}

	/**
	 * The icon is sent as a resource reference resolved against the context's package, not as
	 * pixels.
	 */
	public static void addShortcutWithResource(Context context, String title, String url,
			int iconRes) {
		Intent shortcutIntent = createShortcutIntent(title, url);
		// 快捷图标
		Intent.ShortcutIconResource ico = Intent.ShortcutIconResource
				.fromContext(context, iconRes);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, ico);
		context.sendBroadcast(shortcutIntent);
	}

	public static void addShortcutWithBitmap(Context context, String title, String url,
			Bitmap bitmap) {
		Intent shortcutIntent = createShortcutIntent(title, url);
		// 快捷图标
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		context.sendBroadcast(shortcutIntent);
	}

	/**
	 * If the file cannot be opened or read, the stack trace is printed and the broadcast is still
	 * sent without an icon extra; try-with-resources closes the stream either way.
	 */
	public static void addShortcutWithIconPath(Context context, String title, String url,
                                               String iconPath) {
		Intent shortcutIntent = createShortcutIntent(title, url);
		try (FileInputStream fis = new FileInputStream(iconPath)) {
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			// 快捷图标
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		context.sendBroadcast(shortcutIntent);
	}
}
