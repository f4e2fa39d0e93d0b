/*
 * Draws a circular icon: each frame clips the canvas to the largest centred circle, fills it with
 * the background colour and lets ImageView draw any drawable inside that clip. When no drawable is
 * set but initials exist, it writes the initials in white at the centre instead.
 * setDefaultIconByUrl and setIconBitmap are the two modes, and each clears what the other set.
 */
package com.lanredor.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanredor.browser.util.QuickLinkHelper;

/**
 * A round site icon: the page's bitmap, or the site's initials on a coloured disc.
 */
public class RoundImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int roundBg = Color.LTGRAY;
    private String initials;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundBg(int color) {
        roundBg = color;
        invalidate();
    }

    /** No icon: the site's initials are drawn instead. */
    public void setDefaultIconByUrl(String url) {
        initials = QuickLinkHelper.getDomainInitials(url);
        setImageDrawable(null);
    }

    public void setIconBitmap(String url, Bitmap bitmap) {
        initials = null;
        setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100x60 view gets r = 30 and the circle fits
        // inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawColor(roundBg);
        super.onDraw(canvas);
        canvas.restore();
        // The initials are drawn after restore, outside the clip. The text size is 0.8 of the
        // radius, so r = 30 gives 24 px text.
        if (getDrawable() == null && initials != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(r * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of ascent+descent moves the baseline down
            // far enough that the glyphs' middle sits on the view's centre.
            canvas.drawText(initials, getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
