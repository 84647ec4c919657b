/*
 * Reads and writes media for an app photo album: a directory named ExampleApp under the public
 * DCIM folder, created on first use. Images are saved there as <id>.jpg, and videos are copied
 * with an added .mp4 suffix. Saved files are announced through a media scanner broadcast, and
 * images are also inserted into the media store. It also resolves content URIs to file paths
 * through the MediaStore DATA column, and starts pick intents from a fragment, asking for storage
 * permission first when needed.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class GalleryUtil {
    private static final String LOG_TAG = GalleryUtil.class.getSimpleName();

    private GalleryUtil() {
    }

    /**
     * Creates the directory and any parents when absent, then returns its absolute path either
     * way.
     */
    private static String getAlbumDirectory() {
        File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ExampleApp");
        if (!albumDir.exists()) {
            albumDir.mkdirs();
        }
        return albumDir.getAbsolutePath();
    }

    /**
     * Checks for an image saved by saveImageToGallery under this id. A null or empty id gives
     * false.
     */
    public static boolean exist(String id) {
        if (TextUtils.isEmpty(id))
            return false;

        return new File(getAlbumDirectory(), String.format("%s.jpg", id)).exists();
    }

    /**
     * Returns null for a null URI, a failed query or a cursor with no rows. Otherwise it returns
     * the DATA value of the first row.
     */
    public static String getFilePathFromContent(Context context, Uri fileUri) {
        if(fileUri == null)
            return null;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };

        // Get the cursor
        Cursor cursor = context.getContentResolver().query(fileUri, filePathColumn, null, null, null);
        Log.d(LOG_TAG, "file path=" + fileUri.toString());
        if(cursor == null){
            Log.e(LOG_TAG, "Cursor is null at file path " + fileUri);
            return null;
        }

        // Move to first row
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        String path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();
        return path;
    }

    public static void pickPhoto(Fragment fragment, int request) {
        if (fragment == null)
            return;

        // When AndroidUtils.checkSelfPermission returns true, only the permission request is sent,
        // under request code 120, and no picker opens in this call. The answer arrives in the
        // fragment's onRequestPermissionsResult.
        if(AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)){ //Can not access external storage
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    120);
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The chosen image comes back to the fragment's onActivityResult under the caller's
            // request code.
            fragment.startActivityForResult(intent, request);
        }

    }

    public static void pickPhotos(Context context, Fragment fragment, int request){
        if (fragment == null)
            return;

        // Delegates multi-photo selection to ChoosePhotosActivityIntentWrapper, with no permission
        // check here.
        new ChoosePhotosActivityIntentWrapper(context).startActivityForResult(fragment, request);
    }

    public static void pickVideos(Fragment fragment, int requestCode){
        if (fragment == null)
            return;

        // Same flow as pickPhoto, but the permission request uses code 115 and the picker is
        // limited to external video content.
        if(AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)){ //Can not access external storage
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    115);
        }else{
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing file with the same id.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String id) {
        File file = new File(getAlbumDirectory(), String.format("%s.jpg", id));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // If writing throws, nothing is registered with the media store or scanner.
            return;
        }
        // Registers the saved path and MIME type in the external images table, then asks the media
        // scanner to index the file.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Does nothing for a null path or a missing file. The copy keeps the source name and appends
     * .mp4, so clip.tmp becomes clip.tmp.mp4 in the album.
     */
    public static void saveVideoToAlbum(Context context, String filePath){
        if(filePath == null)
            return;

        File videoFile = new File(filePath);
        if(!videoFile.exists()){
            return;
        }
        File newFile = new File(getAlbumDirectory(), videoFile.getName() + ".mp4");
        try {
            FileUtils.copyFile(videoFile, newFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
    }
}
