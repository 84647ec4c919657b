package com.belrazo.binder.sdk;

/**
 * A silence message handed to OnMessageReceivedCallback.
 */
public class MXMessage {
}
