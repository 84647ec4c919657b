/*
 * Adapter that the sync framework calls for each CardDAV contacts sync. It does no work itself and
 * hands every request, together with the context it was built with, to a new CarddavSync.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evrizo.mobile.android.carddav.CarddavSync;

public class CarddavSyncAdapter extends AbstractThreadedSyncAdapter {

    private Context context;

    public CarddavSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    /**
     * Runs on the adapter's own worker thread, and a fresh CarddavSync is built for every call.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        new CarddavSync(context, account, extras, authority, provider, syncResult).performSync();
    }
}
