/*
 * Adapts AsyncTransactionListener callbacks, which carry an engine AsyncTransaction, to an
 * AsyncCompletion<Void>. Success yields an AsyncResult holding only the engine's result code.
 * Failure and timeout both become an exception from AsyncExceptionFactory keyed on that code.
 */
package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.AsyncTransaction;
import com.evrizo.engine.AsyncTransactionListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;

public final class VoidAsyncCompletion extends AsyncTransactionListener {
    private AsyncCompletion<Void> transaction;

    public VoidAsyncCompletion(AsyncCompletion<Void> transaction) {
        this.transaction = transaction;
    }

    /**
     * The parameter shadows the field, so the anonymous result reads the engine transaction;
     * getResult always returns null.
     */
    private AsyncResult<Void> createAsyncResult(final AsyncTransaction transaction) {
        return new AsyncResult<Void>() {
            @Override
            public int getResultCode() {
                return transaction.getResultCode();
            }

            @Override
            public Void getResult() {
                return null;
            }
        };
    }

    @Override
    public void onFailure(AsyncTransaction transaction) {
        // this.transaction is needed because the parameter shadows the completion field.
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(transaction.getResultCode()));
    }

    @Override
    public void onSuccess(AsyncTransaction transaction) {
        this.transaction.onSuccess(createAsyncResult(transaction));

    }

    @Override
    public void onTimeout(AsyncTransaction transaction) {
        this.transaction.onFailure(AsyncExceptionFactory.fromResultCode(transaction.getResultCode()));
    }
}
