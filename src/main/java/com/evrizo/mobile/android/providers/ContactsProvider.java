/*
 * Exposes the app's SQLite contact, presence, instant-messaging and communication-history tables
 * to other components as a content provider addressed by URI paths. onCreate opens one writable
 * database handle that every method shares. query, insert, update and delete each run the URI
 * through the static matcher and branch on the matched code to a table, a view or a helper method.
 * Some reads have side effects: listing contacts queues a sync. Reading an image, a vcard or the
 * personal details first checks a sync-state column and, when it reads UPDATING, asks the matching
 * sync singleton for fresh data. Most returned cursors register a notification URI so that
 * observers reload when a change is announced.
 */
package com.evrizo.mobile.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.database.DatabaseHelper;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.ContactAvatarSync;
import com.evrizo.mobile.android.VcardCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * Provides the ability to query, add, edit and delete data located in the
 * SQlite contacts database.
 * 
 */
public class ContactsProvider extends ContentProvider {

	/**
	 * Every public URI and every matcher pattern below is built on this authority, so it must stay
	 * equal to the authority under which the provider is declared in the manifest.
	 */
	private static final String AUTHORITY = "com.evrizo.mobile.android.efftel.contact";

	// URIS
	public static final Uri historyUri = Uri.parse("content://" + AUTHORITY
			+ "/history");

	public static final Uri missedCallsUri = Uri.parse("content://" + AUTHORITY
			+ "/missed_calls");

	public static final Uri voicemailsUri = Uri.parse("content://" + AUTHORITY
			+ "/voicemails");

	public static final Uri inboxUri = Uri.parse("content://" + AUTHORITY
			+ "/inbox");

	public static final Uri inboxNoVoicemailUri = Uri.parse("content://"
			+ AUTHORITY + "/inbox_no_voicemail");

	/**
	 * Addresses the comhistory table itself rather than one of the history views that the other
	 * history URIs read.
	 */
	public static final Uri historyRawUri = Uri.parse("content://" + AUTHORITY
			+ "/history_raw");

	public static final Uri contactsUri = Uri.parse("content://" + AUTHORITY
			+ "/contacts");

	/**
	 * Passing this URI to delete empties the contact, data, image, presence, IM and managers
	 * tables in one call; comhistory is left as it is.
	 */
	public static final Uri deleteUri = Uri
			.parse("content://" + AUTHORITY + "/delete");

	public static final Uri vcardUri = Uri.parse("content://" + AUTHORITY
			+ "/vcard");

	/**
	 * With a contact id appended, this URI is used both for the images row and for openFile;
	 * search suggestions also use it as their icon URI.
	 */
	public static final Uri imageUri = Uri.parse("content://" + AUTHORITY
			+ "/image");

	public static final Uri personalPresenceUri = Uri.parse("content://"
			+ AUTHORITY + "/personal_presence");

	/**
	 * Differs from personalPresenceUri only by the trailing underscore; query serves it from the
	 * same pers_pres table but sets no notification URI on the cursor.
	 */
	public static final Uri personalPresenceRawUri = Uri.parse("content://"
			+ AUTHORITY + "/personal_presence_");

	public static final Uri personalDetailsUri = Uri.parse("content://"
			+ AUTHORITY + "/personal_details");

	/**
	 * Reads a personal-details view that has no vcard field columns, and runs the same sync check
	 * as personalDetailsUri.
	 */
	public static final Uri personalDetailsNoFieldsUri = Uri.parse("content://"
			+ AUTHORITY + "/personal_details_no_fields");

	public static final Uri rawContactsUri = Uri.parse("content://" + AUTHORITY
			+ "/raw_contacts");

	public static final Uri rawDataUri = Uri.parse("content://" + AUTHORITY
			+ "/raw_data");

	public static final Uri imSessionsUri = Uri.parse("content://" + AUTHORITY
			+ "/imsessions");

	public static final Uri imMessagesUri = Uri.parse("content://" + AUTHORITY
			+ "/immessages");

	/**
	 * Query-only path returning the display names of active IM sessions that have messages flagged
	 * isRead = 1.
	 */
	public static final Uri unreadUri = Uri.parse("content://" + AUTHORITY
			+ "/unread");

	/**
	 * The names of these constants are stored as text in the imgSync, vcardSync and contactSync
	 * columns and in pers_pres.data1. Reads compare against UPDATING.name(), so renaming a
	 * constant breaks the check for rows that are already stored.
	 */
	public static enum SyncState {
		UPDATING, POSTING, DELETING
	};

	/**
	 * Filled once in the static block and shared by all instances; a URI that matches nothing
	 * yields NO_MATCH and lands in each switch's default branch.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * The columns mergeMessage reads from the newest stored message in order to compare it with
	 * the incoming one.
	 */
	private static final String[] imMessageColumns = {
		"session", 
		"cid",
		"mType", 
		"time",
		"mData", 
		"mId" 
	};

	/**
	 * Assigned in onCreate and used by every read and write; nothing in this class closes it.
	 */
	private SQLiteDatabase database;

	private DatabaseHelper databaseHelper;

	/**
	 * Codes returned by uriMatcher. They only need to be distinct from each other, so gaps and
	 * out-of-order values do no harm.
	 */
	private static final int MATCHED_CONTACT = 1;

	private static final int MATCHED_ALL_CONTACTS = 2;

	private static final int MATCHED_VCARD = 3;

	private static final int MATCHED_SEARCH_SUGGEST = 4;

	private static final int MATCHED_IMAGE = 6;

	private static final int MATCHED_RAW_CONTACTS = 7;

	private static final int MATCHED_RAW_DATA = 8;

	private static final int MATCHED_PERSONAL_PRESENCE = 9;

	private static final int MATCHED_PERSONAL_DETAILS = 10;

	private static final int MATCHED_PERSONAL_PRESENCE_ = 13;
	
	private static final int MATCHED_PERSONAL_DETAILS_NO_FIELDS = 24;

	private static final int MATCHED_DELETE = 12;

	private static final int MATCHED_IM_SESSIONS = 14;

	private static final int MATCHED_IM_SESSIONS_ID = 16;

	private static final int MATCHED_IM_MESSAGES = 15;

	private static final int MATCHED_IM_UNREAD = 18;

	private static final int MATCHED_COMHISTORY = 19;

