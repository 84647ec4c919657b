package com.evrizo.engine.sdk.async;

import com.evrizo.engine.sdk.async.impl.ListenableFuture;

/**
 * Interface for any transaction whose outcome is acquired in an asynchronous way.
 */
public interface AsyncTransaction<T> extends ListenableFuture<AsyncResult<T>> {
}
