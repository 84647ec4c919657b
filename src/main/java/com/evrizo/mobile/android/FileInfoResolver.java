package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked content Uri into a named local copy in the FileCache, which the uploader
 * removes when it is done. Name and path stay null when the content can't be read.
 */
public final class FileInfoResolver {

    private FileInfoResolver() {
    }

    public static FileInfo resolve(Uri uri, Context context) {
        String name = displayName(uri, context);
        if (name == null) {
            return new FileInfo(null, null);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return new FileInfo(name, null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            File copy = FileCache.getInstance(context).saveFile("uploads/" + new File(name).getName(), out.toByteArray());
            return new FileInfo(name, copy == null ? null : copy.getAbsolutePath());
        } catch (IOException | SecurityException e) {
            return new FileInfo(name, null);
        }
    }

    private static String displayName(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }
}
