// Stand-in for pl.aprilapps:easyphotopicker (EasyImage), which no reachable registry serves: picks
// an image from the gallery or the camera and hands it on as a file in the app's cache.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x1a2b;
    static final int REQ_TAKE_PICTURE = 0x1a2c;
    private static final String PREFS = "easyimage";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LAST_CAMERA_FILE = "last_camera_file";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openGallery(Fragment fragment, int type) {
        keepType(fragment.requireContext(), type);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** The camera hands back its preview image, which is stored as the taken photo. */
    public static void openCamera(Fragment fragment, int type) {
        Context context = fragment.requireContext();
        keepType(context, type);
        File photo = new File(Configuration.folder(context), "photo_" + System.currentTimeMillis() + ".jpg");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_CAMERA_FILE, photo.getAbsolutePath()).apply();
        fragment.startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQ_TAKE_PICTURE);
    }

    /** The file of a camera capture that was started and not finished; null when there is none. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_CAMERA_FILE, null);
        return path == null ? null : new File(path);
    }

    private static void keepType(Context context, int type) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_PICK_PICTURE_FROM_GALLERY && requestCode != REQ_TAKE_PICTURE) {
            return;
        }
        ImageSource source = requestCode == REQ_TAKE_PICTURE ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA_IMAGE) {
                file = lastlyTakenButCanceledPhoto(activity);
                Bitmap preview = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (file == null || preview == null) {
                    throw new IOException("The camera returned no image");
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    preview.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LAST_CAMERA_FILE).apply();
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    throw new IOException("No image was picked");
                }
                file = new File(Configuration.folder(activity), "picked_" + System.currentTimeMillis());
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    if (in == null) {
                        throw new IOException("Can't read " + uri);
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            callbacks.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }
}
