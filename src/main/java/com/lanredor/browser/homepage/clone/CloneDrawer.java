/*
 * Callback that paints a copy of some content onto the Canvas it is given.
 */
package com.lanredor.browser.homepage.clone;

import android.graphics.Canvas;

public interface CloneDrawer {
    void drawClone(Canvas canvas);
}
