/*
 * Shows one doodle, either an animated GIF played through an AnimatedDrawable or, when the decoder
 * reports an error, a still image decoded from the same bytes. setDoodle chooses the mode and
 * builds a matrix that centers the content. onSizeChanged rebuilds that matrix, and onDraw applies
 * it. Frames reach the screen because the animation calls back into invalidateDrawable.
 */
package com.lanredor.browser.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DoodleView extends FrameLayout {

    private Bitmap bitmap;
    private AnimatedDrawable animation;
    private Matrix animationMatrix;
    private Matrix bitmapMatrix;
    private Paint paint = new Paint();

    public DoodleView(final Context context) {
        this(context, null);
    }

    private boolean isAnimated() {
        return animation != null;
    }

    // Scales content of the given size to fit this view and centers it;
    // with shrink_only the content is never scaled up.
    private void fitMatrix(final int width,
                           final int height,
                           final Matrix out_matrix,
                           final boolean shrink_only) {
        final int cur_width = getWidth();
        final int cur_height = getHeight();
        // For a 200x100 view and 50x50 content, the scale is min(4, 2) = 2, so x = round((200 -
        // 100) * 0.5) = 50 and y = 0; with shrink_only the scale drops to 1, giving x = 75 and y =
        // 25.
        float scale = Math.min((float) cur_width / (float) width,
                               (float) cur_height / (float) height);
        if (shrink_only)
            scale = Math.min(1.f, scale);
        final int x = Math.round(((float) cur_width - (float) width * scale) * 0.5f);
        final int y = Math.round(((float) cur_height - (float) height * scale) * 0.5f);

        out_matrix.setScale(scale, scale);
        out_matrix.postTranslate(x, y);
    }

    public void setDoodle(final GifDecoder data) {
        if (!data.hasError()) {
            animation = new AnimatedDrawable(data, Bitmap.Config.RGB_565);
            animationMatrix = new Matrix();
            // Before layout the view size is zero, so this first scale can be zero; onSizeChanged
            // recomputes it once real dimensions arrive.
            fitMatrix(animation.getIntrinsicWidth(),
                      animation.getIntrinsicHeight(),
                      animationMatrix,
                      false);
            // The callback must be set before start so that the first frame's invalidation reaches
            // this view.
            animation.setCallback(this);
            animation.start();
        } else {
            animation = null;
            // Decodes only the bytes after the data offset; if decoding fails, bitmap stays null
            // and onDraw draws nothing.
            bitmap = BitmapFactory.decodeByteArray(data.getData(), data.getDataOffset(),
                    data.getData().length - data.getDataOffset());
            bitmapMatrix = new Matrix();
            if (bitmap != null)
                fitMatrix(bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
            invalidate();
        }
    }

    @Override
    public void invalidateDrawable(final Drawable dr) {
        // Redraws the whole view on each frame the animation announces.
        if (dr == animation) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (isAnimated()) {
            // Drops any still image left from an earlier setDoodle, since the animation takes
            // precedence.
            bitmap = null;
            canvas.save();
            canvas.concat(animationMatrix);
            animation.draw(canvas);
            canvas.restore();
        } else if (bitmap != null) {
            canvas.save();
            canvas.concat(bitmapMatrix);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int old_w, final int old_h) {
        if (w != old_w || h != old_h) {
            if (animation != null) {
                fitMatrix(animation.getIntrinsicWidth(),
                          animation.getIntrinsicHeight(),
                          animationMatrix,
                          false);
            }
            if (bitmap != null) {
                fitMatrix(bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, true);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Claims the animation as this view's drawable so that its scheduled frame updates are
        // accepted.
        return who == animation || super.verifyDrawable(who);
    }

    public DoodleView(final Context ctx, final AttributeSet attrs) {
        super(ctx, attrs);
        // Bitmap filtering smooths the image when it is scaled down.
        paint.setFilterBitmap(true);
        setClickable(false);
        // FrameLayout skips onDraw by default; without this line nothing would be painted.
        setWillNotDraw(false);
    }
}
