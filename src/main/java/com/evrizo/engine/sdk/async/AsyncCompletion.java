/*
 * Callback that receives an AsyncResult on success or a Throwable on failure.
 */
package com.evrizo.engine.sdk.async;

import com.evrizo.engine.sdk.async.impl.FutureCallback;

public interface AsyncCompletion<T> extends FutureCallback<AsyncResult<T>> {
}
