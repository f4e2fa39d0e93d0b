/*
 * The fields are public, with no accessors, and are set directly when the share list is built.
 */
package com.lanredor.browser.bean;

import android.graphics.drawable.Drawable;

/**
 * One share target of the share sheet: an app (package, label, icon), or a local entry without a
 * package.
 */
public class ShareAppInfoBean {
    public String mPkgName;
    public String mAppName;
    public Drawable mAppIcon;
}
