/*
 * Runs one-time upgrade work when this app's own package is replaced. It initialises the
 * preference store and stages an app version value. It fills in the contact sync setting if none
 * is stored, and on Android O and later deletes a notification channel. Only then does it commit
 * the staged preferences; every other broadcast action is ignored.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.sync.SyncHelperFactory;

public class AppUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // The store gets the application context before any read or write below.
            PreferenceStore.getInstance().init(context.getApplicationContext());
            PreferenceStore.getInstance().stagePreference(PreferenceKey.AppVersion, "6.9.0.6618");
            // Derive the contact sync setting from the older favorites sync flag when it is not set yet
            if (PreferenceStore.getInstance().getInt(PreferenceKey.ContactSync, -1) == -1) {
                if (PreferenceStore.getInstance().getBoolean(PreferenceKey.SyncFavorites, false)) {
                    PreferenceStore.getInstance().putInt(PreferenceKey.ContactSync, 1);
                } else {
                    // With favorites sync off, the sync account is removed and ContactSync is
                    // stored as 0, so a later upgrade skips this block.
                    SyncHelperFactory.getInstance().removeAccount(context);
                    PreferenceStore.getInstance().putInt(PreferenceKey.ContactSync, 0);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper2.getInstance(context).deleteNotificationChannel("evrizo_app_notifications_channel");
            }
            PreferenceStore.getInstance().commitStaged();
        }
    }

}
