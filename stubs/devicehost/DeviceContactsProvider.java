/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which a device has and
 * Robolectric (the host) doesn't: the test host's application (TestEvrizoApplication) installs it as a
 * device's system package. A small address book in an in-memory SQLite database, empty on a fresh device:
 * raw contacts with their data rows (name, phone, e-mail, organisation, address, photo, group membership),
 * groups, account settings and sync state. Each raw contact is one contact (no aggregation); contacts,
 * data, phones, e-mails, a contact's lookup key and photo and phone lookups are read from it with the
 * caller's projection, selection and order; inserts, updates, deletes and batches write to it (a delete
 * by a sync adapter removes a raw contact, any other marks it deleted). Other paths answer an empty
 * cursor with the asked columns.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, PHOTO = 4, RAW_CONTACTS = 5, RAW_CONTACT = 6,
            DATA = 7, DATA_ROW = 8, PHONES = 9, EMAILS = 10, PHONE_LOOKUP = 11, GROUPS = 12, GROUP = 13,
            SETTINGS = 14, SYNC_STATE = 15;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        URIS.addURI(authority, "contacts", CONTACTS);
        URIS.addURI(authority, "contacts/#", CONTACT);
        URIS.addURI(authority, "contacts/lookup/*", LOOKUP);
        URIS.addURI(authority, "contacts/lookup/*/#", LOOKUP);
        URIS.addURI(authority, "contacts/#/photo", PHOTO);
        URIS.addURI(authority, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(authority, "raw_contacts/#", RAW_CONTACT);
        URIS.addURI(authority, "data", DATA);
        URIS.addURI(authority, "data/#", DATA_ROW);
        URIS.addURI(authority, "data/phones", PHONES);
        URIS.addURI(authority, "data/emails", EMAILS);
        URIS.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
        URIS.addURI(authority, "groups", GROUPS);
        URIS.addURI(authority, "groups/#", GROUP);
        URIS.addURI(authority, "settings", SETTINGS);
        URIS.addURI(authority, "syncstate", SYNC_STATE);
    }

    private static final String NAME = "'" + CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String PHONE = "'" + CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
    private static final String EMAIL = "'" + CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";
    private static final String ORGANIZATION = "'" + CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
    private static final String PHOTO_TYPE = "'" + CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                    + " sourceid TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, dirty INTEGER NOT NULL DEFAULT 0,"
                    + " deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
                    + " raw_contact_is_read_only INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0, data1, data2, data3,"
                    + " data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15,"
                    + " data_sync1, data_sync2, data_sync3, data_sync4)",
            "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, sourceid TEXT,"
                    + " title TEXT, notes TEXT, group_visible INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL"
                    + " DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER NOT NULL DEFAULT 0,"
                    + " should_sync INTEGER NOT NULL DEFAULT 1, UNIQUE (account_name, account_type))",
            "CREATE TABLE _sync_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, data BLOB,"
                    + " UNIQUE (account_name, account_type))",
            "CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id FROM raw_contacts",
            // A contact's name: its structured name (given display name, else given and family name), else its
            // organisation, phone number or e-mail address, as a device names a contact.
            "CREATE VIEW view_contacts AS SELECT r._id AS _id, 'r' || r._id AS lookup, r.starred AS starred,"
                    + " COALESCE((SELECT COALESCE(n.data1, TRIM(IFNULL(n.data2, '') || ' ' || IFNULL(n.data3, ''))) FROM data n"
                    + " WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + " LIMIT 1), (SELECT o.data1 FROM data o"
                    + " WHERE o.raw_contact_id = r._id AND o.mimetype IN (" + ORGANIZATION + ", " + PHONE + ", " + EMAIL + ")"
                    + " ORDER BY o.mimetype = " + ORGANIZATION + " DESC, o.mimetype = " + PHONE + " DESC LIMIT 1)) AS display_name,"
                    + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = " + PHONE + ") AS has_phone_number,"
                    + " (SELECT f._id FROM data f WHERE f.raw_contact_id = r._id AND f.mimetype = " + PHOTO_TYPE + " LIMIT 1) AS photo_id,"
                    + " NULL AS photo_uri, NULL AS photo_thumb_uri, 1 AS in_visible_group FROM raw_contacts r WHERE r.deleted = 0",
            "CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, c.lookup, c.display_name, c.starred,"
                    + " c.has_phone_number, c.photo_id, c.photo_uri, c.in_visible_group, r.account_name, r.account_type, r.sourceid"
                    + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN view_contacts c ON c._id = r._id",
            "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, lookup, display_name, starred, has_phone_number,"
                    + " photo_id, photo_uri, in_visible_group, data1 AS number, data2 AS type, data3 AS label FROM view_data"
                    + " WHERE mimetype = " + PHONE,
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    /**
     * The view (read) or table (write) a URI names, adding to clauses and args the rows the URI itself
     * picks; null where this address book holds nothing for it.
     */
    private static String table(Uri uri, boolean read, List<String> clauses, List<String> args) {
        List<String> segments = uri.getPathSegments();
        switch (URIS.match(uri)) {
            case CONTACT:
                pick(clauses, args, "_id", segments.get(1));
            case CONTACTS:
                return read ? "view_contacts" : null;
            case LOOKUP:
                pick(clauses, args, "lookup", segments.get(2));
                return read ? "view_contacts" : null;
            case PHOTO:
                pick(clauses, args, "contact_id", segments.get(1));
                pick(clauses, args, "mimetype", CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                return read ? "view_data" : null;
            case RAW_CONTACT:
                pick(clauses, args, "_id", segments.get(1));
            case RAW_CONTACTS:
                pickAccount(uri, clauses, args);
                return read ? "view_raw_contacts" : "raw_contacts";
            case DATA_ROW:
                pick(clauses, args, "_id", segments.get(1));
            case DATA:
                return read ? "view_data" : "data";
            case PHONES:
                pick(clauses, args, "mimetype", CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                return read ? "view_data" : "data";
            case EMAILS:
                pick(clauses, args, "mimetype", CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                return read ? "view_data" : "data";
            case GROUP:
                pick(clauses, args, "_id", segments.get(1));
            case GROUPS:
                pickAccount(uri, clauses, args);
                return "groups";
            case SETTINGS:
                pickAccount(uri, clauses, args);
                return "settings";
            case SYNC_STATE:
                return "_sync_state";
            default:
                return null;
        }
    }

    private static void pick(List<String> clauses, List<String> args, String column, String value) {
        clauses.add(column + " = ?");
        args.add(value);
    }

    /** The account named by the URI's parameters (as a sync adapter names its own). */
    private static void pickAccount(Uri uri, List<String> clauses, List<String> args) {
        String name = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        String type = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
        if (name != null && type != null) {
            pick(clauses, args, "account_name", name);
            pick(clauses, args, "account_type", type);
        }
    }

    private static String where(List<String> clauses, String selection) {
        if (selection != null && !selection.isEmpty()) {
            clauses.add("(" + selection + ")");
        }
        return clauses.isEmpty() ? null : String.join(" AND ", clauses);
    }

    private static String[] args(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (URIS.match(uri) == PHONE_LOOKUP) {
            return phoneLookup(uri.getLastPathSegment(), projection);
        }
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String view = table(uri, true, clauses, args);
        if (view == null) {
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
        Cursor cursor = db.query(view, projection, where(clauses, selection), args(args, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** The contacts' phone numbers that are the same number as the one looked up, one row each. */
    private Cursor phoneLookup(String number, String[] projection) {
        Cursor phones = db.query("view_phone_lookup", null, null, null, null, null, null);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : phones.getColumnNames());
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(number, phones.getString(phones.getColumnIndexOrThrow("number")))) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int column = phones.getColumnIndex(cursor.getColumnName(i));
                    row[i] = column == -1 || phones.isNull(column) ? null
                            : phones.getType(column) == Cursor.FIELD_TYPE_INTEGER ? phones.getLong(column) : phones.getString(column);
                }
                cursor.addRow(row);
            }
        }
        phones.close();
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri, false, new ArrayList<String>(), new ArrayList<String>());
        if (table == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String accountName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        if (accountName != null && !"data".equals(table) && !row.containsKey(ContactsContract.RawContacts.ACCOUNT_NAME)) {
            row.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
            row.put(ContactsContract.RawContacts.ACCOUNT_TYPE, uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE));
        }
        long id = db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        changed();
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String table = table(uri, false, clauses, args);
        if (table == null) {
            return 0;
        }
        int count = db.update(table, values, where(clauses, selection), args(args, selectionArgs));
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String table = table(uri, false, clauses, args);
        if (table == null) {
            return 0;
        }
        String where = where(clauses, selection);
        String[] whereArgs = args(args, selectionArgs);
        int count;
        if (!"raw_contacts".equals(table)) {
            count = db.delete(table, where, whereArgs);
        } else if (uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where != null ? " WHERE " + where : "") + ")",
                    whereArgs);
            count = db.delete(table, where, whereArgs);
        } else {
            ContentValues deleted = new ContentValues();
            deleted.put(ContactsContract.RawContacts.DELETED, 1);
            deleted.put(ContactsContract.RawContacts.DIRTY, 1);
            count = db.update(table, deleted, where, whereArgs);
        }
        changed();
        return count;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
