/*
 * Adapts the engine's callbacks for a single-conference call to the SDK's AsyncCompletion. Success
 * hands on a result wrapper that reads its code and conference from the engine result when asked.
 * Failure and timeout are both turned into an exception built from the engine's result code.
 * Callers cannot tell a timeout from any other failure except by that code.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.ConferenceAsyncResult;
import com.evrizo.engine.ConferenceAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.conference.Conference;

public class ConferenceAsyncCompletion extends ConferenceAsyncResultListener {
    /**
     * Receives every outcome; ConferenceServiceImpl passes its DefaultAsyncTransaction here.
     */
    private AsyncCompletion<Conference> transaction;

    public ConferenceAsyncCompletion(AsyncCompletion<Conference> transaction) {
        this.transaction = transaction;
    }

    private AsyncResult<Conference> createAsyncResult(ConferenceAsyncResult result) {
        return new AsyncResult<Conference>() {
            @Override
            public int getResultCode() {
                return result.getResultCode();
            }

            @Override
            public Conference getResult() {
                // Unmarshals on each call, so every call builds a new ConferenceImpl from the same
                // engine value; the copies compare equal field by field.
                return ConferenceMarshaller.unmarshal(result.getValue());
            }
        };
    }

    @Override
    public void onFailure(ConferenceAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    @Override
    public void onSuccess(ConferenceAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    @Override
    public void onTimeout(ConferenceAsyncResult result) {
        // A timeout is reported through onFailure with the same mapping as a failure.
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }
}
