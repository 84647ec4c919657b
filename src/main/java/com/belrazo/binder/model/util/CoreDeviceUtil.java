package com.belrazo.binder.model.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.util.FileUriParser;

import java.io.File;

/**
 * Plays media in the device's own player.
 */
public class CoreDeviceUtil {

    /**
     * False when the file is missing or no app plays video.
     */
    public static boolean playVideo(Context context, String filePath) {
        if (context == null || filePath == null || !new File(filePath).exists()) {
            return false;
        }
        return startViewer(context, FileUriParser.fileToUri(context, new File(filePath)), "video/*");
    }

    /**
     * Plays the local copy when there is one, else streams the url.
     */
    public static boolean playVideo(FragmentActivity activity, Uri uri, String url, boolean local) {
        if (activity == null) {
            return false;
        }
        Uri source = uri;
        if (!local || source == null || source.getPath() == null || !new File(source.getPath()).exists()) {
            source = url == null ? null : Uri.parse(url);
        }
        return source != null && startViewer(activity, source, "video/*");
    }

    public static boolean playAudio(FragmentActivity activity, Uri uri) {
        return activity != null && uri != null && startViewer(activity, uri, "audio/*");
    }

    private static boolean startViewer(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
