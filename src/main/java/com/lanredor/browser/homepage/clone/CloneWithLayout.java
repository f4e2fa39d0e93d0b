/*
 * A clone source that also reports the Rect where the original content sits.
 */
package com.lanredor.browser.homepage.clone;

import android.graphics.Rect;

public interface CloneWithLayout extends CloneDrawer {

    /**
     * @return 被克隆视图的位置
     */
    Rect getLayout();

}
