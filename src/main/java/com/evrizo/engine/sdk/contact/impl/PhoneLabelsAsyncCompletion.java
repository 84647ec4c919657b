/*
 * Forwards the engine's callbacks for a phone-label request to an SDK AsyncCompletion, in the same
 * way as ContactDocumentAsyncCompletion. Success passes an AsyncResult view of the engine result.
 * Failure and timeout both call onFailure with an exception that AsyncExceptionFactory builds from
 * the result code.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.PhoneLabelsAsyncResult;
import com.evrizo.engine.PhoneLabelsAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.contact.PhoneLabel;

import java.util.List;

/**
 * <code>PhoneLabelsAsyncCompletion</code> adapts a SDK async transaction to an implementation specific async result 
 * listener.
 */
public final class PhoneLabelsAsyncCompletion extends PhoneLabelsAsyncResultListener {
    /**
     * Constructs a async result listener with an SDK object.
     * 
     * @param transaction the SDK async transaction.
     */
    public PhoneLabelsAsyncCompletion(AsyncCompletion<List<PhoneLabel>> transaction) {
        this.transaction = transaction;
    }

    /**
     * getResult converts on every call through PhoneLabelsMarshaller.unmarshal. That builds a
     * fresh ArrayList holding one PhoneLabelImpl per engine label, made from its first and second
     * values. An engine result with two labels yields a two-element list in the same order.
     */
    private AsyncResult<List<PhoneLabel>> createAsyncResult(final PhoneLabelsAsyncResult result) {
        return new AsyncResult<List<PhoneLabel>>() {
            public int getResultCode() {
                return result.getResultCode();
            }

            public List<PhoneLabel> getResult() {
                return PhoneLabelsMarshaller.unmarshal(result.getValue());
            }
        };
    }

    //
    // FIELDS
    //
    private AsyncCompletion<List<PhoneLabel>> transaction;

    // PhoneLabelsAsyncResultListener IMPL

    public void onFailure(PhoneLabelsAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    public void onSuccess(PhoneLabelsAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    public void onTimeout(PhoneLabelsAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }
}
