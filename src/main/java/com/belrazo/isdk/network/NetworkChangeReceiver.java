/*
 * Turns each network broadcast it receives into one of three network types and passes it to the
 * NetworkNotifier singleton, which notifies its observers only when the type differs from the one
 * it already holds.
 */
package com.belrazo.isdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.NetUtil;

/**
 * This is the class to listen the network change in the whole Android system.
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkNotifier notifier = NetworkNotifier.getInstance();
        NetUtil.NetState type = NetUtil.isConnected(context);
        switch (type){
            case NET_NO:
                notifier.setNetworkType(MxBinderSdk.NetworkType.NONE);
                break;
            case NET_WIFI:
                notifier.setNetworkType(MxBinderSdk.NetworkType.WIFI);
                break;
            // Any NetState other than NET_NO and NET_WIFI is reported as WAN.
            default:
                notifier.setNetworkType(MxBinderSdk.NetworkType.WAN);
                break;
        }
    }

}
