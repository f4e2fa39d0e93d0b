/*
 * The launcher activity wires BookmarkTab and PhoneUi to each other and registers the tab as the
 * settings' tab host. It then starts the tab with the launch intent. Every lifecycle call, result,
 * key, touch, back press, search and context menu is forwarded to that tab as the controller. The
 * last touch point is remembered so a context menu can be placed where the finger was. Between
 * creation and destruction the controller is the tab; outside that window it is an empty
 * placeholder.
 */
package com.lanredor.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanredor.browser.download.DownloadNetworkMonitor;
import com.lanredor.browser.listener.EmptyBrowserListener;

/**
 * The browser's main screen, the launcher. It builds the controller and the screen, opens the
 * first tab, and hands its lifecycle, intents, results, keys and touches on to the controller.
 */
public class BrowserActivity extends FragmentActivity {

    /**
     * A placeholder instead of null, so forwarding callbacks never meet a null controller before
     * onCreate assigns the tab or after onDestroy.
     */
    private BrowserLifecycleListener controller = EmptyBrowserListener.INSTANCE;
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookmarkTab bookmarkTab = new BookmarkTab(this);
        // The UI is built with the tab, and the tab gets the UI back on the next line, so both
        // hold each other before start.
        PhoneUi ui = new PhoneUi(this, bookmarkTab);
        bookmarkTab.setUi(ui);
        BrowserSettings.getInstance().setTabHost(bookmarkTab);
        bookmarkTab.setHomePageHelper(new HomePageHelper(bookmarkTab, this));
        controller = bookmarkTab;
        // Start runs last, once UI, tab host and home page helper are all in place.
        bookmarkTab.start(getIntent());
        DownloadNetworkMonitor.getInstance().register(this);
    }

    public BookmarkTab getController() {
        // The cast holds only between onCreate and onDestroy; on the placeholder it throws.
        return (BookmarkTab) controller;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before the controller acts on it.
        setIntent(intent);
        controller.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // The controller pauses before the framework pause, the reverse of onResume.
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DownloadNetworkMonitor.getInstance().unregister(this);
        controller.onDestroy();
        // Swapping in the placeholder keeps late callbacks from reaching the destroyed tab.
        controller = EmptyBrowserListener.INSTANCE;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees the key first; the framework handles it only when the controller
        // returns false.
        return controller.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded on every touch, before dispatch, for onCreateContextMenu below.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        return controller.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built by the controller alone, at the last recorded touch point.
        controller.onCreateContextMenuAt(menu, v, menuInfo, lastTouchX, lastTouchY);
    }

    @Override
    public boolean onSearchRequested() {
        return controller.onSearchRequested();
    }
}
