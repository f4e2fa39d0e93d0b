/*
 * Supplies a do-nothing BrowserLifecycleListener: each void callback has an empty body and each
 * boolean callback returns false. Code holding this object can call any lifecycle, menu, key or
 * motion hook without a null check and without side effects. One shared instance is exposed
 * through INSTANCE. The object carries no state, so it can be handed to any number of callers at
 * once.
 */
package com.lanredor.browser.listener;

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

import com.lanredor.browser.BrowserLifecycleListener;

/**
 * EmptyBrowserListener 是一个空实现的 BrowserLifecycleListener。
 *
 * <p>可通过 {@link #INSTANCE} 获取单例。
 *
 * 生命周期回调：
 * <ul>
 *   <li>所有方法均为空实现，返回 false / 不做任何事</li>
 * </ul>
 *
 * 主要依赖：
 * <ul>
 *   <li>BrowserLifecycleListener — 生命周期监听器契约</li>
 * </ul>
 */
public class EmptyBrowserListener implements BrowserLifecycleListener {

    /**
     * Shared instance created when the class loads; because the object has no fields, reusing it
     * everywhere behaves the same as creating new ones.
     */
    public static EmptyBrowserListener INSTANCE = new EmptyBrowserListener();

    /**
     * Private, so INSTANCE is the only way code outside this class obtains an object.
     */
    private EmptyBrowserListener() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreateContextMenuAt(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, float x, float y) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {

    }

    /**
     * Returning false here and in the other menu hooks reports that nothing was handled, the
     * meaning these return values have in the Android callbacks of the same names.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return false;
    }

    /**
     * Like every dispatch method here, this returns false, so the event is reported as not
     * consumed by this listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onPrepareMenu(Menu menu) {
        return false;
    }

    /**
     * Writes nothing into the bundle, so no state is saved.
     */
    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public void onIntentChanged(Intent intent) {

    }

    @Override
    public void onMenuClosed(Menu menu) {

    }
}
