package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Starts the camera app for a photo (saved to a new temporary file, which PageSourceHelper reads
 * back) or a video.
 */
public class CameraUtil {
    private static String lastPhotoPath;

    private CameraUtil() {
    }

    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = PageSourceHelper.createTempImageFile("photo");
        lastPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriParser.fileToUri(fragment.requireContext(), file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void takeVideo(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
    }

    /**
     * The file of the last photo asked of the camera.
     */
    static String getLastPhotoPath() {
        return lastPhotoPath;
    }
}
