/*
 * Plays a GIF as a drawable. The constructor decodes the decoder's bytes, from its data offset on,
 * into a Movie and makes one reusable frame bitmap. start() records the start time and schedules
 * run(); each run invalidates and reschedules, so draw() is called again. draw() picks the movie
 * time from the elapsed time, repaints the frame and copies it to the canvas. stop() clears the
 * flag and unschedules, which ends the chain.
 */
package com.lanredor.browser.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays the GIF that a GifDecoder holds, decoded frame by frame by the platform's Movie, through a
 * frame bitmap of the given configuration.
 */
public class AnimatedDrawable extends Drawable implements Animatable, Runnable {

    /**
     * Milliseconds between redraws: 1000 / 16 gives about 62 frames a second.
     */
    private static final long FRAME_DELAY = 16;

    private final GifDecoder gif;
    private final Movie movie;
    private final Bitmap frame;
    private final Canvas frameCanvas;
    private long start;
    private boolean running;

    public AnimatedDrawable(GifDecoder gif, Bitmap.Config config) {
        this.gif = gif;
        movie = Movie.decodeByteArray(gif.getData(), gif.getDataOffset(),
                gif.getData().length - gif.getDataOffset());
        // Bitmap.createBitmap rejects a zero width or height, so an empty size still gets a 1x1
        // frame.
        frame = Bitmap.createBitmap(Math.max(1, gif.getWidth()), Math.max(1, gif.getHeight()), config);
        frameCanvas = new Canvas(frame);
    }

    @Override
    public int getIntrinsicWidth() {
        return gif.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return gif.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (movie != null) {
            int duration = movie.duration();
            // Loops the animation. With a 1000 ms duration and 2350 ms since start, the movie
            // shows time 350; a zero duration always shows time 0.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
            // The frame bitmap is reused, so it is cleared to the background colour before each
            // frame is drawn over it.
            frame.eraseColor(gif.backgroundColor);
            movie.draw(frameCanvas, 0, 0);
        }
        canvas.drawBitmap(frame, 0, 0, null);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            start = SystemClock.uptimeMillis();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // A run still pending after stop() does nothing and schedules nothing more.
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
