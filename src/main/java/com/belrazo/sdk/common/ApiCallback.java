package com.belrazo.sdk.common;

/**
 * ApiCallback used to receive REST API call result and error
 */

public interface ApiCallback<T> {

    void onCompleted(T result);

    /**
     * errorCode is expected to be one of the SDKErrorInfo codes, with errorMessage describing it.
     */
    void onError(int errorCode, String errorMessage);
}
