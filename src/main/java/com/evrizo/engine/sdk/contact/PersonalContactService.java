/*
 * Declares create, read, update and delete of personal contacts as asynchronous calls. Create and
 * update take a ContactDocument, while get and delete take a contact id. Create and get complete
 * with a ContactDocument, and update and delete complete with no value.
 */
package com.evrizo.engine.sdk.contact;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;

public interface PersonalContactService {
    AsyncTransaction<ContactDocument> createPersonalContact(ContactDocument contactDocument, AsyncCompletion<ContactDocument> completion);

    AsyncTransaction<ContactDocument> getPersonalContact(String cid, AsyncCompletion<ContactDocument> completion);

    AsyncTransaction<Void> updatePersonalContact(ContactDocument contactDocument, AsyncCompletion<Void> completion);

    AsyncTransaction<Void> deletePersonalContact(String cid, AsyncCompletion<Void> completion);
}
