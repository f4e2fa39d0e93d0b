package com.lanredor.browser.util;

/**
 * ClickDebouncer 是一个快速重复点击去抖过滤器，用于：
 *
 * <ul>
 *   <li>判断在 2 秒时间窗口内是否收到相同按键（isRepeatedKey）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>System.currentTimeMillis — 记录点击时间</li>
 *   <li>DEBOUNCE_MS 常量 — 2000ms 去抖阈值</li>
 * </ul>
 */
public class ClickDebouncer {
    private static long lastClickTime = 0;
    private static final int DEBOUNCE_MS = 2000;
    private static int lastKey = 0;

    /**
     * Only the same key pressed again within 2000 ms counts as a repeat. A key change updates
     * lastKey and lastClickTime, so a repeat is compared with the last press of that key. The
     * state is static and shared by all callers.
     */
    public static boolean isRepeatedKey(int key) {
        long currentTime = System.currentTimeMillis();
        if (lastKey == key) {
            if (currentTime - lastClickTime > DEBOUNCE_MS) {
                lastClickTime = currentTime;
                return false;
            } else {
                return true;
            }
        } else {
            lastKey = key;
            lastClickTime = currentTime;
            return false;
        }
    }

}
