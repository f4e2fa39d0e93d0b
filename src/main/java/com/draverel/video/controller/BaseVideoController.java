/*
 * Keeps an ordered list of ControlComponents, adds each one's view as a child and forwards every
 * play, player and screen state it is given to all of them in the order added. A VideoView calls
 * setVideoView, which wraps the player in one ControlWrapper shared by all components: components
 * added before that are attached then, later ones at once. The showing flag flips on each tap on
 * the controller itself.
 */
package com.draverel.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.draverel.video.player.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay over a VideoView: its components follow the player's states, and a tap shows or
 * hides them.
 */
public abstract class BaseVideoController extends FrameLayout {

    private final List<ControlComponent> components = new ArrayList<>();
    private ControlWrapper controlWrapper;
    private boolean showing;
    protected VideoView videoView;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /** A layout of the controller's own to inflate into it, or 0 for none. */
    protected abstract int getLayoutId();

    protected void initView() {
        // getLayoutId runs from this class's constructor through initView, before a subclass's own
        // fields are set, so it must not depend on them.
        if (getLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        }
        setOnClickListener(v -> {
            if (showing) {
                hide();
            } else {
                show();
            }
        });
    }

    public void addControlComponent(ControlComponent... controlComponents) {
        for (ControlComponent component : controlComponents) {
            components.add(component);
            addView(component.getView());
            if (controlWrapper != null) {
                component.attach(controlWrapper);
            }
        }
    }

    /** Called by the VideoView this controller is put on. */
    public void setVideoView(VideoView player) {
        videoView = player;
        // A new wrapper is made each time, so calling setVideoView again reattaches every
        // component to the new player.
        controlWrapper = new ControlWrapper(player);
        for (ControlComponent component : components) {
            component.attach(controlWrapper);
        }
    }

    public void show() {
        setShowing(true);
    }

    public void hide() {
        setShowing(false);
    }

    private void setShowing(boolean show) {
        showing = show;
        // Showing fades alpha from 0 to 1 over 300 ms and hiding from 1 to 0; the same Animation
        // object goes to every component.
        Animation anim = new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f);
        anim.setDuration(300);
        for (ControlComponent component : components) {
            component.onVisibilityChanged(show, anim);
        }
    }

    public void setPlayState(int playState) {
        for (ControlComponent component : components) {
            component.onPlayStateChanged(playState);
        }
    }

    public void setPlayerState(int playerState) {
        for (ControlComponent component : components) {
            component.onPlayerStateChanged(playerState);
        }
    }

    public void setScreenState(int screenState, int orientation) {
        for (ControlComponent component : components) {
            component.onScreenStateChanged(screenState, orientation);
        }
    }
}
