/*
 * Places outgoing calls through the system call intent, using a tel URI built from the number.
 * buildTelUri prefixes the stored transfer prefix, turns a leading plus into a transfer-type digit
 * or prepends one, and converts pause and wait letters into dial-string characters. dial needs a
 * non-empty number and granted phone permission, starts the call, and may then post a notification
 * based on the stored transfer setting.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class CallHelper {

    /**
     * Does nothing when the number is empty or phone permission is missing. The transferType
     * argument only shapes the URI; whether the notification appears depends on the stored
     * FeatureTransfer value.
     */
    public static void dial(Context context, String number, PreferenceStore.TransferType transferType) {
        if (!TextUtils.isEmpty(number)) {
            if (PermissionsHandler.getInstance().isPhoneGranted(context)) {
                context.startActivity(new Intent(Intent.ACTION_CALL, buildTelUri(number, transferType)));


                // FeatureTransfer is stored as a TransferType ordinal and defaults to blind, so
                // only a stored attended value posts notification 9.
                if (PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.FeatureTransfer, PreferenceStore.TransferType.BLIND_TRANSFER.ordinal()) == PreferenceStore.TransferType.ATTENDED_TRANSFER.ordinal()) {
                NotificationHelper2.getInstance(context).showNotification(9,
                        context.getResources().getString(R.string.attended_transfer_notification_ticker),
                        context.getResources().getString(R.string.app_name),
                        context.getResources().getString(R.string.attended_transfer_notification_text),
                        System.currentTimeMillis(),
                        null);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty number; transferType must be non-null because the switch
     * dereferences it.
     */
    public static Uri buildTelUri(String number, PreferenceStore.TransferType transferType) {
        if (!TextUtils.isEmpty(number)) {
            String dialNumber;
            switch (transferType) {
                case ATTENDED_TRANSFER:
                    // Every '+' becomes '3', or '2' is prepended when there is no '+'; e.g. prefix
                    // "" and "+4412" give "34412".
                    dialNumber = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "")
                            + (number.contains("+") ? number.replace('+', '3') : "2" + number);
                    break;
                case BLIND_TRANSFER:
                default:
                    // For blind and any other type, '+' becomes '1' or '0' is prepended, so
                    // "123p45" becomes "0123p45" here and "0123,45#" after the steps below.
                    dialNumber = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "")
                            + (number.contains("+") ? number.replace('+', '1') : "0" + number);
                    break;
            }

            //replace pause and wait characters with their dial string forms
            if (dialNumber.contains("p"))
                dialNumber = dialNumber.replace('p', ',');
            if (dialNumber.contains("P"))
                dialNumber = dialNumber.replace('P', ',');
            if (dialNumber.contains("w"))
                dialNumber = dialNumber.replace('w', ';');
            if (dialNumber.contains("W"))
                dialNumber = dialNumber.replace('W', ';');

            //end dial string with # if there is a pause or wait character
            if (dialNumber.contains(",") || dialNumber.contains(";"))
                dialNumber = dialNumber + "#";


            return Uri.fromParts("tel", dialNumber, null);
        }

        return null;
    }


}
