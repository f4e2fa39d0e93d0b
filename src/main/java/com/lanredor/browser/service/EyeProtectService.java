/*
 * Lays a full-screen, tinted, untouchable overlay window over the screen and drives it through the
 * binder returned from onBind. showOverlay adds the window, updateLevel recolors it when shown and
 * otherwise shows it, and hideOverlay removes it. A level maps to one ARGB color through
 * computeColor. Each window operation is posted to the UI thread through ThreadUtils, and
 * overlayShown records whether an add succeeded. onCreate must run first, since it builds the
 * overlay view and the window parameters that every other method uses.
 */
package com.lanredor.browser.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanredor.browser.util.ThreadUtils;

public class EyeProtectService extends Service {

    private FrameLayout overlay;
    private WindowManager.LayoutParams layoutParams;
    private boolean overlayShown = false;

    /**
     * Callers may invoke these methods on any thread, so each helper they call posts its window
     * work to the UI thread.
     */
    private IEyeProtectService.EyeProtectStub binder = new IEyeProtectService.EyeProtectStub() {
        @Override
        public void updateLevel(int level) throws RemoteException {
            applyAlpha(level);
        }

        @Override
        public void showOverlay(int level) throws RemoteException {
            EyeProtectService.this.showOverlay(level);
        }

        @Override
        public void hideOverlay() throws RemoteException {
            EyeProtectService.this.hideOverlay();
        }
    };

    private void applyAlpha(final int level) {
        // Before the first successful add there is nothing to recolor, so showOverlay both colors
        // and adds the window.
        if (!overlayShown) {
            showOverlay(level);
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overlay != null) {
                        overlay.setBackgroundColor(computeColor(level));
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        wm.updateViewLayout(overlay, layoutParams);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Clamps the level to 10..80 and scales it to t = level / 80; level 40 gives t = 0.5 and
     * argb(90, 105, 95, 30), and level 80 gives argb(180, 10, 10, 0), so higher levels mean a
     * darker and more opaque tint.
     */
    private int computeColor(int level) {
        if (level < 10) level = 10;
        if (level > 80) level = 80;
        float t = level / 80f;
        int r = (int) (200 - t * 190);
        int g = (int) (180 - t * 170);
        int b = (int) (60 - t * 60);
        int a = (int) (t * 180);
        return Color.argb(a, r, g, b);
    }

    private void showOverlay(final int level) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                overlay.setBackgroundColor(computeColor(level));
                final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                try {
                    // overlayShown becomes true only when addView returns normally, so a failed
                    // add leaves later updateLevel calls trying to show it again.
                    wm.addView(overlay, layoutParams);
                    overlayShown = true;
                } catch (Exception e) {
                    // Without the overlay permission nothing shows; no retry, which would loop.
                }
            }
        });
    }

    private void hideOverlay() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overlay != null) {
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        // If the overlay was never added, removeView fails, the catch absorbs it,
                        // and overlayShown keeps its value.
                        wm.removeView(overlay);
                        overlayShown = false;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        overlay = new FrameLayout(this);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O onward; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches and key input pass through to whatever is
        // under the tint.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public void onDestroy() {
        // The removal is posted to the UI thread, so it runs after onDestroy has returned.
        hideOverlay();
    }

}
