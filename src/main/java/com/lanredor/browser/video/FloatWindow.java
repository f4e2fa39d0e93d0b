/*
 * A frameless overlay window that hosts a view above other apps and can be added, removed, dragged
 * and resized. initWindowParams builds a single set of layout params at construction, and attach,
 * resize and the drag handlers all read and change that object. Resize and drags push it with
 * updateViewLayout, so they expect the window to be attached. Touches are taken from the children
 * only after the finger has moved past the touch slop, so short taps still reach the controls
 * inside while longer moves drag the window.
 */
package com.lanredor.browser.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lanredor.browser.R;
import com.draverel.video.util.PlayerUtils;

@SuppressLint("ViewConstructor")
public class FloatWindow extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int minWidth;
    private int maxWidth;
    private int downX;
    private int downY;
    /**
     * The two values first hold the initial window position given to the constructor. From the
     * first press on, they hold the finger's offset inside the window, which drags subtract from
     * the raw touch point.
     */
    private int touchOffsetX;
    private int touchOffsetY;

    public FloatWindow(@NonNull Context context, int touchOffsetX, int touchOffsetY) {
        super(context);
        this.touchOffsetX = touchOffsetX;
        this.touchOffsetY = touchOffsetY;
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.shape_float_window_background);
        int padding = PlayerUtils.dpToPx(getContext(), 1f);
        setPadding(padding, padding, padding, padding);
        initWindowParams();
    }

    /**
     * 初始化window参数
     */
    private void initWindowParams() {
        windowManager = PlayerUtils.getWindowManager(getContext().getApplicationContext());
        layoutParams = new WindowManager.LayoutParams();
        // From Android O on, overlays need TYPE_APPLICATION_OVERLAY; older releases use the system
        // alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        //不获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置动画
        layoutParams.windowAnimations = R.style.FloatWindowAnimation;
        //窗口位置
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // Width is kept between 150 dp and the screen width. It starts at 300 dp with a 16:9
        // height, so at density 2 the window opens at 600 by 337 px, because 600*9/16 = 337 after
        // integer division.
        minWidth = PlayerUtils.dpToPx(getContext(), 150f);
        maxWidth = PlayerUtils.getScreenWidth(getContext(), false);
        int floatWindowWidth = PlayerUtils.dpToPx(getContext(), 300f);
        layoutParams.width = floatWindowWidth;
        layoutParams.height = floatWindowWidth * 9 / 16;
        layoutParams.x = touchOffsetX;
        layoutParams.y = touchOffsetY;
    }

    /**
     * 添加窗口
     *
     * @return true:添加成功，false:添加失败
     */
    public boolean attach() {
        // On KitKat and later, this returns true only when this call added the view and false if
        // it was already attached. On older releases it returns true even when the view already
        // had a parent, and false only if addView throws.
        if (windowManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isAttachedToWindow()) {
                    windowManager.addView(this, layoutParams);
                    return true;
                }
            } else {
                try {
                    if (getParent() == null) {
                        windowManager.addView(this, layoutParams);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 修改窗口大小
     */
    public void resize(float dx, float dy) {
        // Only dx changes the size, and the height is always recomputed from the clamped width.
        // For example, width 600 with dx 40.4 gives 640 and a height of 360, while a drag that
        // would reach 250 with minWidth 300 stops at 300.
        layoutParams.width += Math.round(dx);
        if (layoutParams.width < minWidth) {
            layoutParams.width = minWidth;
        } else if (layoutParams.width > maxWidth) {
            layoutParams.width = maxWidth;
        }
        layoutParams.height = layoutParams.width * 9 / 16;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 移除窗口
     *
     * @return true:移除成功，false:移除失败
     */
    public boolean detach() {
        // Mirrors attach: on KitKat and later it returns true only if this call removed the view,
        // and removeViewImmediate takes the view out synchronously.
        if (windowManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAttachedToWindow()) {
                    windowManager.removeViewImmediate(this);
                    return true;
                }
            } else {
                try {
                    if (getParent() != null) {
                        windowManager.removeViewImmediate(this);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = false;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // The status bar height is added to the vertical offset, so the y that
                // onTouchEvent computes as rawY minus this offset has it subtracted as well.
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) (event.getY() + PlayerUtils.getStatusBarHeight(getContext()));
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = Math.abs(event.getRawX() - downX);
                float my = Math.abs(event.getRawY() - downY);
                // Once the finger passes the slop on either axis, the gesture is taken from the
                // children and its moves go to onTouchEvent.
                if (mx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || my > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // Keeps the finger at the same spot in the window: a raw point of 500,800 with
                // offset 100,160 puts the window at 400,640.
                layoutParams.x = x - touchOffsetX;
                layoutParams.y = y - touchOffsetY;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
