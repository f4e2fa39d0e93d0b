package com.lanredor.browser.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DateFormatUtil 是一个日期格式化工具类，用于：
 *
 * <ul>
 *   <li>线程安全的 SimpleDateFormat 缓存（getThreadFormat）</li>
 *   <li>将 Unix 时间戳格式化为 "yyyy-MM-dd HH:mm" 字符串（formatTimestamp）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>SimpleDateFormat — 日期格式化</li>
 *   <li>ThreadLocal — 线程安全缓存</li>
 *   <li>Locale.getDefault() — 本地化</li>
 * </ul>
 */
public class DateFormatUtil {
    /**
     * Shared template with the locale fixed at class load. Format through getThreadFormat instead
     * of using this instance directly.
     */
    public static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal<>();

    /**
     * Caches one format per thread whatever the argument. The first format passed on a thread is
     * cloned and then returned on later calls, even if a different pattern is passed.
     */
    public static SimpleDateFormat getThreadFormat(SimpleDateFormat format) {
        if (threadFormat.get() == null) {
            // Each thread keeps its own copy, SimpleDateFormat is not thread-safe
            threadFormat.set((SimpleDateFormat) format.clone());
        }
        return threadFormat.get();
    }

    public static String formatTimestamp(String timestamp) {
        // timestamp must be epoch milliseconds written as decimal text. Null or non-numeric input
        // throws NumberFormatException.
        Date time = new Date(Long.valueOf(timestamp));
        SimpleDateFormat format = DateFormatUtil.getThreadFormat(DateFormatUtil.MINUTE_FORMAT);
        return format.format(time);
    }

}
