/*
 * Asynchronous device activation API. Each method takes a server and a device identity, returns an
 * AsyncTransaction, and reports its outcome through the given AsyncCompletion.
 */
package com.evrizo.engine.sdk.deviceactivation;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface DeviceActivationService {
    /**
     * Both activate methods deliver a DeviceActivationInfo on success; they differ only in whether
     * an activation code or a password is the credential.
     */
    AsyncTransaction<DeviceActivationInfo> activateDeviceWithActivationCode(
            String server, String uniqueDeviceId, String userName, DeviceType deviceType,
            String activationCode, AsyncCompletion<DeviceActivationInfo> completion);
    AsyncTransaction<DeviceActivationInfo> activateDeviceWithPassword(
            String server, String uniqueDeviceId, String userName, DeviceType deviceType,
            String password, AsyncCompletion<DeviceActivationInfo> completion);
    /**
     * Completes with no value (Void), so the caller learns only whether the request succeeded or
     * failed.
     */
    AsyncTransaction<Void> requestActivationCode(
            String server, String uniqueDeviceId, String userName, DeviceType deviceType,
            AsyncCompletion<Void> completion);
}
