/*
 * Adapts engine activation callbacks to an SDK AsyncCompletion. On success the engine result is
 * wrapped as an AsyncResult. On failure or timeout, an exception built from the result code is
 * passed to the completion instead.
 */
package com.evrizo.engine.sdk.deviceactivation.impl;

import com.evrizo.engine.DeviceActivationAsyncResult;
import com.evrizo.engine.DeviceActivationAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

public final class DeviceActivationAsyncCompletion extends DeviceActivationAsyncResultListener {
    /**
     * Completion given to the constructor; every engine callback is forwarded here.
     */
    private AsyncCompletion<DeviceActivationInfo> transaction;

    public DeviceActivationAsyncCompletion(AsyncCompletion<DeviceActivationInfo> transaction) {
        this.transaction = transaction;
    }

    /**
     * Reads the engine result on demand. getResult converts it through DeviceActivationMarshaller
     * each time it is called, so every call returns a new DeviceActivationInfo.
     */
    private AsyncResult<DeviceActivationInfo> createAsyncResult(final DeviceActivationAsyncResult result) {
        return new AsyncResult<DeviceActivationInfo>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public DeviceActivationInfo getResult() {
                return DeviceActivationMarshaller.unmarshal(result.getValue());
            }
        };
    }

    @Override
    public void onFailure(DeviceActivationAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onSuccess(DeviceActivationAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    /**
     * A timeout reaches the completion exactly like a failure, with no separate timeout signal.
     */
    @Override
    public void onTimeout(DeviceActivationAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }
}
