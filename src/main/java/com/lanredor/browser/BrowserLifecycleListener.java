/*
 * Gives the activity a single object to hand its Android callbacks to. There is one method for
 * each of them: lifecycle steps, saved state, new intents and activity results, key, touch,
 * trackball and generic motion dispatch, options and context menus, and action modes. The methods
 * that return a value report whether the callback was consumed.
 */
package com.lanredor.browser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * What the browser activity hands on to its controller: lifecycle, intents, results, keys,
 * touches and menus. A boolean result of true means the event was handled.
 */
public interface BrowserLifecycleListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Unlike the platform's context-menu callback, this one also receives the x and y of the point
     * where the menu was opened.
     */
    void onCreateContextMenuAt(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, float x, float y);

    void onStart();

    void onNewIntent(Intent intent);

    void onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    boolean onContextItemSelected(MenuItem item);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean dispatchGenericMotionEvent(MotionEvent ev);

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean dispatchTrackballEvent(MotionEvent ev);

    boolean onPrepareMenu(Menu menu);

    /**
     * Receives the bundle that the saved state is written into.
     */
    void onSaveState(Bundle bundle);

    void onBackPressed();

    void onActionModeFinished(ActionMode mode);

    void onActionModeStarted(ActionMode mode);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    void onLowMemory();

    boolean onMenuOpened(int featureId, Menu menu);

    void onPause();

    void onResume();

    boolean onSearchRequested();

    void onIntentChanged(Intent intent);

    void onMenuClosed(Menu menu);
}
