/*
 * Decodes images from files, content URIs, streams, file descriptors and resources into bitmaps
 * scaled down toward a requested size, and holds the sample-size rule they share. Each decoder
 * makes two passes: a bounds-only decode that fills outWidth and outHeight, then
 * calculateInSampleSize, then a real decode with that sample size. The variants taking an
 * ImageCache, when AndroidUtils.isHoneycomb() is true, ask the cache for a bitmap whose memory can
 * be reused for the decode.
 */
package com.belrazo.binder.ui.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.belrazo.binder.ui.imagecache.ImageCache;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageResizer extends ImageWorker {
    private static final String LOG_TAG = ImageResizer.class.getSimpleName();

    public ImageResizer(Context context) {
        super(context);
    };

    /**
     * Sets inMutable because a reused bitmap must be mutable. The cache receives options that
     * already hold the measured size and sample size to pick a candidate. With a null cache or no
     * match, the decode allocates a new bitmap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setReusableBitmap(BitmapFactory.Options opts, ImageCache cache) {
        // use new bitmap factory api
        opts.inMutable = true;
        if (cache != null) {
            Bitmap bitmap = cache.getBitmapFromReusableSet(opts);
            if (bitmap != null) {
                opts.inBitmap = bitmap;
            }
        }
    }

    /**
     * Reads the size measured by a bounds-only decode, so options must come from such a pass.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
    }

    /**
     * Halves until a half-size image would fall to the requested size, then keeps halving while
     * the pixel count is over twice the requested area, then steps back one when well under that
     * cap. For 4000x3000 asked at 400x300, the first loop gives 8, area 187,500 is already under a
     * cap of 240,000, and 187,500 is at most 204,000, so the result steps back to 4.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // An image no larger than the request on both axes keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both halves must stay above the request, so the smaller ratio decides. 4000x1000
            // asked at 400x400 stops at 2, because 500 / 2 is not above 400.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // Divides by the square of the factor, since sampling shrinks both dimensions.
            long totalPixels = width * height / (inSampleSize * inSampleSize);

            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Each doubling of the sample size divides the pixel count by four.
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 4;
                inSampleSize *= 2;
            }

            if (totalPixels <= totalReqPixelsCap * 0.85) {
                inSampleSize = inSampleSize / 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Non-mutable shortcut for the four-argument form.
     */
    public static Bitmap decodeFile(String file, int bmpWidth, int bmpHeight) {
        return decodeFile(file, bmpWidth, bmpHeight, false);
    }

    /**
     * The bounds pass returns no bitmap; only the options are read. Running out of memory on the
     * real decode is logged, followed by a garbage collection request, and gives null.
     */
    public static Bitmap decodeFile(String file, int bmpWidth, int bmpHeight, boolean isMutable) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        options.inJustDecodeBounds = false;
        options.inMutable = isMutable;
        try {
            return BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }

    /**
     * Opens the URI through the resolver and closes the stream afterward whenever it was opened. A
     * missing target is logged and gives null.
     */
    public static Bitmap decodeFile(ContentResolver resolver, Uri uri, int bmpWidth, int bmpHeight) {
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            return decodeInputStream(is, bmpWidth, bmpHeight, false);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "decodeFile()", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "decodeFile()", e);
                }
            }
        }
        return null;
    }

    public static Bitmap decodeSampledBitmapFromFile(String file, int bmpWidth, int bmpHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        // Reuse is attempted only when AndroidUtils.isHoneycomb() is true, after inSampleSize is
        // set so the cache sees the final sample size.
        if (AndroidUtils.isHoneycomb())
            setReusableBitmap(options, cache);

        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return null;
    }

    /**
     * The caller keeps ownership of is; this method wraps it but does not close it.
     */
    public static Bitmap decodeInputStream(InputStream is, int bmpWidth, int bmpHeight, boolean isMutable) {
        InputStream bis = new BufferedInputStream(is);
        // Marks with no practical limit so the stream can be rewound after the bounds pass;
        // everything read before reset stays in the buffer.
        bis.mark(Integer.MAX_VALUE);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        options.inJustDecodeBounds = false;
        options.inMutable = isMutable;

        Bitmap bitmap = null;
        try {
            // Rewinds to the mark so the full decode starts from the first byte. A failed reset or
            // an out-of-memory error is logged and gives null.
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        } catch (IOException e) {
            Log.e(LOG_TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }

        return bitmap;
    }

    /**
     * Unlike the file variants, an out-of-memory error here is not caught and reaches the caller.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int bmpWidth, int bmpHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        options.inJustDecodeBounds = false;
        if (AndroidUtils.isHoneycomb())
            setReusableBitmap(options, cache);

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int bmpWidth, int bmpHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        if (AndroidUtils.isHoneycomb())
            setReusableBitmap(options, cache);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Same two passes as the cached variant, but it never reuses a bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int bmpWidth, int bmpHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = calculateInSampleSize(options, bmpWidth, bmpHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public enum ViewScaleType {
        FIT_INSIDE, CROP;
    }
}
