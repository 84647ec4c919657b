/*
 * Callback for network changes, each given as its own call: a new connection state or a new local
 * IP address.
 */
package com.evrizo.engine.sdk;

public interface NetworkListener {

    enum NetworkConnectionState {
        NetworkConnected(0),
        NetworkDisconnected(1);

        private final int id;

        NetworkConnectionState(int id) {
            this.id = id;
        }

        /**
         * Returns the numeric id, 0 for connected and 1 for disconnected.
         */
        public int getValue() {
            return id;
        }
    }

    void onConnectionStateChanged(NetworkConnectionState connectionState);

    void onIpChanged(String ipAddress);

}
