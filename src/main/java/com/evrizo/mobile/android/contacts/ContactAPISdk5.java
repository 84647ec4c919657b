/*
 * Implements the contact queries on top of the ContactsContract provider. The by-id and by-phone
 * lookups copy matching rows into a MatrixCursor with columns id, fname and cid, then close the
 * provider cursor. The name and phone-contact searches return provider cursors directly and use
 * the resolver stored by setContentResolver, so that resolver must be set before they run.
 * queryPhoneNumbers turns each number's type code into a bracketed label, which callers search for
 * text such as cell.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ContactAPISdk5 extends ContactApi
{
	private ContentResolver contentResolver;
	/**
	 * Columns for the name and phone-contact searches; the by-id and by-phone lookups use their
	 * own local projections instead.
	 */
	private String[] projection = new String[] {
	        ContactsContract.Contacts._ID,
	        ContactsContract.Contacts.DISPLAY_NAME,
	        ContactsContract.Contacts.LOOKUP_KEY,
	        ContactsContract.Contacts.HAS_PHONE_NUMBER,
	        ContactsContract.Contacts.PHOTO_ID
	};
	
	/**
	 * Returns null for an id that does not parse or parses to 0. Otherwise it returns a
	 * MatrixCursor holding the contact id, display name and lookup key as id, fname and cid, which
	 * is empty when the provider gives no cursor.
	 */
	@Override
	public Cursor queryContactsById(Context context, String contactId, String accountName)
	{
		String[] projection = new String[] {
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.LOOKUP_KEY
		};
		long id = 0;
		try {
			id = Long.parseLong(contactId);
		} catch (NumberFormatException e) {}
		if (id != 0) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            MatrixCursor matrixCursor = new MatrixCursor(new String[] {"id", "fname", "cid"});
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {						
						matrixCursor.addRow(new Object[] {
							cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
						});						
					}
				} finally {
					cursor.close();
				}
			}
			return matrixCursor;
		} else {
			return null;
		}
	}

	/**
	 * Looks contacts up through the PhoneLookup filter URI, with the number URI-encoded so
	 * characters such as + or spaces survive as a path segment. The result is never null, only
	 * possibly empty.
	 */
	@Override
	public Cursor queryContactsByPhone(Context context, String phoneNumber, String accountName)
	{
		final String[] projection = new String[] {
	            ContactsContract.PhoneLookup._ID,
	            ContactsContract.PhoneLookup.DISPLAY_NAME,
	            ContactsContract.PhoneLookup.LOOKUP_KEY
	    };	
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        MatrixCursor matrixCursor = new MatrixCursor(new String[] {"id", "fname", "cid"});
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {						
					matrixCursor.addRow(new Object[] {
						cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)),
						cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
						cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY))
					});						
				}
			} finally {
				cursor.close();
			}
		}
		return matrixCursor;
	}

	/**
	 * Returns null for a null context, an id that does not parse, a contact with no photo stream,
	 * or a NullPointerException on the way; otherwise it returns the decoded photo.
	 */
	@Override
	public Bitmap loadPhoto(Context context, String contactId) {
		if (context == null) {
			return null;
		}
		try {
			final long id = Long.parseLong(contactId);	
			final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			final InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
			if (inputStream == null) {
				return null;
			}
			return BitmapFactory.decodeStream(inputStream);
		} catch (NumberFormatException e) {
			return null;
		} catch (NullPointerException e) { 
			return null;
		}
	}

	/**
	 * sqlEscapeString wraps each pattern in quotes and doubles any single quote, so quotes in the
	 * filter are matched as text, while % and _ in the filter still act as LIKE wildcards. Results
	 * are sorted by display name in the device locale's order.
	 */
	@Override
	public Cursor queryContactsByName(final String filter) {
		String query = "(" + ContactsContract.Contacts.DISPLAY_NAME + 
						" LIKE " + 
						DatabaseUtils.sqlEscapeString("%" + filter + "%") + 
						") OR (" + 
						ContactsContract.Contacts.DISPLAY_NAME + 
						" LIKE " + 
						DatabaseUtils.sqlEscapeString(filter + "%") + 
						")";
		
		return contentResolver.query(
		        ContactsContract.Contacts.CONTENT_URI,
		        projection, 
		        query, 
		        null, 
		        ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	/**
	 * Uses the same name match as queryContactsByName, limited to contacts with HAS_PHONE_NUMBER =
	 * 1; ParticipantAdapter2 walks these rows and fetches each contact's numbers.
	 */
	@Override
	public Cursor queryPhoneContacts(String filter) {
		String query = "(" + ContactsContract.Contacts.HAS_PHONE_NUMBER + 
				" = 1) AND ((" + ContactsContract.Contacts.DISPLAY_NAME + 
				" LIKE " + 
				DatabaseUtils.sqlEscapeString("%" + filter + "%") + 
				") OR (" + 
				ContactsContract.Contacts.DISPLAY_NAME + 
				" LIKE " + 
				DatabaseUtils.sqlEscapeString(filter + "%") + "))";
		return contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, 
				projection, 
				query, 
				null, 
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity. If
	 * the id does not parse, the intent keeps its action but has no data.
	 */
	@Override
	public Intent getContactIntent(String contactId, String lookupKey) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.setData(ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), lookupKey));
		} catch (NumberFormatException e) {}	
		return intent;
	}

	@Override
	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Copies every number of one contact into a MatrixCursor. Its _ID is a running count from 0
	 * rather than the provider row id, NUMBER is kept as stored, and TYPE holds a text label.
	 */
	@Override
	public Cursor queryPhoneNumbers(String contactId) {
		Cursor res = contentResolver.query(
	            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	            null, 
	            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
	            new String[] { contactId }, null);
		// Create a MatrixCursor to return the values that we have selected
		MatrixCursor phonesCursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
		if (res != null) {
			try {
				int count = 0;
				while (res.moveToNext()) {
					String type = "";
					// Types without a label, such as TYPE_CAR or TYPE_CUSTOM, keep the empty
					// string, and ParticipantAdapter2 files those numbers as business phones.
					switch(res.getInt(res.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							type = "[home]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							type = "[home,cell]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							type = "[work]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							type = "[work,fax]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
							type = "[pager]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							type = "[work,cell]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							type = "[home,fax]";
							break;


						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
							type = "[other]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
							type = "[pref]";
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
							break;
					}
					phonesCursor.addRow(new Object[] {
							count,
							res.getString(res.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
							type							
					});
					count++;
				}
			} finally {
				res.close();
			}
		}
		return phonesCursor;
	}
}
