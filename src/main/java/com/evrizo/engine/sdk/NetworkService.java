/*
 * Reads and sets the network policy, registers and removes NetworkListener callbacks, and exposes
 * the current local IP address and connection state.
 */
package com.evrizo.engine.sdk;

public interface NetworkService {

    enum NetworkPolicy {
        None(0),
        MobileOnly(1),
        WifiOnly(2),
        WifiAndMobile(3);

        private final int id;

        NetworkPolicy(int id) {
            this.id = id;
        }

        /**
         * Indexes values() by position, which equals each id here, so fromInt(2) gives WifiOnly;
         * an int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        public static NetworkPolicy fromInt(int i) {
            return NetworkPolicy.values()[i];
        }

        public int getValue() {
            return id;
        }
    }

    NetworkPolicy getNetworkPolicy();

    void setNetworkPolicy(NetworkPolicy policy);

    void registerNetworkListener(NetworkListener listener);

    void unregisterNetworkListener(NetworkListener listener);

    String getLocalIpAddress();

    NetworkListener.NetworkConnectionState getConnectionState();
}
