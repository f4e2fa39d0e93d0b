/*
 * Builds the control layer in code rather than from a layout: initView adds an ErrorView, a
 * CompleteView and a ControlBar as control components. ControlBar holds a loading spinner, a
 * title, a play label and a row of action buttons, all inside a controls frame that is shown or
 * hidden with the controller's visibility. The play label and the overlays follow the play states
 * the controller passes on. The action buttons read videoView and hand its screenshot, URL and
 * title to the view's VideoDelegate when one is set.
 */
package com.draverel.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draverel.video.controller.BaseVideoController;
import com.draverel.video.controller.ControlComponent;
import com.draverel.video.controller.ControlWrapper;
import com.draverel.video.player.VideoView;

/**
 * The player screen's controls: title, play/pause, a loading spinner, and screenshot, share,
 * download and floating-window buttons that go to the player's VideoDelegate.
 */
public class StandardVideoController extends BaseVideoController {

    private ControlBar controlBar;

    public StandardVideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // There is no layout resource; initView builds every view in code.
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        controlBar = new ControlBar(getContext());
        addControlComponent(new ErrorView(getContext()), new CompleteView(getContext()), controlBar);
    }

    /**
     * controlBar is only created in initView, so this must be called after it; showTitle false
     * removes the title from the layout.
     */
    public void setTitle(String title, boolean showTitle) {
        controlBar.title.setText(title);
        controlBar.title.setVisibility(showTitle ? VISIBLE : GONE);
    }

    private class ControlBar extends FrameLayout implements ControlComponent {
        final TextView title;
        final TextView play;
        final ProgressBar loading;
        final FrameLayout controls;
        ControlWrapper controlWrapper;

        ControlBar(Context context) {
            super(context);
            loading = new ProgressBar(context);
            addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            controls = new FrameLayout(context);
            controls.setVisibility(GONE);
            addView(controls);
            // The title has no listener and sits at the top of the controls. The play label sits
            // in their center and toggles play through the wrapper that attach supplies.
            title = button("", Gravity.TOP, null);
            play = button("Play", Gravity.CENTER, v -> controlWrapper.togglePlay());
            // Buttons made with gravity 0 are not placed by button; they go into this row instead,
            // which is anchored at the bottom center.
            LinearLayout buttons = new LinearLayout(context);
            buttons.addView(button("Screenshot", 0, v -> {
                Bitmap bitmap = videoView.doScreenShot();
                // Nothing is saved when no frame could be taken or no delegate is set.
                if (bitmap != null && delegate() != null) {
                    delegate().onSaveScreenShot(bitmap, videoView.getUrl(), videoView.getVideoTitle());
                }
            }));
            buttons.addView(button("Share", 0, v -> {
                if (delegate() != null) {
                    // Sharing passes a screenshot taken at that moment, which may be null, along
                    // with the title and URL.
                    delegate().onShareVideo(videoView.getVideoTitle(), videoView.getUrl(), videoView.doScreenShot());
                }
            }));
            buttons.addView(button("Download", 0, v -> {
                if (delegate() != null) {
                    delegate().onStartDownload(videoView.getUrl());
                }
            }));
            buttons.addView(button("Float", 0, v -> {
                if (delegate() != null) {
                    delegate().onStartPlayInPIP();
                }
            }));
            controls.addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        /** A white word on the dimmed video; placed in the controls when a gravity is given. */
        private TextView button(String text, int gravity, View.OnClickListener listener) {
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x66000000);
            // Padding is 12 dp converted to pixels, for example 24 px at density 2.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            if (listener != null) {
                view.setOnClickListener(listener);
            }
            if (gravity != 0) {
                controls.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
            }
            return view;
        }

        /**
         * The delegate is read on every tap, so a delegate set on the VideoView later is still
         * used.
         */
        private VideoView.VideoDelegate delegate() {
            return videoView.getVideoDelegate();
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
        public void onVisibilityChanged(boolean isVisible, Animation anim) {
            // Only the controls frame follows visibility; the spinner is its sibling and keeps its
            // own state.
            controls.setVisibility(isVisible ? VISIBLE : GONE);
            controls.startAnimation(anim);
        }

        @Override
        public void onPlayStateChanged(int playState) {
            // The spinner shows while preparing or buffering, and the label reads Pause only while
            // playing and Play in every other state.
            boolean loads = playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_BUFFERING;
            loading.setVisibility(loads ? VISIBLE : GONE);
            play.setText(playState == VideoView.STATE_PLAYING ? "Pause" : "Play");
        }
    }
}
