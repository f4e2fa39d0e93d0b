/*
 * Draws a white battery gauge: a filled rectangle rising from the bottom in proportion to the
 * value, plus a top nub drawn only when the value equals max. setValue clamps into 0..max and
 * invalidates, and onDraw recomputes the geometry from the current size on every pass.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    private static final int MIN_LEVEL = 0;

    private Paint paint;
    private int max = 100;
    private int levelCap = 95;
    private int nubWidthDivisor = 9;
    private int nubHeightDivisor = 16;
    private int value;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private void drawBattery(Canvas canvas) {
        // The nub is inset by 2/9 of the width on each side and spans the top 2/16 of the height.
        if (value == max) {
            canvas.drawRect(new RectF(2 * getWidth() / nubWidthDivisor, 0, getWidth() - 2 * getWidth() / nubWidthDivisor, 2 * getHeight() / nubHeightDivisor), paint);
        }

        // Levels above levelCap are drawn as levelCap, so the body is already full at 95. For
        // example, a 160 px tall view gives a 20 px nub band (2*160/16) and bodyHeight 140, and
        // value 50 fills 50*140/95 = 73 px after integer division.
        int finalLevel = (value <= levelCap) ? value : levelCap;
        int bodyHeight = getHeight() - 2 * getHeight() / nubHeightDivisor;
        int levelHeight = finalLevel * bodyHeight / levelCap;
        canvas.drawRect(new RectF(0, getHeight() - levelHeight, getWidth(), getHeight()), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBattery(canvas);
    }

    public void setMax(int max) {
        this.max = max;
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
