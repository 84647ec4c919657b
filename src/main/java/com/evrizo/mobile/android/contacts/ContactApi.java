/*
 * Provides one shared contacts implementation, chosen by platform level. It declares the
 * operations callers use: contact lookup by id, phone or name, the phone numbers of a contact,
 * photo loading and a view intent.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;

public abstract class ContactApi {
	private static ContactApi instance;

	/**
	 * Created on the first call by loading, through reflection, the class named for the running
	 * SDK level; a missing class or a failed construction surfaces as IllegalStateException. Later
	 * calls return the same instance, so a resolver set on it stays in place for every caller.
	 */
	public static ContactApi getInstance() {
		if (instance == null) {
			final String versionDependentApi;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				versionDependentApi = "com.evrizo.mobile.android.contacts.ContactAPISdk5";
			} else {
				versionDependentApi = "com.evrizo.mobile.android.contacts.ContactAPISdk3";
			}
			try {
				instance = Class.forName(versionDependentApi).asSubclass(ContactApi.class).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public abstract Cursor queryContactsById(final Context context, final String contactId, final String accountName);
	public abstract Cursor queryContactsByPhone(final Context context, final String filter, final String accountName);
	public abstract Bitmap loadPhoto(Context context, String contactId);
	public abstract Cursor queryContactsByName(final String filter);
	public abstract Cursor queryPhoneContacts(final String filter);
	public abstract Intent getContactIntent(final String contactId, final String lookupKey);
	public abstract void setContentResolver(ContentResolver contentResolver);
	public abstract Cursor queryPhoneNumbers(final String contactId);
}
