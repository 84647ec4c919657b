/*
 * Forwards content-provider requests for four paths under one authority to ContactsProvider's URIs
 * through the context's ContentResolver. The static block builds the public URIs and gives each
 * path a matcher code from 1 to 4, and each operation switches on that code. Queries return the
 * ContactsProvider cursor but have it watch the history URI, so the missed-call and voicemail
 * views refresh along with the full history. The history_raw path is honoured only by delete and
 * getType. Inserts go to the history URI whatever URI is passed.
 */
package com.evrizo.mobile.android.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

// Exposes the communication history by delegating to ContactsProvider.
public class CommunicationHistoryProvider extends ContentProvider {
    public static final Uri HISTORY_URI;
    public static final Uri MISSED_CALLS_URI;
    public static final Uri VOICEMAILS_URI;
    public static final Uri HISTORY_RAW_URI;
    private static final UriMatcher uriMatcher;

    static {
        HISTORY_URI = Uri.parse("content://" + "com.evrizo.mobile.android.efftel.communication_history" + "/history");
        MISSED_CALLS_URI = Uri.parse("content://" + "com.evrizo.mobile.android.efftel.communication_history" + "/missed_calls");
        VOICEMAILS_URI = Uri.parse("content://" + "com.evrizo.mobile.android.efftel.communication_history" + "/voicemails");
        HISTORY_RAW_URI = Uri.parse("content://" + "com.evrizo.mobile.android.efftel.communication_history" + "/history_raw");
        // Codes are 1 history, 2 missed_calls, 3 voicemails and 4 history_raw; a URI that matches
        // none yields NO_MATCH and reaches the default branch of every switch below.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.evrizo.mobile.android.efftel.communication_history", "history", 1);
        uriMatcher.addURI("com.evrizo.mobile.android.efftel.communication_history", "missed_calls", 2);
        uriMatcher.addURI("com.evrizo.mobile.android.efftel.communication_history", "voicemails", 3);
        uriMatcher.addURI("com.evrizo.mobile.android.efftel.communication_history", "history_raw", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArsgs) {
        // Codes 1 to 3 all delete from the full history URI, so only the selection narrows the
        // rows, not the missed-call or voicemail path. Code 4 uses the raw history URI, and an
        // unknown URI deletes nothing and returns 0 without an error.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                return getContext().getContentResolver().delete(ContactsProvider.historyUri, selection, selectionArsgs);
            case 4:
                return getContext().getContentResolver().delete(ContactsProvider.historyRawUri, selection, selectionArsgs);
            default:
                return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs return null rather than throwing.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.evrizo.history";
            case 2:
                return "vnd.android.cursor.item/vnd.evrizo.history.missed_calls";
            case 3:
                return "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
            case 4:
                return "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The forwarded values are a copy of the caller's set, and a null set becomes an empty
        // one. The uri argument is ignored, and the result is whatever URI ContactsProvider
        // returns for the history insert.
        ContentValues safeCopy = contentValues != null ? new ContentValues(contentValues) : new ContentValues();
        return getContext().getContentResolver().insert(ContactsProvider.historyUri, safeCopy);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // history_raw (code 4) and unknown URIs throw IllegalArgumentException here. Each cursor
        // watches ContactsProvider.historyUri, so a change notified there also reloads missed-call
        // and voicemail cursors.
        switch (uriMatcher.match(uri)) {
            case 1:
                Cursor cursor = getContext().getContentResolver().query(ContactsProvider.historyUri, projection, selection, selectionArgs, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
                return cursor;
            case 2:
                Cursor cursor2 = getContext().getContentResolver().query(ContactsProvider.missedCallsUri, projection, selection, selectionArgs, sortOrder);
                cursor2.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
                return cursor2;
            case 3:
                Cursor cursor3 = getContext().getContentResolver().query(ContactsProvider.voicemailsUri, projection, selection, selectionArgs, sortOrder);
                cursor3.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
                return cursor3;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Codes 1 to 3 all update through the history URI. history_raw and unknown URIs update
        // nothing and return 0.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
            case 3:
                return getContext().getContentResolver().update(ContactsProvider.historyUri, values, selection, selectionArgs);
            default:
                return 0;
        }
    }

    @Override
    public boolean onCreate() {
        // No state is opened here; every call fetches the ContentResolver from getContext() when
        // it runs.
        return true;
    }

    public enum CallType {
        MISSED_CALL,
        INCOMING_CALL,
        OUTGOING_CALL,
        VOICEMAIL,
        FAX,
        RECORDING,
        IM
    }
}
