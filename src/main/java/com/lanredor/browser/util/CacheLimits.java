/*
 * Holds fixed numbers: a cache size limit and a set of int request codes.
 */
package com.lanredor.browser.util;

/**
 * CacheLimits 定义缓存相关的常量：
 *
 * <ul>
 *   <li>最大缓存字节数（100KB）</li>
 *   <li>RequestCodes — 请求码常量（16-23）</li>
 * </ul>
 */
public class CacheLimits {
    /**
     * 100 * 1024 = 102400 bytes.
     */
    public static final int MAX_CACHE_BYTES = 100 * 1024;
    /**
     * Each constant's value matches the number in its name.
     */
    public static class RequestCodes {
        public static final int REQUEST_CODE_16 = 16;
        public static final int REQUEST_CODE_18 = 18;
        public static final int REQUEST_CODE_19 = 19;
        public static final int REQUEST_CODE_21 = 21;
        public static final int REQUEST_CODE_22 = 22;
        public static final int REQUEST_CODE_23 = 23;
    }
}
