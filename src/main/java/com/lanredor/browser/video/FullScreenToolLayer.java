package com.lanredor.browser.video;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.download.DownloadNetworkMonitor;

/**
 * The control layer over a full-screen video: a tap shows or hides it, Back leaves full screen.
 */
public class FullScreenToolLayer implements PlayerControls, PlayerControls.PlaybackListener,
        DownloadNetworkMonitor.NetworkChangeListener {

    private final BaseUi ui;
    private final FrameLayout layer;
    private View videoView;
    private ControlsVisibilityListener visibilityListener;

    public FullScreenToolLayer(BaseUi ui) {
        this.ui = ui;
        layer = new FrameLayout(ui.getActivity());
        layer.setOnClickListener(v -> {
            if (layer.getAlpha() == 0f) {
                show();
            } else {
                hide();
            }
        });
    }

    @Override
    public View getView() {
        return layer;
    }

    @Override
    public void setView(View view) {
        videoView = view;
    }

    @Override
    public void show() {
        layer.setAlpha(1f);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
    }

    @Override
    public void hide() {
        layer.setAlpha(0f);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    @Override
    public void setControlsVisibilityListener(ControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void reset() {
        hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ui.hideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public void onVideoListenerSet() {
        show();
    }

    @Override
    public void onConnectivityChanged() {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
        show();
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        if (!fullscreen) {
            ui.hideCustomView();
        }
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onMuteChanged(boolean mute) {
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onErrorMessage(String error) {
    }

    @Override
    public void onComplete() {
        show();
    }
}
