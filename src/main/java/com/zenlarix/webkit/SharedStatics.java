/*
 * Declares, without implementing, engine-wide switches: ad and script blocking with a per-type
 * blocked count, an ffmpeg toggle, and setting or clearing a proxy override with a listener and
 * executor.
 */
package com.zenlarix.webkit;

import java.util.concurrent.Executor;

public abstract class SharedStatics {
    public static final int AD_POPUP = 0;
    public static final int AD_IMAGE = 4;
    public static final int AD_SCRIPT = 3;

    public abstract void setAdBlockEnabled(boolean value);
    public abstract void setScriptBlockEnabled(boolean value);
    /**
     * adType takes one of the AD_ codes above; their values 0, 4 and 3 do not form a contiguous
     * range.
     */
    public abstract int getAdsBlocked(int adType);
    public abstract void initAdBlock(String path, boolean update);
    public abstract void initAdBlockComplete();

    public abstract void setFfmpegEnabled(boolean enable);
    public abstract boolean getFfmpegEnabled();

    public abstract void setProxyOverride(String[][] rules, String[] bypass,
                                          Runnable listener, Executor executor);
    public abstract void clearProxyOverride(Runnable listener, Executor executor);
}
