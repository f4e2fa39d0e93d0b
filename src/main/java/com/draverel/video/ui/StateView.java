/*
 * Gives CompleteView and ErrorView their shared behavior: a centered white notice covering the
 * video, hidden until onPlayStateChanged reports the one state it was built for. A tap on the
 * notice toggles play through the ControlWrapper stored by attach.
 */
package com.draverel.video.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.draverel.video.controller.ControlComponent;
import com.draverel.video.controller.ControlWrapper;

/**
 * A notice over the whole video, shown only in one play state; a tap plays again.
 */
abstract class StateView extends TextView implements ControlComponent {

    private final int shownState;
    private ControlWrapper controlWrapper;

    StateView(Context context, int shownState, String text) {
        super(context);
        this.shownState = shownState;
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        // attach must have run before the first tap, since the listener calls the wrapper it
        // stores.
        setOnClickListener(v -> controlWrapper.togglePlay());
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Any other state hides the notice again.
        setVisibility(playState == shownState ? VISIBLE : GONE);
    }
}
