/*
 * Declares asynchronous operations on the contact list, keyed by contact id: checking favorite
 * status, adding, removing, and setting a ContactStatus. Each returns a transaction and takes a
 * completion for its result.
 */
package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.ContactStatus;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface ContactListService {
    AsyncTransaction<Boolean> isFavoriteContact(String cid, AsyncCompletion<Boolean> completion);

    AsyncTransaction<Void> addContact(String cid, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> removeContact(String cid, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> setContactStatus(String cid, ContactStatus status, AsyncCompletion<Void> completion);
}
