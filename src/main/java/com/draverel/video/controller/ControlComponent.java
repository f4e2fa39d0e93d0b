/*
 * Only attach, getView and onPlayStateChanged must be implemented; the other callbacks default to
 * doing nothing, so a component overrides just the states it reacts to.
 */
package com.draverel.video.controller;

import android.view.View;
import android.view.animation.Animation;

/**
 * One part of a controller's overlay; the controller tells it each state of the player.
 */
public interface ControlComponent {

    void attach(ControlWrapper controlWrapper);

    View getView();

    default void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    void onPlayStateChanged(int playState);

    default void onPlayerStateChanged(int playerState) {
    }

    default void onScreenStateChanged(int screenState, int orientation) {
    }

    default void onLockStateChanged(boolean isLocked) {
    }
}
