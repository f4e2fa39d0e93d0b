package com.lanredor.browser.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * ViewColorUtil 是一个视图颜色工具类，用于：
 *
 * <ul>
 *   <li>递归将 View 树中所有子视图透明度置为零（setViewsTransparent）</li>
 *   <li>混合两种颜色，按比例进行插值（blendColors）</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>View / ViewGroup — 视图层级遍历</li>
 *   <li>Color 位运算 — 颜色混合计算</li>
 * </ul>
 */
public class ViewColorUtil {

    private static final float TRANSPARENT_ALPHA = 0.0f;

    private static final int SHIFT_24 = 24;
    private static final int SHIFT_16 = 16;
    private static final int SHIFT_8 = 8;
    private static final int SHIFT_4 = 4;

    private static final int MASK_BYTE = 0xff;

    /**
     * Sets alpha 0 on the group and on every descendant, recursing through nested groups. The
     * views keep their layout and still receive touches; only drawing is hidden.
     */
    public static void setViewsTransparent(ViewGroup viewGroup) {
        viewGroup.setAlpha(TRANSPARENT_ALPHA);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                setViewsTransparent((ViewGroup) child);
            } else {
                child.setAlpha(TRANSPARENT_ALPHA);
            }
        }
    }

    /**
     * Blends two color values by performing linear interpolation of their
     * individual alpha, red, green, and blue components.
     *
     * @param ratio  the ratio for the interpolation.
     * @param color1 the first color.
     * @param color2 the second color.
     * @return the color whose fractional value is given by ratio and lies between color1 and color2.
     */
    public static int blendColors(float ratio, int color1, int color2) {
        // Each channel is masked to an unsigned byte, so an alpha above 0x7f survives the
        // sign-extending shift.
        int minA = (color1 >> SHIFT_24) & MASK_BYTE;
        int minR = (color1 >> SHIFT_16) & MASK_BYTE;
        int minG = (color1 >> SHIFT_8) & MASK_BYTE;
        int minB = color1 & MASK_BYTE;
        // These hold the signed per-channel difference color2 - color1, in the range -255..255.
        int maxA = ((color2 >> SHIFT_24) & MASK_BYTE) - minA;
        int maxR = ((color2 >> SHIFT_16) & MASK_BYTE) - minR;
        int maxG = ((color2 >> SHIFT_8) & MASK_BYTE) - minG;
        int maxB = (color2 & MASK_BYTE) - minB;
        // ratio 0 gives color1 and 1 gives color2, and the cast truncates. For example, red 0x20
        // to 0x80 at 0.5 gives 0x20 + 0x30 = 0x50. ratio is not clamped; keep it in 0..1 so each
        // channel stays within 0..255.
        return (minA + (int) (ratio * maxA)) << SHIFT_24 |
                (minR + (int) (ratio * maxR)) << SHIFT_16 |
                (minG + (int) (ratio * maxG)) << SHIFT_8 |
                (minB + (int) (ratio * maxB));
    }
}
