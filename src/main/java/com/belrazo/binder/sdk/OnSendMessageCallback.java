package com.belrazo.binder.sdk;

/**
 * This interface defines the callback methods to receive the results of sending a message.
 */
public interface OnSendMessageCallback {


    /**
     * Receives notification that the user sends a message successfully.
     */
    void sendMessageSuccess();

    /**
     * Receives notification that sending a message is failed.
     *
     * @param errCode the error code
     * @param errMsg  the error message
     */
    void sendMessageFailed(int errCode, String errMsg);
}
