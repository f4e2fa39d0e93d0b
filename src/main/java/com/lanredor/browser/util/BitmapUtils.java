/*
 * Converts bitmaps to and from PNG bytes, files, streams and HTTP responses, allocates bitmaps,
 * and masks them to rounded corners. Byte decoding and bitmap allocation catch OutOfMemoryError
 * and return null instead. decodeIntoBitmap reuses a per-thread BitmapFactory.Options to decode
 * into an existing bitmap, and falls back to a fresh decode when that bitmap can't be reused.
 * loadSearchEngineIcon runs downloadBitmap and then toPngBytes inside a task given to
 * BackgroundExecutor, stores the bytes on the entity, and then invokes the callback.
 */
package com.lanredor.browser.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lanredor.browser.BackgroundExecutor;
import com.lanredor.browser.bean.SearchEngineEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */

public class BitmapUtils {

    /**
     * Returns null for a null or recycled bitmap. Otherwise the whole bitmap is encoded as
     * lossless PNG, which ignores the quality argument of 100 and keeps alpha.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Flag to indicate no flags are set.
     */
    public static final int NO_FLAG = 0;

    /**
     * ARGB_8888 uses four bytes per pixel, so a 100 by 100 bitmap needs 40,000 bytes. The result
     * is null when that allocation fails.
     */
    @Nullable
    public static Bitmap createBitmap(int width, int height) {
        return BitmapUtils.createBitmapWithConfig(width, height, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static Bitmap createBitmapWithConfig(int width, int height, Bitmap.Config config) {
        // OutOfMemoryError is caught and logged, so a request that is too large yields null rather
        // than crashing; callers must handle null.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            FileUtil.logError(TAG, "decodeByteToBitmap failure!", e);
        }
        return bitmap;
    }

    private static final String TAG = "BitmapUtils";


    /**
     * ThreadLocal reusable bitmap options.
     */
    static ThreadLocal<BitmapFactory.Options> optionsCache = new ThreadLocal<BitmapFactory.Options>() {
        @Override
        protected BitmapFactory.Options initialValue() {
            // Each thread gets its own Options object, so the inBitmap set by decodeIntoBitmap on
            // one thread never reaches a decode on another. On the same thread the object keeps
            // those fields between calls.
            return new BitmapFactory.Options();
        }
    };

    @Nullable
    public static Bitmap decodeBytes(byte[] bytes) {
        // Null options means decoder defaults, so the decode allocates a new bitmap.
        return decodeBytesWithOptions(bytes, null);
    }

    @Nullable
    public static Bitmap decodeBytesWithOptions(byte[] bytes, BitmapFactory.Options options) {
        // bytes must not be null, because ByteArrayInputStream reads its length; decodeIntoBitmap
        // checks this before calling.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Bitmap bitmap = null;
        try {
            // decodeStream gives null when the bytes are not a decodable image. That null, or a
            // caught OutOfMemoryError, makes this method return null.
            bitmap = new SoftReference<>(BitmapFactory.decodeStream(byteArrayInputStream, null, options)).get();
        } catch (OutOfMemoryError e) {
            FileUtil.logError(TAG, "decodeByteToBitmap failure!", e);
        } finally {
            try {
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * This is a blocking network fetch, so it must not run on the main thread. Null is returned
     * for an empty url, a malformed url (MalformedURLException is an IOException and is caught
     * below), any status other than 200, any other IOException, or a body that doesn't decode as
     * an image.
     */
    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
                if ((urlConnection != null) && (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
                    InputStream inputStream = null;
                    try {
                        inputStream = urlConnection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }
            } catch (IOException e) {

            } finally {
                // Once a connection was opened, disconnect runs whatever the outcome.
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            }
        }
        return bitmap;
    }


    /**
     * Decodes a bitmap into the provided buffer, if not null, instead of allocating a new one.
     */
    @Nullable
    public static Bitmap decodeIntoBitmap(byte[] bytes, Bitmap inBitmap) {
        if (bytes == null) {
            return null;
        }
        if (inBitmap == null) {
            return decodeBytes(bytes);
        } else {
            // The Options object is reused per thread, so all three fields are set on every call
            // rather than relying on earlier values.
            BitmapFactory.Options options = optionsCache.get();
            options.inBitmap = inBitmap;
            options.inSampleSize = 1;
            // inSampleSize 1 and no density scaling keep the decoded size equal to the encoded
            // size, which reusing inBitmap requires.
            options.inScaled = false;
            try {
                return decodeBytesWithOptions(bytes, options);
            } catch (IllegalArgumentException e) {
                return decodeBytes(bytes);
            }
        }
    }

    /**
     * Creates a bitmap from an existing bitmap shape, composed of round corners.
     *
     * @param sourceBitmap the bitmap to base the new bitmap on.
     * @param radiusPixels the corner radius for the bitmap.
     * @return a new bitmap with the requested round corners.
     */
    public static Bitmap toRoundedCorners(Bitmap sourceBitmap, int radiusPixels) {
        // With no source or a zero radius the same instance is returned, not a copy, so recycling
        // the result also recycles the input.
        if (sourceBitmap == null || radiusPixels == 0) {
            return sourceBitmap;
        }

        Bitmap bitmap = createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // check bitmap was actually created
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = radiusPixels;
        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent so the corners outside the rounded shape stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this opaque mask colour matters; its RGB never reaches the output.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask has alpha. With radius 10 on a 100 by 100
        // image, for example, the pixel at (0,0) lies outside the corner arc and stays
        // transparent, while anti-aliasing gives the pixels on the arc's edge partial alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);
        return bitmap;
    }

    /**
     * Returns null for a null or missing file, an IOException, or content that BitmapFactory can't
     * decode. OutOfMemoryError is not caught here.
     */
    public static Bitmap decodeFile(File file){
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        if (file == null || !file.exists()){
            return null;
        }
        try {
            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fileInputStream != null){
                try {
                    fileInputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bitmap;
    }


    /**
     * 保存为JPEG
     */
    public static boolean saveAsJpeg(Bitmap bitmap, String fileName, String dirPath) {
        // dir is the target file. If dirPath does not exist, createNewFile throws, nothing is
        // written and false is returned. JPEG drops alpha.
        File dir = new File(dirPath, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            if (!dir.exists()) {
                dir.createNewFile();
            }
            fileOutputStream = new FileOutputStream(dir);
            // Quality 100 is the least lossy JPEG setting. True means the file was opened and
            // flushed without an IOException.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return false;
    }

    /**
     * Loads the image icon for the given search engine in the background.
     *
     * @param searchEngine the search engine to load the icon for.
     * @param callback     the callback to run on load.
     * @return always null; the icon is delivered through the callback.
     */
    public static Bitmap loadSearchEngineIcon(final SearchEngineEntity searchEngine,
                                              final IconCallback callback) {

            // download the icon image from the property of the entry
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The blocking download happens inside the Runnable, so loadSearchEngineIcon
                    // returns without waiting for it.
                    Bitmap bitmap = downloadBitmap(searchEngine.getImageUrl());
                    // convert icon and save on the entry
                    if (callback != null) {
                        // A failed download gives a null bitmap, which toPngBytes turns into null,
                        // so the entity's icon becomes null. With a null callback the entity is
                        // not touched at all.
                        searchEngine.setImageIcon(toPngBytes(bitmap));
                        // The callback is called on the thread that runs this task and is not
                        // posted to the main thread here, so the receiver must post any UI work.
                        callback.onIconLoaded(searchEngine);
                    }
                }
            });
            return null;
    }

    /**
     * Receives the same entity that was passed in, with its icon bytes already replaced.
     */
    public interface IconCallback {
        void onIconLoaded(SearchEngineEntity search);
    }
}
