/*
 * Opens an SMS app with a prefilled message. send picks the intent by API level. From KitKat on, a
 * number gives an ACTION_SENDTO smsto: intent, and no number gives an ACTION_SEND plain-text
 * intent aimed at the default SMS package. Older versions use ACTION_VIEW with the mms-sms type.
 * sendSMSTo always builds the ACTION_VIEW form. Every path adds NEW_TASK and only logs the failure
 * when no app takes the intent.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

public class LocalSMSClient {
    private static final String TAG = LocalSMSClient.class.getSimpleName();

    private LocalSMSClient() {
    }

    /**
     * With no number, the KitKat and later path shares plain text instead of addressing a
     * recipient.
     */
    public static void send(Context aContext, String message) {
        send(aContext, message, null);
    }

    public static void sendSMSTo(Context aContext, String message, String phoneNumber) {

        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            smsIntent.putExtra("address", phoneNumber);
            smsIntent.putExtra("sms_body", message);
            smsIntent.setData(Uri.parse("sms:" + phoneNumber));
            smsIntent.setType("vnd.android-dir/mms-sms");
            aContext.startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, LocalSMSClient.class.getSimpleName(), "send()", e);
        }
    }

    public static void send(Context aContext, String message, String phoneNumber) {

        Intent smsIntent = null;
        Uri smsUri;
        // From KitKat on, SMS is routed to the default SMS app instead of the older mms-sms view
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                smsUri = Uri.parse("smsto:" + phoneNumber);
                smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                smsIntent.putExtra("sms_body", message);
            } else {
                // The lookup uses the application context, not aContext. When it returns null, no
                // package is set and any app that accepts plain text may receive the intent.
                String defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(ApplicationDelegate.getContext());
                smsIntent = new Intent(Intent.ACTION_SEND);
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TEXT, message);
                if (defaultSmsPkg != null) {
                    smsIntent.setPackage(defaultSmsPkg);
                }
            }
        } else {
            try {
                smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                smsIntent.putExtra("sms_body", message);
                smsIntent.setType("vnd.android-dir/mms-sms");
                if (!TextUtils.isEmpty(phoneNumber)) {
                    smsIntent.setData(Uri.parse("sms:" + phoneNumber));
                    smsIntent.putExtra("address", phoneNumber);
                }
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, LocalSMSClient.class.getSimpleName(), "send()", e);
            }
        }
        // Adding NEW_TASK here covers the KitKat and later intents, which are built without it.
        if (smsIntent != null) {
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                aContext.startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, LocalSMSClient.class.getSimpleName(), "send()", e);
            }
        }
    }
}
