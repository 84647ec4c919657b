package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap scaling, thumbnails and saving to files.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Only the bounds of the image file are read.
     */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * (width, height) of the image file; (-1, -1) when it can't be read.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = getBitmapOptions(path);
        return new Pair<>(options.outWidth, options.outHeight);
    }

    /**
     * Scales the bitmap to fit width x height, keeping its aspect.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String saveAsPNG(Bitmap bitmap, File file, int quality) {
        return save(bitmap, file, Bitmap.CompressFormat.PNG, quality);
    }

    /**
     * Saves into folder under a new name and gives the file's path.
     */
    public static String saveAsJPEG(Bitmap bitmap, String folder, int quality) {
        return save(bitmap, new File(folder, "image_" + System.nanoTime() + ".jpg"), Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * The bitmap fitted into width x height (never enlarged), saved as JPEG to file.
     */
    public static String createScaledBitmap(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
            scaled = zoomImage(bitmap, width, height);
        }
        return save(scaled, file, Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * The centre of the bitmap cropped to width x height, saved as JPEG to file.
     */
    public static String createThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null) {
            return null;
        }
        return save(ThumbnailUtils.extractThumbnail(bitmap, width, height), file, Bitmap.CompressFormat.JPEG, quality);
    }

    private static final int THUMBNAIL_SIZE = 380;

    public static String createThumbnailImage(String folder, Bitmap bitmap) {
        return createThumbnail(bitmap, new File(folder, "thumb_" + System.nanoTime() + ".jpg"), THUMBNAIL_SIZE, THUMBNAIL_SIZE, 90);
    }

    public static String createThumbnailImage(String folder, String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap == null ? null : createThumbnailImage(folder, bitmap);
    }

    /**
     * The frame with the watermark drawn at its lower right corner.
     */
    public static Bitmap createWatermark(Bitmap frame, Bitmap watermark) {
        Bitmap result = frame.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark != null) {
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(watermark, result.getWidth() - watermark.getWidth(), result.getHeight() - watermark.getHeight(), null);
        }
        return result;
    }
}
