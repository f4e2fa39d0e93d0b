/*
 * Wraps one SharedPreferences file, PREFS_NAME, for reading, writing, removing and clearing
 * values. Most methods open it through Browser.getInstance(), while containsPreference and
 * removePreference use the context passed in; both reach the same file. getPreference and
 * putPreference choose the typed accessor from the runtime class of the value given, so a key
 * should be read with a default of the type it was written with. Writes go through commit, which
 * finishes before the method returns.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanredor.browser.Browser;

import java.util.Map;

/**
 * PreferencesUtil 是一个 SharedPreferences 工具类，用于：
 *
 * <ul>
 *   <li>读 / 写 / 删除偏好设置（getPreference / putPreference / removePreference）</li>
 *   <li>清除所有偏好设置（clearPreferences）</li>
 *   <li>获取所有偏好设置（getAllPreferences）</li>
 * </ul>
 *
 * 管理的 key：
 * <ul>
 *   <li>Ublock 过滤器时间戳（多个子规则）</li>
 *   <li>教育页面、添加图标、开发者选项标志</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>SharedPreferences — Android 标准偏好设置 API</li>
 *   <li>Browser — 获取 Context</li>
 * </ul>
 */
public class PreferencesUtil {
	//Ublock filter timestamps
	public static final String KEY_UBLOCK_FILTERS_TIMESTAMP = "ublock_filters_timestamp";
	public static final String KEY_UBLOCK_FILTERS_2020_TIMESTAMP = "ublock_filters_2020_timestamp";
	public static final String KEY_UBLOCK_ANNOYANCES_TIMESTAMP = "ublock_annyoances_timestamp";
	public static final String KEY_UBLOCK_LEGACY_TIMESTAMP = "ublock_legacy_timestamp";
	public static final String KEY_UBLOCK_PRIVACY_TIMESTAMP = "ublock_privacy_timestamp";
	public static final String KEY_UBLOCK_ABUSE_TIMESTAMP = "ublock_abuse_timestamp";

	// Save whether to show the education page
	public static final String KEY_SHOW_EDUCATION_PAGE = "show_educationpage";

	// Save whether the add icon is displayed
	public static final String KEY_SHOW_ADD_ICON = "show_add_icon";

	//Save whether the developer option is open
	public static final String KEY_OPEN_DEVELOPER_OPTIONS = "open_developer_options";

	/**
	 * Name of the preferences file every method in this class opens.
	 */
	public static final String PREFS_NAME = "blink_data";

	/**
	 * Removes every key in the file, including the Ublock timestamps and flags declared above.
	 */
	public static void clearPreferences() {
		SharedPreferences preferences = Browser.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Uses the given context rather than Browser.getInstance(), but reads the same PREFS_NAME file.
	 */
	public static boolean containsPreference(Context context, String key) {
		SharedPreferences sharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreference.contains(key);
	}

	/**
	 * Boolean, Float, Integer and Long defaults select the matching getter; anything else is cast
	 * to String, so a null default reads a string with a null fallback. For example
	 * getPreference(KEY_SHOW_ADD_ICON, true) returns true until a boolean is stored under that
	 * key.
	 */
	public static Object getPreference(String key, Object defaultValue) {
		SharedPreferences sharedPreferences = Browser.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Object result = null;
		if (defaultValue instanceof Boolean) {
			result = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			result = sharedPreferences.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Integer) {
			result = sharedPreferences.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			result = sharedPreferences.getLong(key, (Long) defaultValue);
		} else {
			result = sharedPreferences.getString(key, (String) defaultValue);
		}
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	public static Map<String,?> getAllPreferences(){
		SharedPreferences sharedPreferences = Browser.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getAll();
	}

	/**
	 * The same type dispatch as getPreference picks the editor's put method, and values of any
	 * other class reach the String cast. commit writes synchronously and its boolean result is
	 * ignored.
	 */
	public static void putPreference(String key, Object value) {
		SharedPreferences.Editor editor = Browser.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/**
	 * Opens the file through the given context instead of Browser.getInstance().
	 */
	public static void removePreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}
}
