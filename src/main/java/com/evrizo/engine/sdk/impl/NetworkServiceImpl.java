/*
 * Wraps the native network service and relays its connection-state and IP-change callbacks to SDK
 * NetworkListeners. The constructor installs one native adapter that walks the copy-on-write
 * listener list, so listeners can be added or removed during dispatch. Native enums map into SDK
 * enums by position, while setNetworkPolicy converts the other way by each policy's getValue().
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ConnectionState;
import com.evrizo.engine.sdk.NetworkListener;
import com.evrizo.engine.sdk.NetworkService;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkServiceImpl implements NetworkService {

    private com.evrizo.engine.NetworkService networkService;
    /**
     * SDK listeners that receive every native network callback; duplicates are rejected in
     * registerNetworkListener.
     */
    private CopyOnWriteArrayList<NetworkListener> networkServiceListeners = new CopyOnWriteArrayList<>();
    private com.evrizo.engine.NetworkListener networkListener;

    public NetworkServiceImpl(com.evrizo.engine.NetworkService networkService) {
        this.networkService = networkService;
        this.networkListener = new com.evrizo.engine.NetworkListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState connectionState) {
                Iterator<NetworkListener> it = networkServiceListeners.iterator();
                while (it.hasNext()) {
                    NetworkListener networkListener = it.next();
                    // swigValue() indexes NetworkConnectionState.values(), so both enums must
                    // declare their states in the same order.
                    networkListener.onConnectionStateChanged(NetworkListener.NetworkConnectionState.values()[connectionState.swigValue()]);
                }
            }

            @Override
            public void onIpChanged(String s) {
                Iterator<NetworkListener> it = networkServiceListeners.iterator();
                while (it.hasNext()) {
                    NetworkListener networkListener = it.next();
                    networkListener.onIpChanged(s);
                }
            }
        };
        networkService.setNetworkListener(networkListener);
    }

    /**
     * Reads the native state on each call instead of caching the last callback value.
     */
    public NetworkListener.NetworkConnectionState getConnectionState() {
        return NetworkListener.NetworkConnectionState.values()[networkService.getConnectionState().swigValue()];
    }

    @Override
    public String getLocalIpAddress() {
        return networkService.getLocalIpAddress();
    }

    @Override
    public NetworkPolicy getNetworkPolicy() {
        // Uses the same positional mapping as the connection state.
        return NetworkService.NetworkPolicy.values()[networkService.getNetworkPolicy().swigValue()];
    }

    @Override
    public void registerNetworkListener(NetworkListener networkListener) {
        if (!networkServiceListeners.contains(networkListener)) {
            this.networkServiceListeners.add(networkListener);
        }
    }

    @Override
    public void setNetworkPolicy(NetworkPolicy networkPolicy) {
        // Converts by getValue() rather than by ordinal, so the SDK policies need not follow the
        // native declaration order; a value that swigToEnum does not know fails there.
        networkService.setNetworkPolicy(com.evrizo.engine.NetworkPolicy.swigToEnum(networkPolicy.getValue()));
    }

    @Override
    public void unregisterNetworkListener(NetworkListener networkListener) {
        // Removing a listener that was never registered does nothing.
        networkServiceListeners.remove(networkListener);
    }
}
