/*
 * Intercepts an outgoing call's number and first offers it to CallManager as a VoIP call. If
 * CallManager declines and the CallSetup preference is anything other than "direct" (the default),
 * the native call is cancelled and CallbackCallActivity is opened with the number under the
 * "number" extra.
 */
package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.CallbackCallActivity;

public class OutgoingCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.info("OutgoingCallReceiver", intent.getAction());
        CallManager callManager = CallManager.getInstance();

        String dialedNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER").toString();
        // Because && short-circuits, placeVoipCall always runs first, and the preference is read
        // only when it returns false.
        if (!callManager.placeVoipCall(dialedNumber, context)
                && !PreferenceStore.getInstance().getString(PreferenceKey.CallSetup, "direct").equals("direct")) {
            // Not handled by the call manager and call setup is not direct:
            // cancel the dialed call and start a callback call instead
            setResultData(null);
            Intent callbackIntent = new Intent(context, CallbackCallActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callbackIntent.putExtra("number", dialedNumber);
            context.startActivity(callbackIntent);
        }
    }
}
