package com.belrazo.meetsdk;

/**
 * Result of an asynchronous meet SDK call: onCompleted with the result, or onFailed with the error.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
