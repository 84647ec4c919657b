/*
 * Two-way callback: onSuccess gets the value, onFailure gets the error.
 */
package com.evrizo.engine.sdk.async.impl;

public interface FutureCallback<T> {
    void onFailure(Throwable error);
    void onSuccess(T object);
}
