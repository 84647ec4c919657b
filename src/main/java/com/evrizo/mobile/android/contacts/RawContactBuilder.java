/*
 * Queues content provider operations into a shared BatchOperation that create one read-only raw
 * contact for the app's account type, together with its data rows. The four-argument constructor
 * queues the raw contact insert and records its index in the batch. Each add method then clears
 * the shared values, fills one data row, and flushOperation queues it with a back reference to
 * that index, so the rows link to the new raw contact when the batch is applied. The add methods
 * return the builder for chaining and skip rows whose input is empty.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.sync.BatchOperation;

import java.util.ArrayList;

public class RawContactBuilder {
	private final BatchOperation syncHelper;
	private final Context context;
	/**
	 * Index of the raw contact insert in the batch, used as the source of raw_contact_id for every
	 * data row in back-reference mode.
	 */
	private int backReferenceId;
	private boolean firstOperation = true;
	
	private boolean usesBackReference;
	private ContentProviderOperation.Builder builder;
	private long rawContactId;

	/**
	 * Reused for every queued row. Each add method clears it first, so the raw contact fields set
	 * by the constructor are not carried into data rows.
	 */
	private final ContentValues values = new ContentValues();

	/**
	 * Adds CALLER_IS_SYNCADAPTER=true so the provider treats the request as coming from a sync
	 * adapter; newInsert and newDelete apply this to every URI they build.
	 */
	private static Uri withSyncAdapterFlag(Uri uri) {
		return uri.buildUpon().appendQueryParameter(
				ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
	}

	public RawContactBuilder(Context context, BatchOperation syncHelper) {
		this.context = context;
		this.syncHelper = syncHelper;
	}

	/**
	 * In back-reference mode, raw_contact_id is filled at apply time from the result of the raw
	 * contact insert and replaces any value already in the row. Otherwise rawContactId is put in,
	 * unless the row already carries one. Only the first data row is marked yield-allowed; later
	 * rows pass false.
	 */
	private void flushOperation() {
		if (!this.usesBackReference && !this.values.containsKey("raw_contact_id")) {
			this.values.put("raw_contact_id", Long.valueOf(this.rawContactId));
		}
		Uri data = ContactsContract.Data.CONTENT_URI;
		this.builder = newInsert(withSyncAdapterFlag(data), this.firstOperation);
		this.builder.withValues(this.values);
		if (this.usesBackReference) {
			this.builder.withValueBackReference("raw_contact_id", this.backReferenceId);
		}
		this.firstOperation = false;
		this.syncHelper.add(this.builder.build());
	}

	/**
	 * Applies its own one-operation batch at once instead of queuing it, so the group already
	 * exists when addToGroup looks it up again; any failure is only logged.
	 */
	private void createGroup(String account) {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		operationList.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
				.withValue(ContactsContract.Groups.TITLE, context.getString(R.string.app_name))
				.withValue(ContactsContract.Groups.ACCOUNT_TYPE, "com.evrizo.mobile.android.efftel")
				.withValue(ContactsContract.Groups.GROUP_VISIBLE, Integer.valueOf(1))
				.withValue(ContactsContract.Groups.NOTES, "this group was created by " + context.getString(R.string.app_name))
				.withValue(ContactsContract.Groups.GROUP_IS_READ_ONLY, Integer.valueOf(1))
				.withValue(ContactsContract.Groups.ACCOUNT_NAME, account).build());
		try {
		    context.getContentResolver().applyBatch("com.android.contacts", operationList);
		} catch (Exception e) {
			Logger2.log("Error", e.toString());
		}
	}

	public static RawContactBuilder create(Context context, String syncId, String account, BatchOperation syncHelper) {
		return new RawContactBuilder(context, syncId, account, syncHelper);
	}

	/**
	 * Returns the row id of the first group titled with the app name, or 0 when there is no such
	 * group or the query returns no cursor.
	 */
	private long findGroupId() {
		String[] columns = { android.provider.BaseColumns._ID };
		Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, 
				columns, "title =?", 
				new String[] { context.getString(R.string.app_name) }, 
				"title");
		long groupId = 0;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					groupId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
		}
		return groupId;
	}

	public static ContentProviderOperation.Builder newDelete(Uri uri, boolean offline) {
		return ContentProviderOperation.newDelete(withSyncAdapterFlag(uri)).withYieldAllowed(offline); 
	}

	public static ContentProviderOperation.Builder newInsert(Uri uri, boolean offline) {
		return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri)).withYieldAllowed(offline);
	}

	/**
	 * data1 holds the address and data2 the type code; an empty address queues nothing.
	 */
	public RawContactBuilder addEmail(String email, int type) {
		this.values.clear();
		if (!TextUtils.isEmpty(email)) {
			this.values.put("data1", email);
			this.values.put("data2", Integer.valueOf(type));
			this.values.put("mimetype", "vnd.android.cursor.item/email_v2");
			flushOperation();
		}
		return this;
	}

	/**
	 * data2 and data3 are the given-name and family-name columns. A row is queued when either name
	 * is non-empty and carries only the parts that are present.
	 */
	public RawContactBuilder addName(String firstName, String lastName) {
		this.values.clear();
		if (!TextUtils.isEmpty(firstName)) {
			this.values.put("data2", firstName);
			this.values.put("mimetype", "vnd.android.cursor.item/name");
		}
		if (!TextUtils.isEmpty(lastName)) {
			this.values.put("data3", lastName);
			this.values.put("mimetype", "vnd.android.cursor.item/name");
		}
		if (this.values.size() > 0) {
			flushOperation();
		}
		return this;
	}

	/**
	 * data1 holds the number and data2 the type code; an empty number queues nothing.
	 */
	public RawContactBuilder addPhone(String phoneNumber, int type) {
		this.values.clear();
		if (!TextUtils.isEmpty(phoneNumber)) {
			this.values.put("data1", phoneNumber);
			this.values.put("data2", Integer.valueOf(type));
			this.values.put("mimetype", "vnd.android.cursor.item/phone_v2");
			flushOperation();
		}
		return this;
	}

	/**
	 * Creates the app's group when the first lookup finds none, then looks it up again so data1
	 * gets the new row id. The contactId placed in raw_contact_id is kept in direct mode and
	 * replaced by the back reference in back-reference mode.
	 */
	public RawContactBuilder addToGroup(long contactId, String account) {
		long groupId = findGroupId();
		if (groupId == 0L) {
			createGroup(account);
		}
		groupId = findGroupId();
		this.values.clear();
		this.values.put("raw_contact_id", Long.valueOf(contactId));
		this.values.put("data1", Long.valueOf(groupId));
		this.values.put("mimetype", "vnd.android.cursor.item/group_membership");
		flushOperation();
		return this;
	}

	/**
	 * data15 holds the photo bytes and is_super_primary marks the photo as the default for the
	 * contact; an empty array queues nothing.
	 */
	public RawContactBuilder addPhoto(byte[] photoData) {
		if (photoData.length > 0) {
			this.values.clear();
			this.values.put("raw_contact_id", Long.valueOf(this.rawContactId));
			this.values.put("is_super_primary", Integer.valueOf(1));
			this.values.put("data15", photoData);
			this.values.put("mimetype", "vnd.android.cursor.item/photo");
			flushOperation();
		}
		return this;
	}

	/**
	 * Records the batch's count() before the add, as the index this insert will take, and switches
	 * later rows to back references. The raw contact insert is allowed to yield.
	 */
	public RawContactBuilder(Context context, String sourceId, String account, BatchOperation syncHelper) {
		this(context, syncHelper);
		this.backReferenceId = this.syncHelper.count();
		this.usesBackReference = true;
		
		this.values.put("sourceid", sourceId);
		this.values.put("account_type", "com.evrizo.mobile.android.efftel");
		this.values.put("account_name", account);
		this.values.put("raw_contact_is_read_only", "1");
		
		this.builder = newInsert(ContactsContract.RawContacts.CONTENT_URI, true).withValues(this.values);
		this.syncHelper.add(this.builder.build());
	}
}
