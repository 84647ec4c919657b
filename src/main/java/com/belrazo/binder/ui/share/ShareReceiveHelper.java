/*
 * Turns a share intent from another app into a list of URIs stored on the application delegate,
 * then opens the open-in screen for result. selectBinder chooses a handler by action and MIME
 * type. Single text shares become a URI or a temporary file, other single shares use EXTRA_STREAM,
 * and multiple shares use the EXTRA_STREAM list. Each handler returns whether it stored anything,
 * and the screen opens only when it did.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Helper class for handling received shares from other apps
 */
public class ShareReceiveHelper {
    private final static String logTag = ShareReceiveHelper.class.getSimpleName();

    private ShareReceiveHelper() {
        // make private for util class
    }

    /**
     * Handles a share intent received from another app and opens the open-in screen for it.
     *
     * @param activity    the {@link Activity}.
     * @param requestCode the request code used to open the open-in screen.
     * @param intent      the share intent.
     */
    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        Log.d(logTag, "Share intent: " + intent);
        if (!isShareIntent(intent)) {
            return;
        }

        String action = intent.getAction();
        String type = intent.getType();
        // A null MIME type ends handling for either action without opening anything. text/plain
        // and text/html take the text path, with .txt or .html as the temporary file suffix.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // handle data sent from other apps
            if ("text/plain".equals(type) || "text/html".equals(type)) {
                String suffix;
                if ("text/plain".equals(type)) {
                    suffix = ".txt";
                } else {
                    suffix = ".html";
                }
                if (handleSharedText(activity, intent, suffix)) {
                    UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(
                            8), OpenInFragment.class.getName(), null);
                }
            } else {
                if (handleSharedStream(activity, intent)) {
                    UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(
                            8), OpenInFragment.class.getName(), null);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (handleSharedStreams(activity, intent)) {
                UIDevice.showAdaptiveUIForResult(activity, requestCode, Navigator.getActivity(
                        8), OpenInFragment.class.getName(), null);
            }
        }
    }

    /**
     * Text that is wholly a web URL, tested with Patterns.WEB_URL and matches(), is stored as that
     * URI. Any other non-empty text is written to a new temporary file in the cache directory and
     * that file's URI is stored; if writing fails nothing is stored and false is returned. Null or
     * empty text falls back to a single EXTRA_STREAM.
     */
    private static boolean handleSharedText(Context context, Intent intent, String suffix) {
        boolean handled = false;
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null && Patterns.WEB_URL.matcher(sharedText).matches()) {
            Uri uri = Uri.parse(sharedText);
            ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(uri));
            handled = true;
        } else if (!TextUtils.isEmpty(sharedText)) {
            // could be HTML text
            List<Uri> uriList = new ArrayList<Uri>(1);
            try {
                // createTempFile inserts generated characters between the prefix and the suffix,
                // so repeated shares do not overwrite each other.
                File tmpFile = File.createTempFile("share", suffix, context.getCacheDir());
                FileUtils.writeStringToFile(tmpFile, sharedText);
                uriList.add(Uri.fromFile(tmpFile));
            } catch (IOException e) {
                Log.e(logTag, "Error when save text file.", e);
            }
            if (!uriList.isEmpty()) {
                ApplicationDelegate.getInstance().setOpenInUris(uriList);
                handled = true;
            }
        } else {
            // has intent stream?
            handled = handleSharedStream(context, intent);
        }
        return handled;
    }

    /**
     * A missing list returns false; an empty list is still stored and counts as handled.
     */
    private static boolean handleSharedStreams(Context context, Intent intent) {
        boolean handled = false;
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uriList != null) {
            ApplicationDelegate.getInstance().setOpenInUris(uriList);
            handled = true;
        }
        return handled;
    }

    /**
     * Wraps the single EXTRA_STREAM URI in a one-element list, so the delegate always receives a
     * list.
     */
    private static boolean handleSharedStream(Context context, Intent intent) {
        boolean handled = false;
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            List<Uri> uriList = new ArrayList<Uri>(1);
            uriList.add(uri);
            ApplicationDelegate.getInstance().setOpenInUris(uriList);
            handled = true;
        }
        return handled;
    }

    /**
     * Only ACTION_SEND and ACTION_SEND_MULTIPLE pass, and a null intent is rejected here before
     * selectBinder calls getAction.
     */
    private static boolean isShareIntent(Intent intent) {
        return intent != null
                && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE
                .equals(intent.getAction()));
    }
}