	private static final int MATCHED_MISSEDCALLS = 20;

	private static final int MATCHED_VOICEMAILS = 21;
	
	private static final int MATCHED_INBOX = 25;

	private static final int MATCHED_COMHISTORY_RAW = 22;

	/**
	 * query returns null for this code, and no other method has a case for it.
	 */
	private static final int MATCHED_DIRECTORY = 23;

	private static final int MATCHED_INBOX_NO_VOICEMAIL = 26;

	static {
		// IMAGE
		uriMatcher.addURI(AUTHORITY, "image/*", MATCHED_IMAGE);

		// CONTACTS
		uriMatcher.addURI(AUTHORITY, "contacts", MATCHED_ALL_CONTACTS);
		// The * wildcard matches a single path segment. query treats that segment as search text,
		// while update and delete treat it as a contact id.
		uriMatcher.addURI(AUTHORITY, "contacts/*", MATCHED_CONTACT);

		// VCARD
		uriMatcher.addURI(AUTHORITY, "vcard/*", MATCHED_VCARD);

		// SUGGEST
		uriMatcher.addURI(AUTHORITY, "search_suggest_query/*",
				MATCHED_SEARCH_SUGGEST);
		// Both forms map to the same code, so querySearchSuggest receives either one.
		uriMatcher.addURI(AUTHORITY, "search_suggest_query",
				MATCHED_SEARCH_SUGGEST);

		// RAW_CONTACTS
		uriMatcher.addURI(AUTHORITY, "raw_contacts", MATCHED_RAW_CONTACTS);

		// RAW_DATA
		uriMatcher.addURI(AUTHORITY, "raw_data", MATCHED_RAW_DATA);

		// PERSONAL PRESENCE
		uriMatcher.addURI(AUTHORITY, "personal_presence",
				MATCHED_PERSONAL_PRESENCE);
		// A separate code for the underscore path lets query read pers_pres without registering a
		// notification URI.
		uriMatcher.addURI(AUTHORITY, "personal_presence_",
				MATCHED_PERSONAL_PRESENCE_);

		// PERSONAL DETAILS
		uriMatcher.addURI(AUTHORITY, "personal_details",
				MATCHED_PERSONAL_DETAILS);
		// Personal details without vcard fields get their own code and handler.
		uriMatcher.addURI(AUTHORITY, "personal_details_no_fields",
				MATCHED_PERSONAL_DETAILS_NO_FIELDS);

		// DELETE DATABASE
		uriMatcher.addURI(AUTHORITY, "delete", MATCHED_DELETE);

		// IMSessions / IMMessages
		uriMatcher.addURI(AUTHORITY, "imsessions", MATCHED_IM_SESSIONS);
		// imsessions/<cid> lets queryIm return only the sessions of one contact.
		uriMatcher.addURI(AUTHORITY, "imsessions/*", MATCHED_IM_SESSIONS_ID);
		uriMatcher.addURI(AUTHORITY, "immessages", MATCHED_IM_MESSAGES);
		uriMatcher.addURI(AUTHORITY, "immessages/*",
				MATCHED_IM_SESSIONS_ID + 1);

		//unread count
		uriMatcher.addURI(AUTHORITY, "unread", MATCHED_IM_UNREAD);

		// COMMUNICATION HISTORY
		uriMatcher.addURI(AUTHORITY, "history", MATCHED_COMHISTORY);
		// Each history path has its own code so that query can choose a different view. insert,
		// update and delete all write the single comhistory table for these paths.
		uriMatcher.addURI(AUTHORITY, "missed_calls", MATCHED_MISSEDCALLS);
		uriMatcher.addURI(AUTHORITY, "voicemails", MATCHED_VOICEMAILS);
		uriMatcher.addURI(AUTHORITY, "inbox", MATCHED_INBOX);
		uriMatcher.addURI(AUTHORITY, "history_raw", MATCHED_COMHISTORY_RAW);
		uriMatcher.addURI(AUTHORITY, "inbox_no_voicemail", MATCHED_INBOX_NO_VOICEMAIL);
		
		// DIRECTORY
		uriMatcher.addURI(AUTHORITY, "directories", MATCHED_DIRECTORY);
	}

	/**
	 * Appends an incoming IM message to the newest stored message of the same session when cid and
	 * mType match and the new time is not earlier. The stored row is rewritten with the incoming
	 * values, so it takes the new time; mData is joined with a newline and mId with a comma.
	 * Example: stored mData "hi" with mId "7", plus incoming "there" with "8", becomes "hi\nthere"
	 * with "7,8". When these conditions fail, the values are inserted as a new row.
	 */
	private Uri mergeMessage(Uri uri, ContentValues values) {

		// query immessages for the last message for this session
		// and check if the cid and mType both match

		// then merge the messages into that row

		Cursor cursor = this.database.query(
				"immessages",
				imMessageColumns,
				"session = ? ",
				new String[] { values
						.getAsString("session") },
				null, null, "time DESC LIMIT 1");

		try {

			if (cursor != null) {

				// The LIMIT 1 added to the order-by string keeps at most the newest row, so a
				// count of 1 means the session already holds a message to compare against.
				if (cursor.getCount() == 1) {

					cursor.moveToFirst();

					// values must carry session, mType, cid and time. A missing mType or cid makes
					// getAsString return null, and the equals call then throws.
					if (values.getAsString("mType")
							.equals(cursor.getString(cursor
									.getColumnIndex("mType")))) {

						if (values.getAsString(
								"cid").equals(
								cursor.getString(cursor
										.getColumnIndex("cid")))) {

							// getAsLong is unboxed here, so values without time throw as well.
							// Equal times still merge, which means messages with the same
							// timestamp are combined.
							if (values.getAsLong("time") >= cursor
									.getLong(cursor
											.getColumnIndex("time"))) {

								String message = cursor
										.getString(cursor
												.getColumnIndex("mData"))
										+ "\n"
										+ values.getAsString("mData");

								// The caller's ContentValues object is changed in place, so after
								// the call it holds the merged text rather than what was passed
								// in.
								values.put("mData",
										message);

								String mIds = cursor.getString(cursor
										.getColumnIndex("mId"))
										+ ","
										+ values.getAsString("mId");

								values.put("mId", mIds);

								// The row is found by session plus the old time taken from the
								// cursor, because values now carries the new time. Any other
								// message in the session with that same old time is rewritten too.
								this.database
										.update(
												"immessages",
												values,
												"session = ? AND time = ?",
												new String[] {
														values.getAsString("session"),
														cursor.getString(cursor
																.getColumnIndex("time")) });

								// On a merge the request URI is returned unchanged, not a URI with
								// a row id.
								return uri;

							}

						}

					}

				}

			}

		} finally {

			cursor.close();

		}

		long rowID = 0;

		rowID = this.database.insert("immessages",
				"", values);

		// insert returns -1 on failure, so a row URI is built only for a positive id; otherwise
		// the request URI comes back.
		if (rowID > 0) {

			return ContentUris.withAppendedId(imMessagesUri, rowID);

		}

		return uri;

	}

