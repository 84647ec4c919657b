/*
 * Gives a read-only view of a native operation result, exposing its curl code and HTTP status;
 * each getter reads the native object when called.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.OperationResult;

public class OperationResultImpl implements OperationResult {


    private com.evrizo.engine.OperationResult result;

    public OperationResultImpl(com.evrizo.engine.OperationResult operationResult) {
        this.result = operationResult;
    }

    @Override
    public int getCurlCode() {
        return result.getCurlCode_();
    }

    @Override
    public int getHttpResponseCode() {
        return result.getHttpResponseCode_();
    }
}
