package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves bitmaps to files: full images, thumbnails and the three sizes of a user avatar.
 */
public class BitmapHelper {
    private static final int THUMBNAIL_SIZE = 380;

    private BitmapHelper() {
    }

    /**
     * Saves the bitmap in the format to file and gives the file's path, or null on failure; with
     * recycle the bitmap is recycled afterwards.
     */
    public static String saveImage(Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String path = null;
        try (OutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(format, 90, out)) {
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            path = null;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return path;
    }

    public static String saveImage(Bitmap bitmap, boolean recycle) {
        return saveImage(bitmap, recycle, Bitmap.CompressFormat.JPEG, PageSourceHelper.createTempImageFile("image"));
    }

    /**
     * A square thumbnail of the bitmap's centre, turned by rotation degrees.
     */
    public static String createThumbnailImage(Bitmap bitmap, int rotation, File file) {
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), m, true);
        }
        return saveImage(thumb, thumb != bitmap, Bitmap.CompressFormat.JPEG, file);
    }

    public static String createThumbnailImage(Bitmap bitmap) {
        return createThumbnailImage(bitmap, 0, PageSourceHelper.createTempImageFile("thumbnail"));
    }

    private static String createAvatar(Bitmap avatar, int size, String tag) {
        Bitmap scaled = ThumbnailUtils.extractThumbnail(avatar, size, size);
        return saveImage(scaled, scaled != avatar, Bitmap.CompressFormat.PNG, PageSourceHelper.createTempImageFile(tag));
    }

    public static String create1xAvatar(Bitmap avatar) {
        return createAvatar(avatar, 100, "avatar1x");
    }

    public static String create2xAvatar(Bitmap avatar) {
        return createAvatar(avatar, 200, "avatar2x");
    }

    public static String create4xAvatar(Bitmap avatar) {
        return createAvatar(avatar, 400, "avatar4x");
    }
}
