/*
 * Adapts BooleanAsyncResultListener callbacks to an AsyncCompletion<Boolean>. A success is wrapped
 * in an AsyncResult that reads code and value from the engine result on each call. Both failure
 * and timeout are turned into an exception that AsyncExceptionFactory builds from the result code,
 * and that exception is passed to the completion's onFailure.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.BooleanAsyncResult;
import com.evrizo.engine.BooleanAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;

public final class BooleanAsyncCompletion extends BooleanAsyncResultListener {
    private AsyncCompletion<Boolean> transaction;

    public BooleanAsyncCompletion(AsyncCompletion<Boolean> transaction) {
        this.transaction = transaction;
    }

    /**
     * Delegates rather than copies, so each read sees what the engine result reports at that
     * moment.
     */
    private AsyncResult<Boolean> createAsyncResult(final BooleanAsyncResult result) {
        return new AsyncResult<Boolean>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public Boolean getResult() {
                return result.getValue();
            }
        };
    }

    @Override
    public void onFailure(BooleanAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onSuccess(BooleanAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    /**
     * Timeouts take the same path as failures.
     */
    @Override
    public void onTimeout(BooleanAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }
}
