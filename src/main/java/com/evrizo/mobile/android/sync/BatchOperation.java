/*
 * Collects contact-provider operations and applies them together in one applyBatch call against
 * the contacts authority. execute does nothing when the queue is empty. It clears the queue after
 * a successful batch and after a logged failure alike, so each add belongs to exactly one execute.
 */
package com.evrizo.mobile.android.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.logging.Logger2;

import java.util.ArrayList;

public class BatchOperation {
	private final ContentResolver resolver;
	/**
	 * Package-visible queue that add fills and execute drains.
	 */
	ArrayList<ContentProviderOperation> operations;

	public BatchOperation(Context context, ContentResolver resolver) {
		this.resolver = resolver;
		operations = new ArrayList<ContentProviderOperation>();
	}

	public void add(ContentProviderOperation cpo) {
		operations.add(cpo);
	}

	public void execute() {
		if (operations.size() == 0) {
			return;
		}
		
		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, operations);
		} catch (OperationApplicationException e) {
			Logger2.error("BatchOperation", "storing contact data failed", e);
		} catch (RemoteException e) {
			Logger2.error("BatchOperation", "storing contact data failed", e);
		}
		// Cleared even after a logged failure, so failed operations are not retried by the next
		// execute.
		operations.clear();
	}

	/**
	 * Number of operations queued since the last execute.
	 */
	public int count() {
		return operations.size();
	}
}
