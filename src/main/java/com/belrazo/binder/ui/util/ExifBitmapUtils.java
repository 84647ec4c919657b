package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a photo's EXIF orientation and turns bitmaps decoded from it upright.
 */
public class ExifBitmapUtils {
    private final int rotation;

    private ExifBitmapUtils(int rotation) {
        this.rotation = rotation;
    }

    /**
     * For a content or file uri, or a plain path; an image without EXIF data needs no turn.
     */
    public static ExifBitmapUtils createExifBitmapAdjusterFromUri(Uri uri) {
        int rotation = 0;
        if (uri != null) {
            try {
                ExifInterface exif;
                if ("content".equals(uri.getScheme())) {
                    Context context = android.app.ActivityThread.currentApplication();
                    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                        exif = in == null ? null : new ExifInterface(in);
                    }
                } else {
                    exif = new ExifInterface(uri.getPath());
                }
                if (exif != null) {
                    switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                        default:
                            rotation = 0;
                    }
                }
            } catch (IOException | RuntimeException e) {
                rotation = 0;
            }
        }
        return new ExifBitmapUtils(rotation);
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
