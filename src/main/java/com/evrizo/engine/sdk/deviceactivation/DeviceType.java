/*
 * Device kinds an activation can declare; DeviceTypeMarshaller maps them.
 */
package com.evrizo.engine.sdk.deviceactivation;

public enum DeviceType {
    Softphone,
    MobileIpad,
    MobileIphone,
    MobileAndroid,
    MobileWindows
}
