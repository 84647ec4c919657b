/*
 * Outcome of an async call: a numeric result code plus a typed value.
 */
package com.evrizo.engine.sdk.async;

public interface AsyncResult<T> {
    int getResultCode();

    T getResult();
}
