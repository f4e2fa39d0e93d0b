/*
 * Shows a seek-bar popup above an anchor view that adjusts either the screen brightness or the
 * minimum font size. setupSeekBar loads the current value from BrowserSettings, and
 * onProgressChanged applies and saves each user change. A background thread polls every 100 ms
 * and, after more than 3 seconds without a change, posts to a Handler that dismisses the popup.
 * Each user change sets the shared lastActivityTime to 0, which restarts that countdown.
 */
package com.lanredor.browser.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.ViewUtils;
import com.lanredor.browser.analytics.Analytics;

public class ProgressSeekBarPopup implements SeekBar.OnSeekBarChangeListener {

    private int currentProgress = 0;
    /**
     * This starts at the font maximum; setupSeekBar replaces it according to type.
     */
    private int maxProgress = MAX_FONT_PROGRESS;

    private Context context;
    private View anchorView;
    /**
     * TYPE_FONT or TYPE_BRIGHTNESS; any other value takes the default branches.
     */
    private int type;
    private PopupWindow popupWindow;
    private SeekBar seekBar;
    private ImageView icon;

    public static final int TYPE_FONT = 0;
    public static final int TYPE_BRIGHTNESS = 1;

    /**
     * Stored font sizes are offset by this value from slider positions. Slider 0 means a stored 0,
     * and slider n above 0 means n + 6.
     */
    private static final int FONT_SIZE_OFFSET = 6;
    private static final int MAX_FONT_PROGRESS = 14;
    private static final int MAX_BRIGHTNESS_PROGRESS = 100;

    /**
     * Written on the UI thread and read by the dismiss thread, hence volatile. 0 means the
     * countdown restarts on the next poll.
     */
    private volatile long lastActivityTime;

    /**
     * The handler is tied to the looper of the thread that constructs this object, so the instance
     * must be built on a looper thread. Its dismiss call then runs there.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();
        }
    };

    // Dismisses the popup once the seek bar has been idle for more than 3 seconds
    private Thread dismissThread = new Thread(new Runnable() {
        @Override
        public void run() {
            boolean finished = false;
            while (!finished) {
                long currentTime = System.currentTimeMillis();
                // A value of 0 is replaced with the current time, so the 3-second wait counts from
                // this poll.
                if (lastActivityTime == 0) {
                    lastActivityTime = currentTime;
                } else {
                    long deltaTime = currentTime - lastActivityTime;
                    // Once this fires, the loop ends after sending a single dismiss message. The
                    // check runs every 100 ms, so dismissal comes about 3.0 to 3.1 s after the
                    // last change.
                    if (deltaTime > 3000) {
                        finished = true;
                        Message message = new Message();
                        dismissHandler.sendMessage(message);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    public ProgressSeekBarPopup(Context context, View anchorView, int type) {
        this.type = type;
        this.context = context;
        this.anchorView = anchorView;

        createPopup();
    }

    private View contentView;

    private void setupSeekBar() {
        icon = (ImageView) contentView.findViewById(R.id.progress_icon);
        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);

        switch (type) {
            case TYPE_BRIGHTNESS: {
                maxProgress = MAX_BRIGHTNESS_PROGRESS;
                icon.setImageResource(R.drawable.ic_browser_progress_brightness);
                float brightness = BrowserSettings.getInstance().getBrightness();
                // The default setting is a marker meaning no brightness was chosen, so the
                // screen's current brightness is used instead.
                if (brightness == DisplayUtils.DEFAULT_BRIGHTNESS) {
                    brightness = DisplayUtils.getScreenBrightness((Activity) context);
                }

                DisplayUtils.setScreenBrightness((Activity) context, brightness);

                // Example: a brightness of 0.457 truncates to progress 45.
                currentProgress = (int) (brightness * 100);
                break;
            }

            case TYPE_FONT: {
                maxProgress = MAX_FONT_PROGRESS;
                icon.setImageResource(R.drawable.ic_browser_progress_font);

                int size = BrowserSettings.getInstance().getPreferences().getInt("min_font_size", 0);
                currentProgress = size;
                // Example: a stored size of 14 gives slider 8. Any size of 6 or below, including
                // the default 0, gives slider 0.
                if (currentProgress > FONT_SIZE_OFFSET) {
                    currentProgress -= FONT_SIZE_OFFSET;
                } else {
                    currentProgress = 0;
                }

                break;
            }

            // For an unknown type, the raw font size is shown on a 0–100 scale with no icon.
            // onProgressChanged then saves nothing.
            default: {
                maxProgress = MAX_BRIGHTNESS_PROGRESS;
                int size = BrowserSettings.getInstance().getPreferences().getInt("min_font_size", 0);
                currentProgress = size;
                break;
            }
        }

        // The listener is attached before setProgress, but setProgress reports fromUser false, so
        // loading the value writes nothing back.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(maxProgress);
        seekBar.setProgress(currentProgress);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public int getType() {
        return type;
    }

    public void createPopup() {
        contentView = View.inflate(context, R.layout.browser_progress_seekbar, null);

        setupSeekBar();

        // The popup takes the anchor's current width, so the anchor must already be laid out or
        // the width is 0.
        popupWindow = new PopupWindow(contentView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.progress_text_size_style);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }

    public void show() {
        if (anchorView == null) {
            return;
        }

        int[] xy = new int[2];
        anchorView.getLocationOnScreen(xy);

        int popupHeight = ViewUtils.measureHeight(popupWindow.getContentView());

        int x = xy[0];
        int y = xy[1];

        int bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.progress_seekbar_margin_bottom);

        // The popup's left edge aligns with the anchor, and its bottom sits bottomMargin pixels
        // above the anchor's top. Example: anchor top 1700, popup 200, margin 24 gives y 1476.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y - popupHeight - bottomMargin);

        // The popup grows from 75% scale and fades in over 200 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.75f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.75f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        animatorSet.play(scaleX);
        animatorSet.setDuration(200);
        animatorSet.start();

        // A Thread can be started only once, so show() works once per instance. A second call
        // throws IllegalThreadStateException.
        dismissThread.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentProgress = progress;
            switch (type) {
                case TYPE_BRIGHTNESS: {
                    // The change is applied to the window immediately and saved as a 0–1 fraction,
                    // so progress 45 becomes 0.45.
                    DisplayUtils.setScreenBrightness((Activity) context, progress / 100.0f);
                    BrowserSettings.getInstance().setBrightness(currentProgress / 100.0f);
                    break;
                }

                case TYPE_FONT: {
                    // Example: slider 8 saves 14 and slider 0 saves 0. The log label is the size
                    // converted by toFontSize with PT appended.
                    if (progress != 0) {
                        progress += FONT_SIZE_OFFSET;
                    }
                    BrowserSettings.getInstance().getPreferences().edit().putInt("min_font_size", progress).apply();
                    Analytics.logEventWithLabel("setting_events", "min_font_size", BrowserSettings.toFontSize(progress) + "PT");
                    break;
                }
            }

            // Any user change restarts the idle countdown.
            lastActivityTime = 0;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
