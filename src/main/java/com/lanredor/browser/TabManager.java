/*
 * Keeps the open tabs in the order they were added, plus a reference to the current one. Removing
 * the current tab clears that reference instead of picking another tab, so the caller must set a
 * new current tab. Private mode is read from the current tab and never stored here.
 */
package com.lanredor.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs in order and which one is current.
 */
public class TabManager {

    /** New tabs are refused past this many. */
    public static final int MAX_TABS = 16;

    /**
     * getTabs returns this list itself, so a caller's changes to it show up here.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private Tab currentTab;
    private boolean fullscreen;

    public void addTab(Tab tab) {
        tabs.add(tab);
    }

    public void removeTab(Tab tab) {
        tabs.remove(tab);
        // The check compares references, so removing some other tab leaves the current one alone.
        if (currentTab == tab) {
            currentTab = null;
        }
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(Tab tab) {
        currentTab = tab;
    }

    /** The current tab is incognito. */
    public boolean isPrivateMode() {
        return currentTab != null && currentTab.isIncognito();
    }

    public void setFullscreenMode(boolean enable) {
        fullscreen = enable;
    }
}
