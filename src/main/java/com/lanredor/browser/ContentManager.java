/*
 * Keeps the tab it follows and derives its state from that tab. onTabChanged, update, onResume and
 * reset all recompute the state, while hide and clear force it to hidden.
 */
package com.lanredor.browser;

/**
 * The state of the content shown over the current tab: 0 when none is shown, 1 while the home
 * page covers the tab.
 */
public class ContentManager {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_HOME = 1;

    private int state = STATE_HIDDEN;
    private Tab tab;

    public int getState() {
        return state;
    }

    public void onTabChanged(Tab newTab) {
        tab = newTab;
        update();
    }

    /** Follows the tab: home page content for a tab at the home page, none otherwise. */
    public void update() {
        state = tab != null && tab.isHomepage() ? STATE_HOME : STATE_HIDDEN;
    }

    public void hide() {
        // Forces hidden only until the next recompute. For example, onResume shows the home page
        // again if the tab is still there.
        state = STATE_HIDDEN;
    }

    public void onResume() {
        update();
    }

    public void clear() {
        state = STATE_HIDDEN;
    }

    public void reset() {
        update();
    }

    public void release() {
        // With the tab dropped, every later update yields hidden until onTabChanged supplies a new
        // tab.
        tab = null;
        state = STATE_HIDDEN;
    }
}