	/**
	 * JOINS the DATABASE on query, querying both tables "contact" & "data" and
	 * merging all data to remove duplicates.
	 * 
	 * Supports matching on the following:
	 * "(lastMatch LIKE ? ) OR (fname LIKE ? ) OR ( lname LIKE ? ) OR ( data.type IN (8,9,10,11,12,13,100,3) AND data1 LIKE ? )"
	 */
	private Cursor queryContactSearch(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("contacts");

		// The last path segment is lowercased and given a trailing % so that LIKE does a prefix
		// match; for example, contacts/Ann becomes ann%. SQLite's LIKE ignores ASCII case by
		// default, so Ann and ANN both match.
		String where = uri.getLastPathSegment().toLowerCase() + "%";

		sqlBuilder
				.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");

		// The LEFT JOIN yields one row for each data entry of a contact; DISTINCT over this
		// projection removes the repeated rows that the join produces.
		sqlBuilder.setDistinct(true);

		// The caller's projection, selection and selectionArgs are replaced; the same prefix fills
		// all four placeholders of the fixed where clause below.
		selectionArgs = new String[] { where, where, where, where };

		// type is qualified because data has a type column too, as the where clause shows; without
		// the qualifier the column name would be ambiguous in the join.
		String[] modProjection = new String[] {
				"contacts._id AS _id",
				"id",
				"fname",
				"lname",
				"company",
				"pnumber",
				"incall",
				"contacts.type AS type",
				"inlist",
				"act_id",
				"act_exp",
				"note",
				"avail",
				"idle",
				"caps",
				"imgver",
				"vcaver",
				"role",
				"vcardSync",
				"imgSync",
				"collaboration"
		};

		//
		// JOINS ON WHERE
		//

		String constructedWhere = "(lastMatch LIKE ? ) OR (fname LIKE ? ) OR ( lname LIKE ? ) OR ( data.type IN (8,9,10,11,12,13,100,3) AND data1 LIKE ? )";

		// The caller's sortOrder is passed through unchanged and no row limit is applied.
		Cursor cursor = sqlBuilder.query(this.database, modProjection,
				constructedWhere, selectionArgs, null, null, sortOrder);

		// The cursor is registered on the request URI, so a notifyChange on this search URI
		// reloads it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	/**
	 * Searches all contacts entries returns results which were selected as
	 * contact list (in the list)
	 */
	private Cursor queryContactList(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// let the contacts manager queue a sync whenever the contact list is
		// requested
		ContactsManager.getInstance().queueSync("");

		// SQL HANDLING

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("contacts");

		// When the caller gives no order, contacts are sorted by first name.
		if (sortOrder == null || sortOrder.isEmpty()) {

			sortOrder = "fname";

		}

		// The fixed inlist = 1 filter takes the place of the caller's selection, so only contacts
		// marked as part of the list are returned.
		Cursor cursor = sqlBuilder.query(this.database, projection,
				"inlist = 1", selectionArgs, null,
				null, sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	/**
	 * Returns the images row for the contact id in the second path segment. Before that, if the
	 * contact's imgSync still reads UPDATING, it asks ContactAvatarSync for the avatar. openFile
	 * calls it too, so opening an image can also start that fetch.
	 */
	private Cursor queryImage(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// when the image of the contact is flagged as updating, request the
		// avatar (with its known version, if any)

		Cursor cursor = this.database.query(
				"contacts", new String[] {
						"imgSync",
						"imgver" }, // select
				"id = ?", // where
				new String[] { uri.getPathSegments().get(1) }, // where
				// args
				null, // group by
				null, // having
				null // order
				);

		try {

			if (cursor != null) {

				if (cursor.getCount() > 0) {

					cursor.moveToFirst();

					// insert and update write timestamps into imgSync, so any value other than the
					// UPDATING name skips the fetch.
					if (SyncState.UPDATING.name().equals(
							cursor.getString(cursor
									.getColumnIndex("imgSync")))) {

						// For image/<id> the last segment and the second segment are the same one;
						// here it is also lowercased before it is passed to the avatar request.
						String id = uri.getLastPathSegment().toLowerCase();
						String avatarVersion = null;

						// SQL NULL and the literal text "null" are both treated as no known
						// version, and the request then carries null.
						if (!cursor.isNull(cursor
								.getColumnIndex("imgver"))
								&& !"null".equals(cursor
										.getString(cursor
												.getColumnIndex("imgver")))
								&& cursor
										.getString(cursor
												.getColumnIndex("imgver")) != null) {

							avatarVersion = cursor.getString(cursor
									.getColumnIndex("imgver"));

						}

						ContactAvatarSync.getInstance().requestAvatar(id,
								avatarVersion);

					}

				}

			}

		} finally {

			if (cursor != null) {

				cursor.close();

			}

		}

		// appendWhereEscapeString quotes the id as a string literal, giving cid = '<id>', which is
		// ANDed with any selection the caller passes.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		sqlBuilder.setTables("images");
		sqlBuilder.appendWhere("cid = ");
		sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));

		cursor = sqlBuilder.query(this.database, projection, selection,
				selectionArgs, null, null, sortOrder);

		// Notifications come on the request URI, so a change announced for image/<id> reloads this
		// cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	/**
	 * 
	 * Checks the personal presence record of type 999 (personal details) to
	 * see if an update is required. If so the user's own vcard is synced via
	 * VcardCache.syncContact().
	 */
	private Cursor queryPersonalDetails(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// request presence updates
		PresenceDispatcher.getInstance().requestPresenceFetch(true, false);

		// Reads the pers_pres row of type 999 and checks whether its data1 still holds the
		// UPDATING name.
		Cursor check = this.database.query(
				"pers_pres", null,
				"type = ?", new String[] { Integer
						.toString(999) }, null, null, null);

		try {

			if (check != null) {

				if (check.getCount() > 0) {

					check.moveToFirst();

					if (SyncState.UPDATING.name().equals(
							check.getString(check
									.getColumnIndex("data1")))) {

						// Queues a sync of the user's own vcard, using the address stored in
						// PreferenceStore.
						VcardCache.getInstance().syncContact(
								PreferenceStore.getInstance().getUserAddress());

						ContentValues personalPresenceValues = new ContentValues();
						// data1 is overwritten with the current time so that later reads no longer
						// see UPDATING, and the sync is not requested again until something sets
						// that value back.
						personalPresenceValues.put(
								"data1",
								System.currentTimeMillis());

						this.database.update(
								"pers_pres",
								personalPresenceValues,
								"type = ?",
								new String[] { "999" });

					}

				}

			}

		} finally {

			if (check != null) {

				check.close();

			}

		}

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("view_personal_details");

		Cursor cursor = sqlBuilder.query(this.database, projection, selection,
				selectionArgs, null, null, sortOrder);

		// Registered on vcardUri rather than on the request URI, so changes announced on the vcard
		// URI reload the personal details.
		cursor.setNotificationUri(EvrizoApplication.getInstance()
				.getContentResolver(), vcardUri);

		return cursor;

	}

	//
	// Same as queryPersonalDetails() but reads the view without the vcard
	// field columns.
	// 
	private Cursor queryPersonalDetailsNoFields(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// request presence updates
		PresenceDispatcher.getInstance().requestPresenceFetch(true, false);

		// The same UPDATING check and reset as in queryPersonalDetails, so whichever of the two is
		// read first starts the sync and clears the flag for both.
		Cursor check = this.database.query(
				"pers_pres", null,
				"type = ?", new String[] { Integer
						.toString(999) }, null, null, null);

		try {

			if (check != null) {

				if (check.getCount() > 0) {

					check.moveToFirst();

					if (SyncState.UPDATING.name().equals(
							check.getString(check
									.getColumnIndex("data1")))) {

						VcardCache.getInstance().syncContact(
								PreferenceStore.getInstance().getUserAddress());

						ContentValues personalPresenceValues = new ContentValues();
						personalPresenceValues.put(
								"data1",
								System.currentTimeMillis());

						this.database.update(
								"pers_pres",
								personalPresenceValues,
								"type = ?",
								new String[] { "999" });

					}

				}

			}

		} finally {

			if (check != null) {

				check.close();

			}

		}

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("view_personal_details_no_fields");

		Cursor cursor = sqlBuilder.query(this.database, projection, selection,
				selectionArgs, null, null, sortOrder);

		// As with the full details, reloads follow vcardUri notifications.
		cursor.setNotificationUri(EvrizoApplication.getInstance()
				.getContentResolver(), vcardUri);

		return cursor;

	}

	/**
	 * A plain read of pers_pres with the caller's own arguments, registered on the request URI.
	 */
	private Cursor queryPersonalPresence(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("pers_pres");

		Cursor cursor = sqlBuilder.query(database, projection, selection,
				selectionArgs, null, null, sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	/**
	 * Searches contacts whose first or last name starts with the last path
	 * segment of the uri and returns them as search suggestions, each with
	 * the contact image uri as its icon.
	 */
	private Cursor querySearchSuggest(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		// The same lowercase prefix pattern as the contact search, built from the last path
		// segment.
		String where = uri.getLastPathSegment().toLowerCase() + "%";

		// SQLite's || yields NULL when either operand is NULL, so a contact without a first or
		// last name gets a null title.
		String[] columns = new String[] {
				"fname || ' ' || lname AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1,
				"pnumber AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_2,
				"id" };

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder
				.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");

		// DISTINCT removes the repeated rows that the LEFT JOIN adds for contacts with several
		// data entries.
		sqlBuilder.setDistinct(true);

		// The caller's selection and selectionArgs are ignored; both placeholders receive the
		// prefix.
		selectionArgs = new String[] { where, where };

		String constructedWhere = "((fname LIKE ? ) OR ( lname LIKE ? ))";

		Cursor cursor = sqlBuilder.query(this.database, columns,
				constructedWhere, selectionArgs, null, null, sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		// Returning the new MatrixCursor add the Search Suggest Icon as
		// required by Android...
		MatrixCursor mCursor = null;
		
		// The suggestion list needs _id, two text columns and an icon column, so the database rows
		// are copied into this in-memory cursor with the icon added.
		mCursor = new MatrixCursor(new String[] { BaseColumns._ID,
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_ICON_1 });

		// The running counter becomes _id, so suggestion ids are row positions rather than contact
		// ids.
		int i = 0;

		try {

			while (cursor.moveToNext()) {

				// This variable holds the display-name text from SUGGEST_COLUMN_TEXT_1.
				String id = cursor.getString(cursor
						.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));

				String pnumber = cursor.getString(cursor
						.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));

				String cidId = cursor.getString(cursor
						.getColumnIndex("id"));

				// the SUGGEST_COLUMN_ICON_1 value is a content uri of the
				// contact image
				mCursor.addRow(new Object[] { i, id, pnumber,
						Uri.withAppendedPath(imageUri, cidId) });

				i++;

			}

		} finally {

			// The database cursor is closed once it has been copied. The notification URI set on
			// it does not carry over to the returned MatrixCursor, so suggestions do not reload by
			// themselves.
			cursor.close();

		}

		cursor = mCursor;

		return cursor;

	}

	/**
	 * Returns the view_contact_details rows of one contact, limited to a fixed list of types and
	 * always sorted by type, whatever sortOrder the caller passes. Before that, a vcardSync value
	 * of UPDATING starts VcardCache.syncContact for that id. Unlike the image and personal-details
	 * paths, the flag is not reset here.
	 */
	private Cursor queryVcard(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// when the vcard of the contact is flagged as updating, request a
		// sync of that contact

		Cursor cursor = this.database.query(
				"contacts", new String[] {
						"vcardSync",
						"vcaver" }, // select
				"id = ?", // where
				new String[] { uri.getPathSegments().get(1) }, // where
				// args
				null, // group by
				null, // having
				null // order
		);

		try {

			if (cursor != null) {

				if (cursor.getCount() > 0) {

					cursor.moveToFirst();

					if (SyncState.UPDATING.name().equals(
							cursor.getString(cursor
									.getColumnIndex("vcardSync")))) {

						VcardCache.getInstance().syncContact(
								uri.getLastPathSegment().toLowerCase());

					}

				}

			}

		} finally {

			if (cursor != null) {

				cursor.close();

			}

		}

		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

		sqlBuilder.setTables("view_contact_details");
		sqlBuilder.appendWhere("cid = ");
		sqlBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
		// appendWhere adds its text as it is, so the leading space before AND is needed after the
		// quoted cid literal.
		sqlBuilder
				.appendWhere(" AND type IN (1,2,3,6,7,8,9,10,11,12,13,14,15,100,101)");

		// The caller's selection is ANDed with the cid and type filter built above.
		cursor = sqlBuilder.query(this.database, projection, selection,
				selectionArgs, null, null, "type");

		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int affectedRows = 0;

		switch (uriMatcher.match(uri)) {

			// Empties every listed table. execSQL reports no count, so this case returns 0.
			case MATCHED_DELETE:
				this.database.execSQL("DELETE FROM contacts");
				this.database.execSQL("DELETE FROM data");
				this.database.execSQL("DELETE FROM images");
				this.database.execSQL("DELETE FROM pers_pres");
				this.database.execSQL("DELETE FROM immessages");
				this.database.execSQL("DELETE FROM imsessions");
				this.database.execSQL("DELETE FROM managers");
				break;

			case MATCHED_IMAGE:
				// Deletes the images row whose cid is the second path segment.
				affectedRows = this.database.delete("images", "cid = ?",
						new String[] { uri.getPathSegments().get(1) });
				break;
	
			case MATCHED_RAW_CONTACTS:
				affectedRows = this.database.delete(
						"contacts", selection,
						selectionArgs);
				break;
	
			// DELETE Contact by Id
			case MATCHED_CONTACT:
	
				// Marks the contact DELETING through update(), which finds the contact by the id
				// in the second path segment.
				ContentValues values = new ContentValues();
				values.put("contactSync",
						SyncState.DELETING.name());
	
				// The empty selection and arguments are ignored, because the MATCHED_CONTACT
				// branch of update builds its own id clause.
				update(uri, values, "", new String[] {});
	
				Cursor cursor = this.database.query(
						"contacts", null,
						"id = ?", // where
						new String[] { uri.getLastPathSegment().toLowerCase() },
						// where args
						null, null, null);
	
				if (cursor != null) {
	
					try {
	
						if (cursor.moveToFirst()) {
	
							// Only a contact whose type is PERSONAL has its row removed here; any
							// other contact keeps its row, now flagged DELETING. A null type would
							// throw at equals.
							if (cursor.getString(
									cursor.getColumnIndex("type"))
									.equals("PERSONAL")) {
	
								this.database.delete(
										"contacts",
										"id = ?",
										new String[] { uri.getLastPathSegment()
												.toLowerCase() });
	
							}
	
						}
	
					} finally {
	
						cursor.close();
	
					}
	
				}
	
				// ContactsManager is told of every deleted contact, whatever its type.
				// affectedRows stays 0 for this case.
				ContactsManager.getInstance().deleteContact(
						uri.getLastPathSegment().toLowerCase());
	
				break;
	
			case MATCHED_VCARD:
	
				switch (uriMatcher.match(uri)) {
	
					case MATCHED_VCARD:
						// Deletes all data rows of the contact, which are the rows queryVcard
						// reads.
						affectedRows = this.database.delete(
								"data",
								"cid = ?", // where
								new String[] { uri.getPathSegments().get(1) }); // where
						// args
						break;
	
					default:
						break;
	
				}
	
				break;
	
			case MATCHED_RAW_DATA:
	
				this.database.delete("data",
						selection, selectionArgs);
	
				break;
	
			case MATCHED_PERSONAL_PRESENCE:
	
				affectedRows = this.database.delete(
						"pers_pres", selection,
						selectionArgs);
	
				break;
	
			case MATCHED_IM_SESSIONS:
	
			case MATCHED_IM_MESSAGES:
	
			case MATCHED_IM_SESSIONS_ID:
	
			case MATCHED_IM_UNREAD:
	
				// deleteImRecords deletes only for the plain sessions and messages paths; for the
				// other two codes it returns 0.
				affectedRows = deleteImRecords(uri, selection, selectionArgs);
	
				break;
	
			case MATCHED_COMHISTORY:
	
			case MATCHED_COMHISTORY_RAW:
	
			case MATCHED_MISSEDCALLS:
	
			case MATCHED_VOICEMAILS:
	
			case MATCHED_INBOX:
	
			case MATCHED_INBOX_NO_VOICEMAIL:
	
				// Every history URI deletes from the single comhistory table using the caller's
				// selection; no change notification is sent here.
				affectedRows = this.database.delete(
						"comhistory", selection,
						selectionArgs);
	
				break;
	
			default:
	
				break;
	
		}
		return affectedRows;

	}

	/**
	 * Deletes from immessages or imsessions with the caller's selection. imsessions/<cid> and
	 * unread fall to the default branch and return 0.
	 */
	public int deleteImRecords(Uri uri, String selection, String[] selectionArgs) {

		int affectedRows = 0;

		switch (uriMatcher.match(uri)) {

			case MATCHED_IM_MESSAGES:
	
				affectedRows = this.database.delete(
						"immessages", selection, selectionArgs);
	
				break;
	
			case MATCHED_IM_SESSIONS:
	
				affectedRows = this.database.delete(
						"imsessions", selection, selectionArgs);
	
				break;
	
			default:
	
				break;
	
		}

		return affectedRows;

	}

	/**
	 * Codes without a case (images, presence, raw paths, directories and no match) leave type
	 * null.
	 */
	@Override
	public String getType(Uri uri) {

		String type = null;

		switch (uriMatcher.match(uri)) {

			case MATCHED_CONTACT:
				type = "vnd.android.cursor.item/vnd.evrizo.contacts";
				break;
	
			case MATCHED_SEARCH_SUGGEST:
				type = "vnd.android.cursor.dir/vnd.android.search.suggest";
				break;
	
			case MATCHED_ALL_CONTACTS:
			case MATCHED_VCARD:
				type = "vnd.android.cursor.dir/vnd.evrizo.contacts";
				break;
	
			case MATCHED_IM_SESSIONS:
				type = "vnd.android.cursor.dir/vnd.evrizo.imsessions";
				break;
	
			case MATCHED_IM_MESSAGES:
				type = "vnd.android.cursor.dir/vnd.evrizo.immessages";
				break;
	
			case MATCHED_COMHISTORY:
				type = "vnd.android.cursor.dir/vnd.evrizo.history";
				break;
	
			// missed_calls is given an item type, while the other history paths use dir types.
			case MATCHED_MISSEDCALLS:
				type = "vnd.android.cursor.item/vnd.evrizo.history.missed_calls";
				break;
				
			case MATCHED_INBOX:
				type = "vnd.android.cursor.dir/vnd.evrizo.history.inbox";
				break;
				
			case MATCHED_VOICEMAILS:
				type = "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
				break;
	
			case MATCHED_COMHISTORY_RAW:
				type = "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
				break;
				
			case MATCHED_INBOX_NO_VOICEMAIL:
				type = "vnd.android.cursor.dir/vnd.evrizo.history.inbox_no_voicemail";
				break;
	
			default:
	
		}

		return type;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri newUri = null;

		long rowID = 0;

		switch (uriMatcher.match(uri)) {

			case MATCHED_CONTACT:
			case MATCHED_ALL_CONTACTS:
	
				// contacts and contacts/<id> both insert into contacts; the id segment is not
				// used.
				rowID = this.database.insert("contacts",
						"null", values);
	
				if (rowID > 0) {
	
					newUri = ContentUris.withAppendedId(contactsUri, rowID);
	
				}
	
				break;
	
			case MATCHED_VCARD:
	
				rowID = this.database.insert("data", "null",
						values);
	
				if (rowID > 0) {
	
					newUri = ContentUris.withAppendedId(vcardUri, rowID);
	
					break;
	
				}
	
				// falls through to the image insert when nothing was inserted
	
			case MATCHED_IMAGE:
	
				rowID = this.database.insert("images", "null",
						values);
	
				if (rowID > 0) {
	
					// After a successful image insert, the contact's imgSync is overwritten with a
					// timestamp so queryImage no longer sees UPDATING and stops requesting the
					// avatar.
					ContentValues contactValues = new ContentValues();
					contactValues.put("imgSync",
							System.currentTimeMillis());
	
					this.database.update("contacts",
							contactValues, "id = ?",
							new String[] { uri.getPathSegments().get(1) });
	
					// The returned URI is built on contactsUri but carries the id of the images
					// row.
					newUri = ContentUris.withAppendedId(contactsUri, rowID);
	
					break;
	
				}
	
				// falls through to the personal presence insert when nothing
				// was inserted
	
			case MATCHED_PERSONAL_PRESENCE:
	
				rowID = this.database.insert(
						"pers_pres", "null", values);
	
				if (rowID > 0) {
	
					// The returned URI carries the new pers_pres row id on personalPresenceUri.
					newUri = ContentUris.withAppendedId(personalPresenceUri, rowID);
	
				}
	
				break;
	
			// IM MESSAGES / IM SESSIONS
			case MATCHED_IM_SESSIONS:
	
				// A session row is inserted directly, with no merge step.
				rowID = this.database.insert(
						"imsessions", "", values);
	
				if (rowID > 0) {
	
					newUri = ContentUris.withAppendedId(imSessionsUri, rowID);
	
				}
	
				break;
	
			case MATCHED_IM_MESSAGES:
			case MATCHED_IM_SESSIONS_ID:
	
				// merges back to back messages from the same sender into a
				// single row
	
				newUri = insertImRecord(uri, values);
	
				break;
			
			case MATCHED_COMHISTORY:
			case MATCHED_MISSEDCALLS:
			case MATCHED_VOICEMAILS:
			case MATCHED_INBOX:
			case MATCHED_INBOX_NO_VOICEMAIL:
	
				// A null values argument is replaced by an empty set before the insert into
				// comhistory.
				ContentValues values2;
	
				if (values != null) {
	
					values2 = new ContentValues(values);
	
				} else {
	
					values2 = new ContentValues();
	
				}
	
				rowID = -1;
	
				rowID = this.database.insert(
						"comhistory", "null", values2);
	
				// Observers of historyUri are notified whether or not the insert succeeded.
				EvrizoApplication.getInstance().getContentResolver()
						.notifyChange(historyUri, null);
	
				if (rowID > 0) {
					newUri = ContentUris.withAppendedId(historyUri, rowID);
				}
	
				break;
		
		// Raw contacts and unmatched URIs insert nothing and return null.
		case MATCHED_RAW_CONTACTS:
		default:
	
		}
		return newUri;

	}

	/*
	 * Common Call for both im_messages & im_sessions...
	 */
	public Uri insertImRecord(Uri uri, ContentValues values) {

		Uri newUri = null;

		long rowID = 0;

		// insert reaches this method for the messages path and the session-by-cid path; only the
		// matched codes below write anything.
		switch (uriMatcher.match(uri)) {

			case MATCHED_IM_SESSIONS:
	
				rowID = this.database.insert(
						"imsessions", "", values);
	
				if (rowID > 0) {
	
					newUri = ContentUris.withAppendedId(imSessionsUri, rowID);
	
				}
	
				break;
	
			// Messages go through mergeMessage, which either extends the newest message of the
			// session or inserts a new row.
			case MATCHED_IM_MESSAGES:
	
				// merge back to back messages into a single record
	
				newUri = mergeMessage(uri, values);
	
				break;
	
			// Unread and session-by-cid URIs insert nothing here and return null.
			case MATCHED_IM_UNREAD:
	
			default:
	
				break;
	
		}
		return newUri;

	}

	public int updateImRecords(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int affectedRows = 0;

		// Only the plain messages and sessions paths update anything, using the caller's
		// selection; other codes return 0.
		switch (uriMatcher.match(uri)) {

			case MATCHED_IM_MESSAGES:
	
				affectedRows = this.database.update(
						"immessages", values, selection, selectionArgs);
	
				break;
	
			case MATCHED_IM_SESSIONS:
	
				affectedRows = this.database.update(
						"imsessions", values, selection, selectionArgs);
	
				break;
	
			default:
	
				break;
	
		}

		return affectedRows;

	}

	/**
	 * Creates the helper and opens the single database handle that every method uses; returning
	 * false reports to the platform that the provider could not start.
	 */
	@Override
	public boolean onCreate() {

		this.databaseHelper = new DatabaseHelper(this.getContext());

		this.database = this.databaseHelper.getWritableDatabase();

		if (database == null) {

			return false;

		} else {

			return true;

		}

	}

	/**
	 * Writes the contact's image bytes to <id>.jpg in the app's private files directory and
	 * returns a read-only descriptor on that file; the mode argument is ignored. When the contact
	 * has no images row, the default avatar is compressed to JPEG at quality 100 and written
	 * instead.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {

		Cursor cursor = queryImage(uri, null, null, null, null);

		byte[] imageBlob = null;

		// use the stored image, or fall back to the default avatar
		if (cursor != null && cursor.getCount() > 0) {
			try {

				cursor.moveToFirst();
				// Reads the image bytes from the data column of the first matching images row.
				imageBlob = cursor.getBlob(cursor
						.getColumnIndex("data"));

			} finally {

				cursor.close();

			}

		} else {

			Drawable drawable = getContext().getResources().getDrawable(
					R.drawable.ic_voip_avatar_large_b);

			// The cast assumes the avatar resource loads as a bitmap drawable; any other drawable
			// kind throws here.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			imageBlob = stream.toByteArray();

		}

		try {

			// The file is written on every open, so the descriptor shows the image currently
			// stored in the database.
			FileOutputStream fileOutputStream = this.getContext()
					.openFileOutput(uri.getPathSegments().get(1) + ".jpg",
							Context.MODE_PRIVATE);

			fileOutputStream.write(imageBlob);
			fileOutputStream.flush();
			fileOutputStream.close();

			final String absolutePath = new File(getContext().getFilesDir()
					.getAbsolutePath()
					+ "/").getAbsolutePath()
					+ "/";
			final String fileName = uri.getPathSegments().get(1) + ".jpg";

			File dir = new File(absolutePath);

			// Lists the files directory again and takes the first file whose name starts with
			// <id>.jpg; the file just written passes this filter.
			File file = dir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {

					if (pathname.getName().startsWith(fileName)) {

						return true;

					}

					return false;

				}

			})[0];

			// The caller receives a read-only descriptor, whatever mode it asked for.
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
			return pfd;

		} catch (IOException e) {

			cursor.close();

			return null;

		}

	}

	/**
	 * Dispatches on the matched code. Any code without a case, including no match, ends in a plain
	 * read of the data table with the caller's arguments.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		switch (uriMatcher.match(uri)) {

			case MATCHED_PERSONAL_PRESENCE:
	
				return queryPersonalPresence(uri, projection, selection,
						selectionArgs, sortOrder);
	
			case MATCHED_PERSONAL_DETAILS:
	
				return queryPersonalDetails(uri, projection, selection,
						selectionArgs, sortOrder);

			case MATCHED_PERSONAL_DETAILS_NO_FIELDS:
		
				return queryPersonalDetailsNoFields(uri, projection, selection,
						selectionArgs, sortOrder);
	
			// contacts/<segment> runs a prefix search over names and some data fields, not a
			// lookup by id.
			case MATCHED_CONTACT:
	
				return queryContactSearch(uri, projection, selection,
						selectionArgs, sortOrder);
	
			case MATCHED_VCARD:
	
				return queryVcard(uri, projection, selection, selectionArgs,
						sortOrder);
	
			// Raw reads register no notification URI, so these cursors are not reloaded when data
			// changes.
			case MATCHED_RAW_CONTACTS:
	
				SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
				sqlBuilder.setTables("contacts");
				return sqlBuilder.query(this.database, projection, selection,
						selectionArgs, null, null, sortOrder);
	
			case MATCHED_ALL_CONTACTS:
	
				return queryContactList(uri, projection, selection, selectionArgs,
						sortOrder);
	
			case MATCHED_IMAGE:
	
				return queryImage(uri, projection, selection, selectionArgs,
						sortOrder);
	
			case MATCHED_PERSONAL_PRESENCE_:
	
				SQLiteQueryBuilder sqlBuilders = new SQLiteQueryBuilder();
	
				sqlBuilders
						.setTables("pers_pres");
	
				return sqlBuilders.query(this.database, projection, selection,
						selectionArgs, null, null, sortOrder);
	
			case MATCHED_RAW_DATA:
	
				SQLiteQueryBuilder sqlBuilderz = new SQLiteQueryBuilder();
	
				sqlBuilderz.setTables("data");
	
				return sqlBuilderz.query(this.database, projection, selection,
						selectionArgs, null, null, sortOrder);
	
			case MATCHED_SEARCH_SUGGEST:
	
				return querySearchSuggest(uri, projection, selection,
						selectionArgs, sortOrder);
	
			case MATCHED_IM_SESSIONS:
	
			case MATCHED_IM_MESSAGES:
	
			case MATCHED_IM_SESSIONS_ID:
	
			case MATCHED_IM_UNREAD:
	
				return queryIm(uri, projection, selection, selectionArgs,
						sortOrder);
	
			// History views register CommunicationHistoryProvider.HISTORY_URI, so they reload on
			// changes announced there rather than on this provider's own history URIs.
			case MATCHED_COMHISTORY:
	
				SQLiteQueryBuilder sqlBuilderHistory = new SQLiteQueryBuilder();
				sqlBuilderHistory
						.setTables("view_log_with_presence_and_number_type");
				Cursor cursor = sqlBuilderHistory.query(this.database, projection,
						selection, selectionArgs, null, null, sortOrder);
				cursor.setNotificationUri(getContext().getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursor;
	
			case MATCHED_MISSEDCALLS:
	
				SQLiteQueryBuilder sqlBuilderMisssedCalls = new SQLiteQueryBuilder();
				sqlBuilderMisssedCalls
						.setTables("view_missed_calls");
				Cursor cursorMissedCalls = sqlBuilderMisssedCalls.query(
						this.database, projection, selection, selectionArgs, null,
						null, sortOrder);
				cursorMissedCalls.setNotificationUri(getContext()
						.getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursorMissedCalls;
				
			case MATCHED_INBOX:
				
				SQLiteQueryBuilder sqlBuilderInbox = new SQLiteQueryBuilder();
				sqlBuilderInbox
				        .setTables("view_inbox");
				Cursor cursorInbox = sqlBuilderInbox.query(
						this.database, projection, selection, selectionArgs, null,
				        null, sortOrder);
				cursorInbox.setNotificationUri(getContext()
						.getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursorInbox;
				
			case MATCHED_INBOX_NO_VOICEMAIL:
				
				SQLiteQueryBuilder sqlBuilderInboxMinusVm = new SQLiteQueryBuilder();
				sqlBuilderInboxMinusVm
				        .setTables("view_inbox_no_voicemail");
				Cursor cursorInboxMinusVm = sqlBuilderInboxMinusVm.query(
						this.database, projection, selection, selectionArgs, null,
				        null, sortOrder);
				cursorInboxMinusVm.setNotificationUri(getContext()
						.getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursorInboxMinusVm;
	
			case MATCHED_VOICEMAILS:
	
				SQLiteQueryBuilder sqlBuilderVoicemail = new SQLiteQueryBuilder();
				sqlBuilderVoicemail
						.setTables("view_voicemail");
				Cursor cursorVoicemails = sqlBuilderVoicemail.query(this.database,
						projection, selection, selectionArgs, null, null,
						sortOrder);
				cursorVoicemails.setNotificationUri(getContext()
						.getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursorVoicemails;
	
			case MATCHED_COMHISTORY_RAW:
	
				SQLiteQueryBuilder sqlBuilderHistoryRaw = new SQLiteQueryBuilder();
				sqlBuilderHistoryRaw
						.setTables("comhistory");
				Cursor cursorHistoryRaw = sqlBuilderHistoryRaw.query(this.database,
						projection, selection, selectionArgs, null, null,
						sortOrder);
				cursorHistoryRaw.setNotificationUri(getContext()
						.getContentResolver(),
						CommunicationHistoryProvider.HISTORY_URI);
				return cursorHistoryRaw;
	
			// Directory lookups return null, so callers must handle a null cursor.
			case MATCHED_DIRECTORY:
	
				return null;
	
			default:
	
		}

		// The fallback for unmatched codes reads the data table and sets no notification URI.
		SQLiteQueryBuilder sqlBuilderzz = new SQLiteQueryBuilder();

		sqlBuilderzz.setTables("data");

		return sqlBuilderzz.query(this.database, projection, selection,
				selectionArgs, null, null, sortOrder);

	}

	/**
	 * Chooses the IM table from the code and queries it with the caller's arguments, registering
	 * the request URI for notifications.
	 */
	public Cursor queryIm(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
	
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
	        case MATCHED_IM_SESSIONS:
	            sqlBuilder.setTables("imsessions");
	            break;
	
	        case MATCHED_IM_MESSAGES:
	            sqlBuilder.setTables("immessages");
	            break;
	
	        case MATCHED_IM_SESSIONS_ID:
				// where a specific id is provided return only the sessions of
				// that cid
	            sqlBuilder.setTables("imsessions");
	
	            // For imsessions/<cid>, the caller's selection and arguments are replaced by a cid
	            // filter on the last path segment.
	            selectionArgs = new String[] { uri.getLastPathSegment() };
	            selection = "cid = ? ";
	            break;
	
	        // Sessions are tied to messages through localCpt and session. The raw cursor is
	        // returned without a notification URI.
	        case MATCHED_IM_UNREAD:
	            // display names of active sessions having messages with
	            // isRead = 1
	            cursor = this.database.rawQuery("SELECT dispName FROM imsessions WHERE localCpt IN ( SELECT session FROM immessages WHERE isRead = 1 ) AND active = 1", null);
	            return cursor;
		default:
	    }

	    cursor = sqlBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
	    cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    return cursor;
	
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int affectedRows = 0;

		switch (uriMatcher.match(uri)) {

			case MATCHED_CONTACT:
	
				// Finds the contact by the id in the second path segment and ignores the caller's
				// selection.
				affectedRows = this.database.update(
						"contacts", values,
						"id = ?", // where
						new String[] { uri.getPathSegments().get(1) });
	
				break;
	
			case MATCHED_ALL_CONTACTS:
	
				// Updates across all contacts with the caller's selection and arguments.
				affectedRows = this.database.update(
						"contacts", values, selection,
						selectionArgs);
	
				break;
	
			case MATCHED_VCARD:
	
				// Updates every data row of the contact in the second path segment.
				affectedRows = this.database.update(
						"data", values,
						"cid = ?", // where
						new String[] { uri.getPathSegments().get(1) }); // where
	
				break;
	
			case MATCHED_IMAGE:
	
				affectedRows = this.database.update(
						"images", values,
						"cid = ?", // where
						new String[] { uri.getPathSegments().get(1) });
	
				// As after an image insert, imgSync is reset to a timestamp, even when no images
				// row matched.
				ContentValues contactValues = new ContentValues();
				contactValues.put("imgSync",
						System.currentTimeMillis());
	
				this.database.update("contacts",
						contactValues, "id = ?",
						new String[] { uri.getPathSegments().get(1) });
	
				break;
	
			case MATCHED_PERSONAL_PRESENCE:
	
				affectedRows = this.database.update(
						"pers_pres", values, selection,
						selectionArgs);
	
				break;
	
			case MATCHED_IM_SESSIONS:
			case MATCHED_IM_MESSAGES:
			case MATCHED_IM_SESSIONS_ID:
			case MATCHED_IM_UNREAD:
	
				// updateImRecords handles only the plain sessions and messages paths; the
				// session-by-cid and unread codes return 0.
				affectedRows = updateImRecords(uri, values, selection, selectionArgs);
	
				break;
	
			case MATCHED_COMHISTORY:
			case MATCHED_MISSEDCALLS:
			case MATCHED_INBOX:
			case MATCHED_INBOX_NO_VOICEMAIL:
			case MATCHED_VOICEMAILS:
	
				// Every history URI updates the single comhistory table; no change notification is
				// sent here.
				affectedRows = this.database.update(
						"comhistory", values, selection,
						selectionArgs);
	
				break;
	
			default:
	
				break;
	
		}
	
		return affectedRows;

	}

}
