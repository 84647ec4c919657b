/*
 * Callbacks a session component receives for reconnect phases, plus cleanup, validity and server
 * logging.
 */
package com.belrazo.meetsdk.internal;

public interface MxComponent {
    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();

    void cleanup();

    boolean isComponentValid();

    void postLogToServer(String log);
}
