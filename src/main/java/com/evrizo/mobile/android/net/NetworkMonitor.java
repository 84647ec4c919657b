/*
 * Logs to Logger2 under NET_STATE when a network becomes available or is lost, and carries a
 * request that describes cellular and Wi-Fi networks.
 */
package com.evrizo.mobile.android.net;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.evrizo.mobile.android.logging.Logger2;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback {

    /**
     * A request with several transport types matches a network that offers any one of them.
     */
    final NetworkRequest request = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();

    @Override
    public void onAvailable(Network network) {
        Logger2.log("NET_STATE", "onAvailable called");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Logger2.log("NET_STATE", "onLost called");
    }
}
