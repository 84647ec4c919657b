/*
 * Exposes the CardDAV account authenticator to the Android account framework. onCreate builds it
 * with this service as its context and onBind returns its binder, so binding depends on onCreate
 * having run first.
 */
package com.evrizo.mobile.android.carddav.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * CardDAV account authentication service class
 * <p>
 * See {@code CarddavAccountAuthenticator}
 */
public class CarddavAccountAuthService extends Service {

    private CarddavAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new CarddavAccountAuthenticator(this);
    }
}
