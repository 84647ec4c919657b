/*
 * Copies the engine's activation info into the SDK DeviceActivationInfo field by field; the
 * constructor takes userId, domain, ticket and baseUrl in that positional order.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public final class DeviceActivationMarshaller {

    static DeviceActivationInfo unmarshal(com.evrizo.engine.DeviceActivationInfo result) {
        return new DeviceActivationInfo(
                result.getUserId(),
                result.getDomain(),
                result.getTicket(),
                result.getBaseUrl()
        );
    }
}
