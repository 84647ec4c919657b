package com.belrazo.binder.model.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File helpers: copies into the SDK's folders, names, extensions and type icons.
 */
public class CoreFileUtil {
    private static final String TAG = "CoreFileUtil";

    /**
     * Copies the file into the directory under its own name (a file that is already in that
     * directory is returned as it is); null when it can't be copied.
     */
    public static File copyFileToDirectory(String filePath, String directory) {
        File src = new File(filePath);
        File dest = new File(directory, src.getName());
        if (dest.getAbsoluteFile().equals(src.getAbsoluteFile())) {
            return src;
        }
        try {
            FileUtils.copyFile(src, dest);
            return dest;
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: " + filePath + " to " + directory, e);
            return null;
        }
    }

    /**
     * Copies the content under its display name (a random one when it has none); null when it
     * can't be read.
     */
    public static File copyFileToDirectory(Context context, Uri uri, String directory) {
        String name = FilenameUtils.getName(getDisplayName(context, uri));
        if (StringUtils.isEmpty(name)) {
            name = UUID.randomUUID().toString();
        }
        File dest = new File(directory, name);
        return copyFile(context, uri, dest) ? dest : null;
    }

    public static boolean copyFile(Context context, Uri uri, File dest) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            FileUtils.copyInputStreamToFile(in, dest);
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyFile: " + uri + " to " + dest, e);
            return false;
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getDisplayName: " + uri, e);
        }
        return uri.getLastPathSegment();
    }

    public static String getFileNameNoExtend(String name) {
        return name == null ? null : FilenameUtils.removeExtension(name);
    }

    /**
     * The extension in lower case, "" when the file has none.
     */
    public static String getFileExtension(BinderFile file) {
        if (file == null) {
            return "";
        }
        String ext = file.getExtension();
        return ext == null ? "" : ext.toLowerCase();
    }

    /**
     * The extension of the signature file's converted PDF, "" when there is none.
     */
    public static String getSignFileExtension(SignatureFile file) {
        BinderResource pdf = file == null ? null : file.getConvertedPdf();
        String name = pdf == null ? null : pdf.getName();
        return name == null ? "" : FilenameUtils.getExtension(name).toLowerCase();
    }

    /**
     * True when the server couldn't convert the file for want of its password.
     */
    public static boolean hasPassword(BinderFile file) {
        BinderResource resource = file == null ? null : file.getOriginalResource();
        return resource != null
                && resource.getStatus() == Constants.BinderResourceStatus.BOARD_RESOURCE_STATUS_INVALID_PASSWORD;
    }

    /**
     * The icon of the file's type, in the large size for the file grid.
     */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        String ext = getFileExtension(file);
        if (StringUtils.isEmpty(ext) && file instanceof SignatureFile) {
            ext = getSignFileExtension((SignatureFile) file);
        }
        switch (ext) {
            case "pdf":
                return large ? R.drawable.file_type_pdf_large : R.drawable.file_type_pdf;
            case "doc":
            case "docx":
            case "txt":
            case "rtf":
                return large ? R.drawable.file_type_doc_large : R.drawable.file_type_doc;
            case "xls":
            case "xlsx":
            case "csv":
                return large ? R.drawable.file_type_xls_large : R.drawable.file_type_xls;
            case "ppt":
            case "pptx":
                return large ? R.drawable.file_type_ppt_large : R.drawable.file_type_ppt;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return large ? R.drawable.file_type_image_large : R.drawable.file_type_image;
            case "mp3":
            case "m4a":
            case "wav":
            case "aac":
                return large ? R.drawable.file_type_audio_large : R.drawable.file_type_audio;
            case "mp4":
            case "mov":
            case "3gp":
                return large ? R.drawable.file_type_video_large : R.drawable.file_type_video;
            case "zip":
                return large ? R.drawable.file_type_zip_large : R.drawable.file_type_zip;
            default:
                return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }
    }
}
