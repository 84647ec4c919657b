/*
 * Declares an asynchronous lookup of a contact's phone labels by contact id, returning the list
 * through the completion.
 */
package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.List;

public interface PhoneLabelService {
    AsyncTransaction<List<PhoneLabel>> getLabels(final String cid, final AsyncCompletion<List<PhoneLabel>> completion);
}
