package com.evrizo.engine.sdk.audiohandling;

/**
 * Listener registered with the Bluetooth manager for the headset's button presses.
 */
public interface BluetoothHeadsetButtonEvents {
}
