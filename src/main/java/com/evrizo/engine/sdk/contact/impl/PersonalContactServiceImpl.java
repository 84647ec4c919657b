/*
 * Adapts the engine's personal-contact service to the SDK PersonalContactService, using the same
 * transaction, listener and AsyncExecution sequence for each of its four operations. Documents
 * cross the boundary through ContactDocumentMarshaller. Create and update marshal the SDK document
 * into engine form. Create and get receive their result through ContactDocumentAsyncCompletion,
 * which unmarshals it back to an SDK document. Delete and update report no value and use
 * VoidAsyncCompletion.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.contact.ContactDocument;
import com.evrizo.engine.sdk.contact.PersonalContactService;

public final class PersonalContactServiceImpl implements PersonalContactService {
    private com.evrizo.engine.PersonalContactService service;
    
    public PersonalContactServiceImpl(com.evrizo.engine.PersonalContactService service) {
        this.service = service;
    }

    /**
     * The caller's document goes out and a document comes back, so this is the only operation that
     * converts in both directions.
     */
    public AsyncTransaction<ContactDocument> createPersonalContact(final ContactDocument contact, AsyncCompletion<ContactDocument> completion) {
    	DefaultAsyncTransaction<ContactDocument> transaction = new DefaultAsyncTransaction<ContactDocument>(completion);
    	final ContactDocumentAsyncCompletion listener = new ContactDocumentAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<ContactDocument>() {
			public Object execute() {
				// Marshalling happens inside execute, so the SDK document is read only when the
				// transaction runs the execution. A null contact therefore fails there rather than
				// at this call.
				return service.createPersonalContact(ContactDocumentMarshaller.marshal(contact), listener);
			}
    	});
    }

    public AsyncTransaction<Void> deletePersonalContact(final String contactId, AsyncCompletion<Void> completion) {
    	DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
    	final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Void>() {
			public Object execute() {
				return service.deletePersonalContact(contactId, listener);
			}
    	});
    }

    public AsyncTransaction<ContactDocument> getPersonalContact(final String contactId, AsyncCompletion<ContactDocument> completion) {
    	DefaultAsyncTransaction<ContactDocument> transaction = new DefaultAsyncTransaction<ContactDocument>(completion);
    	final ContactDocumentAsyncCompletion listener = new ContactDocumentAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<ContactDocument>() {
			public Object execute() {
				return service.getPersonalContact(contactId, listener);
			}
    	});
    }

    /**
     * Update sends a marshalled copy and expects no document back, so it uses VoidAsyncCompletion
     * even though it takes a ContactDocument.
     */
    public AsyncTransaction<Void> updatePersonalContact(final ContactDocument contact, AsyncCompletion<Void> completion) {
    	DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
    	final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Void>() {
			public Object execute() {
				return service.updatePersonalContact(ContactDocumentMarshaller.marshal(contact), listener);
			}
    	});
    }
}
