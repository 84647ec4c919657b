/*
 * Bound service that gives the sync framework the binder of one shared CarddavSyncAdapter. The
 * adapter is created from the application context on the first onCreate.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * CardDAV synchronization service class
 * <p>
 * See {@code CarddavSyncAdapter}
 */
public class CarddavSyncService extends Service {
    /**
     * The lock and the static field let every instance of this service share one adapter; the null
     * check under the lock keeps it to a single creation.
     */
    private static final Object syncLock = new Object();
    private static CarddavSyncAdapter syncAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SyncService", "Service created");
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new CarddavSyncAdapter(getApplicationContext(), true);
            }
        }
    }
}
