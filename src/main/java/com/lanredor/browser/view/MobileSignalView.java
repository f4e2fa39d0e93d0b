/*
 * Draws a signal-strength wedge: a white right triangle anchored at the bottom-left corner. Its
 * width and height both grow in proportion to value out of max. setValue clamps the value into
 * 0..max and requests a redraw.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MobileSignalView extends View {
    private static final int MIN_LEVEL = 0;
    private static final int BAR_COUNT = 14;

    private Paint paint;
    /**
     * No code here changes max, so the value always ranges from 0 to 100.
     */
    private int max = 100;
    private int value;

    public MobileSignalView(Context context) {
        this(context, null);
    }

    public MobileSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private void drawSignal(Canvas canvas) {
        Path signal = new Path();
        signal.moveTo(0, getHeight());
        // Multiplying before dividing keeps precision in integer math. A 100 px wide, 40 px tall
        // view with value 50 gives corners (0,40), (50,40) and (50,20).
        signal.lineTo(getWidth() * value / max, getHeight());
        signal.lineTo(getWidth() * value / max, getHeight() - getHeight() * value / max);
        signal.close();
        canvas.drawPath(signal, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSignal(canvas);
    }

    public void setValue(int value) {
        this.value = value;

        if (this.value < MIN_LEVEL) {
            this.value = MIN_LEVEL;
        } else if (this.value > max) {
            this.value = max;
        }

        invalidate();
    }
}
