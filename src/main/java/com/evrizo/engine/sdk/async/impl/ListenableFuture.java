/*
 * Future that also accepts callbacks to be told of its outcome.
 */
package com.evrizo.engine.sdk.async.impl;

import java.util.concurrent.Future;

public interface ListenableFuture<T> extends Future<T> {
    void addListener(FutureCallback<T> callback);
}
