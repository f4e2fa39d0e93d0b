/*
 * Download lifecycle states whose integer codes are their ordinals, so reordering the constants
 * changes every code.
 */
package com.draverel.swan.request;

public enum DownloadState {
    intialized, ready, active, paused, stopped, completed, deleted;

    /**
     * Linear search over values(); for example, 2 yields active, and any value outside 0..6 throws
     * IllegalArgumentException.
     */
    public static DownloadState fromOrdinal(int value) {
        DownloadState[] items = DownloadState.values();
        for (int i = 0; i < items.length; i++) {
            if (items[i].ordinal() == value) {
                return items[i];
            }
        }
        throw new IllegalArgumentException("invalid swan state value");
    }

    public int getCode() {
        return this.ordinal();
    }
}
