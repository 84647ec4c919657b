package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when a silence message is received.
 */
public interface OnMessageReceivedCallback {

    /**
     * Receives notification that a silence message is received.
     *
     * @param message the MXMessage object
     */
    void onMessageReceived(MXMessage message);
}
