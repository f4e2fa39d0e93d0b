/*
 * Decodes, converts and re-encodes images for the app: it downsamples content Uris on decode and
 * moves images between Bitmap, Drawable, PNG or JPEG byte arrays and in-memory streams. Instance
 * methods chain into each other; for example, drawableToBitmap feeds toPngBytes and
 * bitmapToJpegStream, and decodeBytes and decodeStream feed bitmapToDrawable. A single instance,
 * built when the class loads, decodes a light and a dark background bitmap from app resources
 * once, and getBackgroundStream serves them as PNG streams.
 */
package com.lanredor.browser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.lanredor.browser.Browser;
import com.lanredor.browser.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Built during class initialization, so Browser.getInstance() must already return a live
     * application the first time ImageHelper is touched.
     */
    private static ImageHelper instance = new ImageHelper();

    private Bitmap lightBackground,darkBackground;

    private ImageHelper(){
        lightBackground = BitmapFactory.decodeResource(Browser.getInstance().getApplicationContext().getResources(),R.drawable.ic_smart_image_bg);
        darkBackground = BitmapFactory.decodeResource(Browser.getInstance().getApplicationContext().getResources(),R.drawable.ic_smart_image_bg_dark);
    }

    /**
     * Makes two passes over the Uri: a bounds-only decode reads the dimensions, then a second
     * stream is decoded with subsampling. Returns null if opening or decoding throws IOException
     * or IllegalArgumentException.
     */
    public static Bitmap loadScaledBitmap(Context context,Uri imageUri){
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);

            final BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, dbo);
            // The bounds pass consumes the first stream, so it is closed here and a fresh one is
            // opened below; the finally block closes only that second stream.
            inputStream.close();

            int ratio = 1;
            if (dbo.outHeight > 1024 || dbo.outWidth > 1024) {
                // Gives the power of two nearest, on a log scale, to max side / 1024: for
                // 3000x2000, log2(3000/1024) ≈ 1.55 rounds to 2, so ratio is 4; for 8000 px,
                // log2(7.81) ≈ 2.97 gives 8.
                ratio = (int) Math.pow(2, (int) Math.round(Math.log(1024 /
                        (double) Math.max(dbo.outHeight, dbo.outWidth)) / Math.log(0.5)));
            }

            final BitmapFactory.Options bfo = new BitmapFactory.Options();
            // The sample size is never below 4, so even a small image decodes at a quarter of each
            // side. The computed ratio only takes effect once the larger side reaches about 5793
            // px, where the rounded exponent becomes 3.
            bfo.inSampleSize = Math.max(ratio, 4);

            inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, bfo);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        return Browser.getInstance().getResources().getColor(colorRes);
    }

    /**
     * Normally returns the eagerly built instance; it builds a new one only if the field is null.
     */
    public static ImageHelper getInstance(){
        if (instance == null)
            instance = new ImageHelper();
        return instance;
    }

    /**
     * Copies through an identity matrix, so the result has the source's size and pixels.
     * createBitmap may hand back the source itself when nothing changes, so that case falls back
     * to Bitmap.copy to always return a distinct bitmap.
     */
    public static Bitmap copyBitmap(Bitmap source, int additionalScale, int right_padding){
        Bitmap copy = Bitmap.createBitmap(source,
                0,
                0,
                source.getWidth(),
                source.getHeight(),
                new Matrix(),
                true);
        return copy == source ? source.copy(source.getConfig(), false) : copy;
    }

    public byte[] toPngBytes(Bitmap b){
        ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        b.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
        return imageOut.toByteArray();
    }

    public InputStream bytesToStream(byte[] bytes){
        return new ByteArrayInputStream(bytes);
    }

    public Bitmap decodeBytes(byte[] bytes){
        // An empty array yields null without decoding; a null array throws NullPointerException on
        // the length check.
        if (bytes.length != 0)
            return BitmapUtils.decodeBytes(bytes);
        return null;
    }

    public Drawable bytesToDrawable(byte[] bytes){
        return bitmapToDrawable(decodeBytes(bytes));
    }

    public byte[] drawableToPngBytes(Drawable drawable){
        return toPngBytes(drawableToBitmap(drawable));
    }

    public InputStream drawableToStream(Drawable drawable){
        // JPEG has no alpha channel, so transparent parts of the drawable do not survive this
        // conversion.
        return bitmapToJpegStream(drawableToBitmap(drawable));
    }

    public Bitmap decodeStream(InputStream in){
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Reads the stream in 1 KB chunks until end of stream and returns every byte read, or null if
     * any exception occurs. The input stream is closed in every case, so callers cannot reuse it.
     */
    public byte[] readBytes(InputStream in){
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        try {
            while ((rc = in.read(buff)) != -1)
                swapStream.write(buff,0,rc);
            swapStream.flush();
            return swapStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
            try {
                swapStream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public Drawable streamToDrawable(InputStream in){
        return bitmapToDrawable(decodeStream(in));
    }

    public Drawable bitmapToDrawable(Bitmap bmp){
        return new BitmapDrawable(bmp);
    }

    public InputStream bitmapToJpegStream(Bitmap b) {
        ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
        return new ByteArrayInputStream(imageOut.toByteArray());
    }

    public InputStream bitmapToPngStream(Bitmap b, int quality) {
        ByteArrayOutputStream imageOut = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, quality, imageOut);
        return new ByteArrayInputStream(imageOut.toByteArray());
    }

    public Bitmap drawableToBitmap(Drawable d){
        // Renders at the drawable's intrinsic size; a drawable without one reports -1, and
        // createBitmap rejects that. Opaque drawables use RGB_565 at 2 bytes per pixel instead of
        // 4.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(c);
        return b;
    }

    /**
     * Re-encodes the cached bitmap on each call; the 80 passed as quality is ignored for PNG.
     */
    public InputStream getBackgroundStream(boolean night){
        if (night)
            return bitmapToPngStream(darkBackground, 80);
        else
            return bitmapToPngStream(lightBackground, 80);
    }
}
