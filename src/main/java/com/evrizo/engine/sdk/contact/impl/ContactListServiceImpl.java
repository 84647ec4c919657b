/*
 * Adapts the engine's contact-list service to the SDK ContactListService. Each of the four
 * operations builds a DefaultAsyncTransaction around the caller's completion and creates a
 * listener bound to that transaction. It then passes the engine call to transaction.execute,
 * wrapped in an AsyncExecution. The listener must exist before execute runs, because the engine
 * reports its outcome through it. The engine call's return value is handed back from
 * AsyncExecution.execute to the transaction.
 */
package com.evrizo.engine.sdk.contact.impl;

import com.evrizo.engine.ContactStatus;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.impl.BooleanAsyncCompletion;
import com.evrizo.engine.sdk.async.impl.DefaultAsyncTransaction;
import com.evrizo.engine.sdk.async.impl.VoidAsyncCompletion;
import com.evrizo.engine.sdk.contact.ContactListService;

public final class ContactListServiceImpl implements ContactListService {
    /**
     * Every operation delegates to this engine service, which is set once in the constructor.
     */
    private com.evrizo.engine.ContactListService service;
    
    public ContactListServiceImpl(com.evrizo.engine.ContactListService service) {
        this.service = service;
    }
    
    public AsyncTransaction<Void> addContact(final String contactId, AsyncCompletion<Void> completion) {
    	DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
    	final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Void>() {
			public Object execute() {
				return service.addContact(contactId, listener);
			}
    	});
    }

    /**
     * BooleanAsyncCompletion is used here because this is the only query that yields a value. The
     * other three operations complete with Void through VoidAsyncCompletion.
     */
    public AsyncTransaction<Boolean> isFavoriteContact(final String contactId, AsyncCompletion<Boolean> completion) {
    	DefaultAsyncTransaction<Boolean>transaction = new DefaultAsyncTransaction<Boolean>(completion);
    	final BooleanAsyncCompletion listener = new BooleanAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Boolean>() {
			public Object execute() {
				return service.isFavoriteContact(contactId, listener);
			}
    	});
    }

    public AsyncTransaction<Void> removeContact(final String contactId, AsyncCompletion<Void> completion) {
    	DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
    	final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Void>() {
			public Object execute() {
				return service.removeContact(contactId, listener);
			}
    	});
    }

    public AsyncTransaction<Void> setContactStatus(final String contactId, final ContactStatus contactStatus, AsyncCompletion<Void> completion) {
    	DefaultAsyncTransaction<Void> transaction = new DefaultAsyncTransaction<Void>(completion);
    	final VoidAsyncCompletion listener = new VoidAsyncCompletion(transaction);
    	
    	return transaction.execute(new AsyncExecution<Void>() {
            public Object execute() {
                // contactId and contactStatus are captured as final so the anonymous execution can
                // read them when the transaction runs it.
                return service.setContactStatus(contactId, contactStatus, listener);
            }
    	});
    }
}
