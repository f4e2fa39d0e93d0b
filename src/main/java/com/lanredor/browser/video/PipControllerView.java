/*
 * Control overlay for the floating player, with play/pause, close, full-screen and scale buttons
 * over a loading bar. The player library calls attach to hand over the wrapper that toggles
 * playback. It then reports play states, each of which shows its own set of controls, and
 * visibility changes, which show or hide the four buttons together with an animation. Close and
 * full-screen act through the PipManager singleton, and scale drags go to the listener given at
 * construction.
 */
package com.lanredor.browser.video;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanredor.browser.R;
import com.draverel.video.controller.ControlComponent;
import com.draverel.video.controller.ControlWrapper;
import com.draverel.video.player.VideoView;
import com.draverel.video.ui.ScaleImageView;

public class PipControllerView extends FrameLayout implements ControlComponent, View.OnClickListener {

    private ImageView playButton;
    private ImageView closeButton;
    private ImageView fullscreenButton;
    private ProgressBar loadingBar;
    private ScaleImageView scaleView;
    private ControlWrapper controller;

    /**
     * The listener receives the scale handle's drags; FloatVideoController passes itself so that
     * those drags resize the window.
     */
    public PipControllerView(@NonNull Context context, ScaleImageView.OnScaledListener scaledListener) {
        this(context, null, scaledListener);
    }

    public PipControllerView(@NonNull Context context, @Nullable AttributeSet attrs, ScaleImageView.OnScaledListener scaledListener) {
        this(context, attrs, 0, scaledListener);
    }

    public PipControllerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, ScaleImageView.OnScaledListener scaledListener) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.pip_controller_view, this, true);
        playButton = findViewById(R.id.start_play);
        loadingBar = findViewById(R.id.loading);
        closeButton = findViewById(R.id.btn_close);
        fullscreenButton = findViewById(R.id.btn_enter_fullscreen);
        scaleView = findViewById(R.id.btn_scale);
        // With a null listener, the scale handle reports nothing.
        if (scaledListener != null) {
            scaleView.setOnScaledListener(scaledListener);
        }
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
    }

    @Override
    public void attach(@NonNull ControlWrapper controller) {
        // Holds the wrapper that the play button and the buffered state use.
        this.controller = controller;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_ERROR:
                loadingBar.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.GONE);
                scaleView.setVisibility(View.GONE);
                // Raises this overlay above its siblings, so its close button sits on top after an
                // error.
                bringToFront();
                break;
            case VideoView.STATE_PREPARING:
                playButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                scaleView.setVisibility(View.GONE);
                break;
            case VideoView.STATE_PREPARED:
                playButton.setVisibility(View.GONE);
                closeButton.setVisibility(VISIBLE);
                fullscreenButton.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                scaleView.setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
                // The play button's selected state tracks whether playback runs. It is set on
                // idle, playing, paused and buffered; on buffered it mirrors the wrapper's
                // isPlaying, so that case needs attach to have run first.
                playButton.setSelected(false);
                playButton.setVisibility(VISIBLE);
                closeButton.setVisibility(VISIBLE);
                fullscreenButton.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                scaleView.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                playButton.setSelected(true);
                playButton.setVisibility(GONE);
                closeButton.setVisibility(GONE);
                fullscreenButton.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                scaleView.setVisibility(GONE);
                break;
            case VideoView.STATE_PAUSED:
                playButton.setSelected(false);
                playButton.setVisibility(VISIBLE);
                closeButton.setVisibility(VISIBLE);
                fullscreenButton.setVisibility(VISIBLE);
                scaleView.setVisibility(VISIBLE);
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Completion changes only the play and close buttons, and the other controls keep
                // whatever the previous state left.
                playButton.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
                bringToFront();
                break;
            case VideoView.STATE_BUFFERING:
                playButton.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
                fullscreenButton.setVisibility(GONE);
                loadingBar.setVisibility(VISIBLE);
                scaleView.setVisibility(GONE);
                break;
            case VideoView.STATE_BUFFERED:
                playButton.setVisibility(GONE);
                closeButton.setVisibility(VISIBLE);
                fullscreenButton.setVisibility(GONE);
                loadingBar.setVisibility(GONE);
                scaleView.setVisibility(GONE);
                playButton.setSelected(controller.isPlaying());
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The play button's visibility acts as the flag for the whole group, so a repeat call with
        // the same visibility does nothing and no animation restarts.
        if (isVisible && playButton.getVisibility() != VISIBLE) {
            playButton.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            fullscreenButton.setVisibility(VISIBLE);
            scaleView.setVisibility(VISIBLE);
            playButton.startAnimation(anim);
            closeButton.startAnimation(anim);
            fullscreenButton.startAnimation(anim);
            scaleView.startAnimation(anim);
        } else if (!isVisible && playButton.getVisibility() != GONE) {
            playButton.setVisibility(GONE);
            closeButton.setVisibility(GONE);
            fullscreenButton.setVisibility(GONE);
            scaleView.setVisibility(GONE);
            playButton.startAnimation(anim);
            closeButton.startAnimation(anim);
            fullscreenButton.startAnimation(anim);
            scaleView.startAnimation(anim);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void onScreenStateChanged(int screenState, int orientation) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Detaching must come first, because release returns early while the window is attached.
        if (id == R.id.btn_close) {
            PipManager.getInstance().detachPip();
            PipManager.getInstance().release();
        } else if (id == R.id.start_play) {
            // Depends on attach having supplied the wrapper.
            controller.togglePlay();
        } else if (id == R.id.btn_enter_fullscreen) {
            //回到正常模式
            if(PipManager.getInstance().getActivityClass() != null) {
                // Opens the activity PipManager last recorded, in a new task, because this view
                // sits in an overlay window rather than inside an activity.
                Intent intent = new Intent(getContext(), PipManager.getInstance().getActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

}
