/*
 * formatSize divides by 1024 until the value falls below 1024 or reaches TB, then prints one
 * decimal place; formatSpeed appends /s.
 */
package com.draverel.swan.util;

import java.util.Locale;

/**
 * Byte counts for display: 512 gives "512 B", 1536 gives "1.5 KB".
 */
public class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Plain bytes print from the original long with no decimal; Locale.US keeps a point as the
        // decimal mark.
        if (unit == 0) {
            return size + " " + UNITS[0];
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }
}
