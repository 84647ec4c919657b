/*
 * Keeps the current network type in a process-wide Observable singleton, and notifies registered
 * observers with the new type whenever it changes.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.Log;

import java.util.Observable;

public class NetworkNotifier extends Observable {
    private static final String TAG = "NetworkNotifier";

    private static final NetworkNotifier notifier = new NetworkNotifier();

    private NetworkNotifier() {
    }

    public static NetworkNotifier getInstance() {
        return notifier;
    }

    /**
     * Starts as NONE, so a first NONE report notifies nobody but a first WIFI or WAN report does.
     */
    private MxBinderSdk.NetworkType mNetworkType = MxBinderSdk.NetworkType.NONE;

    public MxBinderSdk.NetworkType getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(MxBinderSdk.NetworkType aType) {
        Log.d(TAG, "setNetworkType(), old type=" + mNetworkType + ", new type=" + aType);
        if (mNetworkType != aType) {
            mNetworkType = aType;
            // Observable.notifyObservers does nothing unless the changed flag is set, so this call
            // must come first.
            setChanged();
            super.notifyObservers(aType);
        }
    }

}
