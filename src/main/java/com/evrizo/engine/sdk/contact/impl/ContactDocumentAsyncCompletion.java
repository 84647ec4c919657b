/*
 * Forwards the engine's callbacks for a contact-document request to an SDK AsyncCompletion.
 * Success hands over an AsyncResult view of the engine result. Failure and timeout both call
 * onFailure with an exception that AsyncExceptionFactory builds from the result code, so a caller
 * sees a timeout only as a failure carrying that code.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.ContactDocumentAsyncResult;
import com.evrizo.engine.ContactDocumentAsyncResultListener;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.impl.AsyncExceptionFactory;
import com.evrizo.engine.sdk.contact.ContactDocument;

/**
 * <code>ContactDocumentAsyncCompletion</code> adapts a SDK async transaction to an implementation specific async result 
 * listener.
 */
public final class ContactDocumentAsyncCompletion extends ContactDocumentAsyncResultListener {
    /**
     * Constructs a async result listener with an SDK object.
     * 
     * @param transaction the SDK async transaction.
     */
    public ContactDocumentAsyncCompletion(AsyncCompletion<ContactDocument> transaction) {
        // The completion is never null-checked, so a null one fails only when the engine first
        // calls back.
        this.transaction = transaction;
    }
    
    /**
     * The view converts lazily: getResult runs ContactDocumentMarshaller.unmarshal on every call,
     * so each call yields a new SDK document copied from the same engine value.
     */
    private AsyncResult<ContactDocument> createAsyncResult(final ContactDocumentAsyncResult result) {
        return new AsyncResult<ContactDocument>() {
            public int getResultCode() {
                return result.getResultCode();
            }

            public ContactDocument getResult() {
                return ContactDocumentMarshaller.unmarshal(result.getValue());
            }
        };
    }
    
    //
    // FIELDS
    //
    private AsyncCompletion<ContactDocument> transaction;

    //
    // ContactDocumentAsyncResultListener IMPL
    //

    public void onFailure(ContactDocumentAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }

    public void onSuccess(ContactDocumentAsyncResult result) {
        transaction.onSuccess(createAsyncResult(result));
    }

    public void onTimeout(ContactDocumentAsyncResult result) {
        transaction.onFailure(AsyncExceptionFactory.fromResultCode(result.getResultCode()));
    }
}
