/*
 * Flies a small icon along an arc from the screen centre to a target point, then swaps it for a
 * toast that shrinks and fades before the whole view hides. setTarget supplies the end point,
 * computeCurve samples a parabola into coordinate arrays, and playAnimation feeds those arrays to
 * ObjectAnimators and schedules the later phases on a Handler. The two child views are looked up
 * only when inflation finishes, so the view must come from a layout that contains both.
 */
package com.lanredor.browser.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanredor.browser.R;

public class DownloadFile extends RelativeLayout {

    /**
     * Number of intervals on the arc, so each coordinate array holds steps + 1 points (61 here).
     */
    private int steps = 60;

    private ImageView fileIcon;

    private View toastView;

    private Point target;

    private final Handler handler = new Handler();

    public DownloadFile(Context context) {
        super(context);
    }

    public DownloadFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        fileIcon = findViewById(R.id.file_icon);
        toastView = findViewById(R.id.menu_toast);
    }

    /**
     * Fits y = a*x^2 + b*x + c through start, end and a midpoint whose y is three quarters of the
     * smaller endpoint y, which is higher on screen. It then fills both arrays with steps + 1
     * samples whose x values are evenly spaced from start to end. Both arrays need at least steps
     * + 1 slots. Example: start (540, 960) and end (1000, 100) give xMid 770 and yMid 75.
     */
    public void computeCurve(Point start, Point end, float[] xCoordinates, float[] yCoordinates) {
        float startx = start.x;
        float starty = start.y;
        float endx = end.x;
        float endy = end.y;
        float step = 1f / steps;
        float xDiff = endx - startx;
        float x = startx + endx;
        float xMid = x / 2;
        float yMid = Math.min(starty, endy) * 3 / 4;

        float xMidMinusX0 = (xMid - startx);
        float x1MinusXMid = (endx - xMid);
        float x0MinusX1 = (startx - endx);
        float x02 = (startx * startx);
        float x12 = (endx * endx);
        float xMid2 = (xMid * xMid);

        // Coefficients of the parabola y = a*x^2 + b*x + c through start, the raised midpoint and end
        float a = ((starty * x1MinusXMid) + (endy * xMidMinusX0) + (yMid * x0MinusX1)) / ((x02 * x1MinusXMid) + (x12 * xMidMinusX0) + (xMid2 * x0MinusX1));
        // Subtracting the end equation from the start equation gives y0 - y1 = a*(x0^2 - x1^2) +
        // b*(x0 - x1), so b = (y0 - y1)/(x0 - x1) - a*(x0 + x1); x already holds x0 + x1.
        float b = (starty - endy) / x0MinusX1 - a * x;
        // Putting the start point back into the equation gives c, so the first sample lands on
        // start.
        float c = starty - (a * x02) - b * startx;
        for (int i = 0; i <= steps; ++i) {
            xCoordinates[i] = startx + i * step * xDiff;
            yCoordinates[i] = a * xCoordinates[i] * xCoordinates[i] + b * xCoordinates[i] + c;
        }
    }

    /**
     * setTarget must be called first. The Handler binds to the Looper of the thread that built
     * the view, and its callbacks change views, so call this on the UI thread. A new call drops
     * the steps an earlier one has still to run.
     */
    public void playAnimation() {
        setVisibility(View.VISIBLE);
        fileIcon.setVisibility(View.VISIBLE);
        toastView.setVisibility(View.GONE);
        float[] xCoordinate = new float[steps + 1], yCoordinate = new float[steps + 1];
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Point start = new Point(metrics.widthPixels / 2, metrics.heightPixels / 2);
        computeCurve(start, target, xCoordinate, yCoordinate);
        // The x and y properties move the view's top-left corner through the samples; both run
        // 1000 ms so the two coordinates stay in step.
        ObjectAnimator animX = ObjectAnimator.ofFloat(this, "x", xCoordinate);
        animX.setDuration(1000);
        ObjectAnimator animY = ObjectAnimator.ofFloat(this, "y", yCoordinate);
        animY.setDuration(1000);
        animX.start();
        animY.start();
        handler.removeCallbacksAndMessages(null);
        // Runs when the 1000 ms flight ends: the icon gives way to the toast, which scales to zero
        // on both axes and fades out over 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fileIcon.setVisibility(View.GONE);
                toastView.setVisibility(View.VISIBLE);
                ObjectAnimator animX = ObjectAnimator.ofFloat(toastView, "scaleX", 1, 0);
                animX.setDuration(500);
                ObjectAnimator animY = ObjectAnimator.ofFloat(toastView, "scaleY", 1, 0);
                animY.setDuration(500);
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(toastView, "alpha", 1, 0);
                alphaAnim.setDuration(500);
                animX.start();
                animY.start();
                alphaAnim.start();
            }
        }, 1000);

        // At 1500 ms the 500 ms shrink has finished, and the view stays hidden until the next
        // playAnimation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1500);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are bound only here, so a view that was never inflated from a layout has
        // null fileIcon and toastView.
        bindViews();
    }

    public void setTarget(Point target) {
        // Stores a new Point shifted 36 pixels left and up, so later changes to the caller's Point
        // do not move the target.
        this.target = new Point(target.x - 36, target.y - 36);
    }
}
