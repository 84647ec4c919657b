package com.evrizo.mobile.android.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the pictures that screens hand to each other as bytes.
 */
public class BitmapHelper {

    /** The picture in the bytes, or null when there are none or they hold no picture. */
    public static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
