/*
 * Static helpers that send a link to the clipboard or to the system share sheet, both using the
 * application context rather than an activity.
 */
package com.belrazo.binder.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class ShareMenuHelper {
    private final static String logTag = ShareMenuHelper.class.getSimpleName();

    /**
     * Empty or null links are ignored; otherwise the link is copied and a toast confirms it.
     */
    public static void copyLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), link);
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                R.string.This_share_link_has_been_copied_to_clipboard);
    }

    public static void sharePlainText(String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from the application context,
        // not an activity. With no app to receive the text, the failure is only logged.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationDelegate.getContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "cannot share this text");
        }
    }
}
