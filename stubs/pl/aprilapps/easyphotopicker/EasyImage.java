package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stand-in for aprilapps' EasyImage: takes a photo with the camera app or picks one from the
 * gallery, and hands the result back as a file in the app's cache. Request codes are the
 * library's own; the caller's type is handed back.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    static final String PREFS = "easyimage";
    static final String KEY_FOLDER = "folder_name";
    static final String KEY_COPY = "copy_to_public";
    private static final String KEY_LAST_PHOTO = "last_photo";
    private static final String KEY_TYPE = "type";
    private static final int REQ_CAMERA = 0x3460;
    private static final int REQ_GALLERY = 0x3461;

    /** configuration */
    public static c_2 a(Context context) {
        return new c_2(context);
    }

    /** openCamera */
    public static void m(Fragment fragment, int type) {
        Context context = fragment.requireContext();
        File photo = new File(folder(context), "photo_" + System.currentTimeMillis() + ".jpg");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_PHOTO, photo.getAbsolutePath()).putInt(KEY_TYPE, type).apply();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".belrazo.fileprovider", photo);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_CAMERA);
    }

    /** openGallery */
    public static void n(Fragment fragment, int type) {
        fragment.requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_TYPE, type).apply();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQ_GALLERY);
    }

    /** lastlyTakenButCanceledPhoto: the last camera file, or null. */
    public static File h(Context context) {
        String path = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST_PHOTO, null);
        return path == null ? null : new File(path);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, a_2 callbacks) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY) {
            return;
        }
        ImageSource source = requestCode == REQ_CAMERA ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        int type = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.c(source, type);
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA_IMAGE) {
                file = h(activity);
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LAST_PHOTO).apply();
            } else {
                file = copyToFolder(activity, data.getData());
            }
            callbacks.b(Collections.singletonList(file), source, type);
        } catch (Exception e) {
            callbacks.a(e, source, type);
        }
    }

    private static File folder(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FOLDER, "EasyImage");
        File folder = new File(context.getCacheDir(), name);
        folder.mkdirs();
        return folder;
    }

    private static File copyToFolder(Context context, Uri uri) throws IOException {
        File file = new File(folder(context), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return file;
    }
}
