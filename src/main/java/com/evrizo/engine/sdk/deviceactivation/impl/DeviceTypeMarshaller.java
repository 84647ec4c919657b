/*
 * Converts the SDK DeviceType to the engine's DeviceType enum for activation calls.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.DeviceType;

public final class DeviceTypeMarshaller {

    /**
     * deviceType must be non-null, because equals is called on it directly.
     */
    static DeviceType marshal(com.evrizo.engine.sdk.deviceactivation.DeviceType deviceType) {
        if (deviceType.equals(com.evrizo.engine.sdk.deviceactivation.DeviceType.MobileIpad))
            return DeviceType.DeviceTypeMobileIpad;
        if (deviceType.equals(com.evrizo.engine.sdk.deviceactivation.DeviceType.MobileIphone))
            return DeviceType.DeviceTypeMobileIphone;
        if (deviceType.equals(com.evrizo.engine.sdk.deviceactivation.DeviceType.MobileAndroid))
            return DeviceType.DeviceTypeMobileAndroid;
        if (deviceType.equals(com.evrizo.engine.sdk.deviceactivation.DeviceType.MobileWindows))
            return DeviceType.DeviceTypeMobileWindows;
        // Softphone, and any constant not matched above, falls through to DeviceTypeSoftphone; a
        // new SDK type needs its own check before this line.
        return DeviceType.DeviceTypeSoftphone;
    }
}
