/*
 * Adapts the engine's listener for conference-list requests to the SDK's generic AsyncCompletion.
 * A success is wrapped in an AsyncResult whose list comes from ConferenceMarshaller. A failure or
 * a timeout becomes an exception built by AsyncExceptionFactory from the result code.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.ConferencesAsyncResult;
import com.evrizo.engine.ConferencesAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.conference.Conference;

import java.util.List;

public class ConferencesAsyncCompletion extends ConferencesAsyncResultListener {
    /**
     * Caller's completion; each listener callback below forwards to it.
     */
    private AsyncCompletion<List<Conference>> transaction;

    public ConferencesAsyncCompletion(AsyncCompletion<List<Conference>> transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onFailure(final ConferencesAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onSuccess(final ConferencesAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onTimeout(final ConferencesAsyncResult result) {
        // A timeout takes the same path as a failure, so the completion gets no separate timeout
        // signal.
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    private AsyncResult<List<Conference>> createAsyncResult(final ConferencesAsyncResult result) {
        return new AsyncResult<List<Conference>>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public List<Conference> getResult() {
                // The conversion runs again on every getResult call rather than being done once
                // and kept.
                return ConferenceMarshaller.unmarshal(result.getValue());
            }
        };
    }
}
