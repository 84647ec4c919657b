/*
 * Starts TransferStateManager listening whenever any broadcast arrives and transfer is configured.
 * Transfer counts as configured when the TransferPrefix preference is non-empty or the
 * FeatureHTTPTransfer flag is true.
 */
package com.evrizo.mobile.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.TransferStateManager;
import com.evrizo.mobile.android.logging.Logger2;

public class PhoneStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("PhoneStatusReceiver", "intent action: " + intent.getAction());
        // The store is initialised before the preference reads below. The application context is
        // passed because the receiver's own context lasts only for this call.
        PreferenceStore.getInstance().init(context.getApplicationContext());
        if (PreferenceStore.getInstance().getString(PreferenceKey.TransferPrefix, "").length() != 0 || PreferenceStore.getInstance().getBoolean(PreferenceKey.FeatureHTTPTransfer, false)) {
            TransferStateManager.getInstance().startListening();
            Logger2.debug("PhoneStatusReceiver", "MidcallManager started");
        }
    }
}
