/*
 * Player controller for the floating window: it adds error, completion and floating-window control
 * overlays to the player and passes drags of the scale handle to the window it is given. Resizing
 * has no effect until setFloatView has been called.
 */
package com.lanredor.browser.video;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draverel.video.controller.BaseVideoController;
import com.draverel.video.ui.CompleteView;
import com.draverel.video.ui.ErrorView;
import com.draverel.video.ui.ScaleImageView;

/**
 * 悬浮视频窗口控制器
 */

public class FloatVideoController extends BaseVideoController implements ScaleImageView.OnScaledListener {

    private FloatWindow floatView;

    public FloatVideoController(@NonNull Context context) {
        super(context);
    }

    public FloatVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();

        addControlComponent(new ErrorView(getContext()));
        addControlComponent(new CompleteView(getContext()));
        // Passing this controller to the floating-window controls makes their scale handle report
        // drags to onScaled.
        addControlComponent(new PipControllerView(getContext(), this));
    }

    @Override
    public void onScaled(float dx, float dy) {
        // While no window has been set, scale drags are dropped.
        if (floatView != null) {
            floatView.resize(dx, dy);
        }
    }

    public void setFloatView(FloatWindow floatWindow) {
        this.floatView = floatWindow;
    }
}
