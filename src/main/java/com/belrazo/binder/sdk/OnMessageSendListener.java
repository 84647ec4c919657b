package com.belrazo.binder.sdk;

/**
 * This interface defines the callback to be invoked when a message is ready to sent.
 */
public interface OnMessageSendListener {

    /**
     * Receives notification that a message is ready to sent.
     *
     * @param message the message content
     * @return returns the overwritten message
     */
    String onSendMessage(String message);
}
