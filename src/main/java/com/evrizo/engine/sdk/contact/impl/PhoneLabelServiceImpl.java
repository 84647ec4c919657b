/*
 * Adapts the engine's phone-label service to the SDK PhoneLabelService. getLabels wraps the
 * caller's completion in a DefaultAsyncTransaction, listens through PhoneLabelsAsyncCompletion,
 * and hands the engine call to transaction.execute. The engine's labels reach the caller as a list
 * of SDK PhoneLabel objects built by PhoneLabelsMarshaller.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.contact.PhoneLabel;
import com.evrizo.engine.sdk.contact.PhoneLabelService;

import java.util.List;

public final class PhoneLabelServiceImpl implements PhoneLabelService {
    private com.evrizo.engine.PhoneLabelService service;

    public PhoneLabelServiceImpl(com.evrizo.engine.PhoneLabelService contactService) {
        this.service = contactService;
    }

    public AsyncTransaction<List<PhoneLabel>> getLabels(final String locale, AsyncCompletion<List<PhoneLabel>> completion) {
        DefaultAsyncTransaction<List<PhoneLabel>> transaction = new DefaultAsyncTransaction<List<PhoneLabel>>(completion);
        final PhoneLabelsAsyncCompletion listener = new PhoneLabelsAsyncCompletion(transaction);
        
        return transaction.execute(new AsyncExecution<List<PhoneLabel>>() {
            public Object execute() {
                // The locale string is forwarded unchanged, with no check or normalisation here.
                return service.getLabels(locale, listener);
            }
        });
    }
}
