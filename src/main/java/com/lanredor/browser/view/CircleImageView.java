/*
 * An image view that paints a filled circle behind its image. The fill uses the normal text colour
 * unless setFillColor changes it, and the view measures itself no wider than it is tall. The
 * circle is centred in the view, and its radius comes from init or setRadius.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lanredor.browser.R;

public class CircleImageView extends BaseImageView {
    private Paint paint;
    private int radius;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        // At construction the view has not been laid out yet, so getWidth() is 0 and the radius
        // stays 0 until setRadius is called.
        radius = getWidth() / 2;
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.normal_text_color));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制背景圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        // 在圆上绘制图片内容
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width becomes the smaller of the two spec sizes while height keeps its own. A 300x200
        // spec measures 200x200, and a 200x300 spec measures 200x300.
        int size = (width > height) ? height : width;
        setMeasuredDimension(size, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws during a drag. The event still goes to the superclass, so its normal touch
        // handling is unchanged.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Neither this setter nor setRadius invalidates, so a change appears only on the next redraw.
     */
    public void setFillColor(int color) {
        paint.setColor(color);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
