package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belrazo.binder.MXFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns files into content URIs that other apps may open (through MXFileProvider) and content
 * URIs back into names and local copies.
 */
public class FileUriParser {

    private FileUriParser() {
    }

    /**
     * The provider's authority, as the manifest declares it.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".belrazo.fileprovider";
    }

    public static Uri fileToUri(Context context, File file) {
        return MXFileProvider.getUriForFile(context, getAuthority(context), file);
    }

    /**
     * The display name of a content URI, the last path segment of any other.
     */
    public static String getFileNameFromContentUri(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && resolver != null) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return uri.getLastPathSegment();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Copies the content behind uri into the cache folder and gives the copy's path, or null.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getFileNameFromContentUri(uri, context.getContentResolver());
        File file = new File(context.getCacheDir(), name != null ? name : "shared_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
