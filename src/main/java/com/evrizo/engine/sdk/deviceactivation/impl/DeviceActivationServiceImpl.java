/*
 * Implements the SDK activation API by delegating to the engine's DeviceActivationService. Each
 * method follows the same sequence. It wraps the caller's completion in a DefaultAsyncTransaction
 * and builds a listener that forwards engine callbacks into that transaction. It then passes to
 * transaction.execute an AsyncExecution whose body makes the engine call, with the SDK DeviceType
 * converted to the engine type. Whatever transaction.execute returns is handed back to the caller.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.deviceactivation.DeviceType;

public final class DeviceActivationServiceImpl implements DeviceActivationService {
    /**
     * Engine-side service that every method forwards to; set once in the constructor.
     */
    private com.evrizo.engine.DeviceActivationService service;

    public DeviceActivationServiceImpl(com.evrizo.engine.DeviceActivationService service) {
        this.service = service;
    }

    /**
     * Parameters bind by position to the interface's, so uid receives uniqueDeviceId and
     * instanceId receives userName; both reach the engine in that same order.
     */
    @Override
    public AsyncTransaction<DeviceActivationInfo> activateDeviceWithActivationCode(
            final String server, final String uid, final String instanceId, final DeviceType deviceType,
            final String activationCode, final AsyncCompletion<DeviceActivationInfo> completion) {

        // The transaction must exist before the listener, because the listener forwards engine
        // callbacks into this transaction rather than directly to completion.
        final DefaultAsyncTransaction<DeviceActivationInfo> transaction =
                new DefaultAsyncTransaction<DeviceActivationInfo>(completion);

        final DeviceActivationAsyncCompletion listener =
                new DeviceActivationAsyncCompletion(transaction);

        // The engine call sits inside an AsyncExecution, so it runs only when transaction.execute
        // invokes it; the engine's return value comes back as a plain Object.
        return transaction.execute(new AsyncExecution<DeviceActivationInfo>() {
            @Override
            public Object execute() {
                return service.activateDeviceWithActivationCode(
                        server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType),
                        activationCode, listener
                );
            }
        });
    }

    /**
     * Same flow as the activation-code variant; only the credential and the engine method differ.
     */
    @Override
    public AsyncTransaction<DeviceActivationInfo> activateDeviceWithPassword(
            final String server, final String uid, final String instanceId, final DeviceType deviceType,
            final String password, final AsyncCompletion<DeviceActivationInfo> completion) {

        final DefaultAsyncTransaction<DeviceActivationInfo> transaction =
                new DefaultAsyncTransaction<DeviceActivationInfo>(completion);

        final DeviceActivationAsyncCompletion listener =
                new DeviceActivationAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<DeviceActivationInfo>() {
            @Override
            public Object execute() {
                return service.activateDeviceWithPassword(
                        server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType),
                        password, listener
                );
            }
        });
    }

    @Override
    public AsyncTransaction<Void> requestActivationCode(
            final String server, final String uid, final String instanceId, final DeviceType deviceType,
            final AsyncCompletion<Void> completion) {

        final DefaultAsyncTransaction<Void> transaction =
                new DefaultAsyncTransaction<Void>(completion);

        // With no info to convert, VoidAsyncCompletion forwards the outcome to the Void
        // transaction instead of DeviceActivationAsyncCompletion.
        final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);

        return transaction.execute(new AsyncExecution<Void>() {
            @Override
            public Object execute() {
                return service.requestActivationCode(
                        server, uid, instanceId,
                        DeviceTypeMarshaller.marshal(deviceType),
                        listener
                );
            }
        });
    }
}
