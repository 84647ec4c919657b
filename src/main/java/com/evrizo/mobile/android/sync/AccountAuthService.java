package com.evrizo.mobile.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrizo.mobile.android.carddav.syncadapter.CarddavAccountAuthenticator;

/**
 * Authenticator service of the com.evrizo.mobile.android.efftel accounts that SyncHelperApi5
 * creates for the favourites sync.
 */
public class AccountAuthService extends Service {

    private CarddavAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new CarddavAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
