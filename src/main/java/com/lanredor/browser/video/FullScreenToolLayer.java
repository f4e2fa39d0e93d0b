/*
 * Builds a bar view that the player shows over a full-screen video, and answers both the player's
 * control calls and its playback events. Visibility is kept only in the layer's alpha: a tap
 * toggles it, and a pause, completion or newly set listener brings it back, each time telling the
 * visibility listener. Back presses and leaving full screen both go to BaseUi.hideCustomView.
 * Every show refreshes the battery and signal readings.
 */
package com.lanredor.browser.video;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.R;
import com.lanredor.browser.download.DownloadNetworkMonitor;
import com.lanredor.browser.network.NetworkHelper;
import com.lanredor.browser.view.BatteryView;
import com.lanredor.browser.view.MobileSignalView;

/**
 * The control layer over a full-screen video: a bar with back, the video's title, the network and
 * the battery. A tap shows or hides it; back, or the page leaving full screen, closes the video.
 */
public class FullScreenToolLayer implements PlayerControls, PlayerControls.PlaybackListener,
        DownloadNetworkMonitor.NetworkChangeListener {

    private final BaseUi ui;
    private final View layer;
    private final TextView title;
    private final MobileSignalView signal;
    private final BatteryView battery;
    private View videoView;
    private ControlsVisibilityListener visibilityListener;

    public FullScreenToolLayer(BaseUi ui) {
        this.ui = ui;
        // The layout is inflated with no parent, so its root layout params are dropped until the
        // player adds getView to its own container.
        layer = LayoutInflater.from(ui.getActivity()).inflate(R.layout.video_tool_layer, null);
        title = layer.findViewById(R.id.video_title);
        signal = layer.findViewById(R.id.video_signal);
        battery = layer.findViewById(R.id.video_battery);
        layer.findViewById(R.id.video_back).setOnClickListener(v -> ui.hideCustomView());
        // Alpha 0 stands for hidden. The view stays laid out and clickable, which is how a tap on
        // the unseen bar brings it back.
        layer.setOnClickListener(v -> {
            if (layer.getAlpha() == 0f) {
                show();
            } else {
                hide();
            }
        });
        showStatus();
    }

    private void showStatus() {
        // A null receiver only reads the sticky battery broadcast, so nothing is registered and
        // nothing needs unregistering.
        Intent status = layer.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status != null) {
            // Multiplying before dividing keeps precision: level 45 of scale 50 gives 4500 / 50 =
            // 90 percent, where dividing first would give 0.
            battery.setValue(status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / status.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        }
        onConnectivityChanged();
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
        showStatus();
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
        // Resetting only hides the bar; the title and the status readings stay as they were.
        hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ui.hideCustomView();
            // Only back is consumed; other keys return false for the host to handle.
            return true;
        }
        return false;
    }

    @Override
    public void onVideoListenerSet() {
        show();
    }

    /** Full signal while connected, none without a network. */
    @Override
    public void onConnectivityChanged() {
        signal.setValue(NetworkHelper.getInstance().getStatus() != NetworkHelper.NetworkStatus.NONE ? 100 : 0);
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
        // Entering full screen needs nothing; only leaving it closes the custom view.
        if (!fullscreen) {
            ui.hideCustomView();
        }
    }

    @Override
    public void onTitleChanged(String text) {
        title.setText(text);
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
