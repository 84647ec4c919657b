/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which a device has and
 * Robolectric (the host) doesn't: the test host's application (TestEvrizoApplication) installs it as a
 * device's system package. It keeps the phone numbers inserted as data rows (display name, number, a
 * contact's lookup key and photo) and answers phone lookups from them, so a fresh device has none.
 * Other paths of the real provider are not served (as without it, they answer nothing).
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceContactsProvider extends ContentProvider {

    private static final String[] LOOKUP_COLUMNS = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup.NUMBER};

    private final List<ContentValues> phones = new CopyOnWriteArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"phone_lookup".equals(uri.getPathSegments().get(0)) || uri.getPathSegments().size() < 2) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : LOOKUP_COLUMNS);
        for (ContentValues phone : phones) {
            if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phone.getAsString(ContactsContract.PhoneLookup.NUMBER))) {
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = phone.get(cursor.getColumnName(i));
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** A data row of a phone number (content://com.android.contacts/data, mimetype phone_v2). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!"data".equals(uri.getPathSegments().get(0))
                || !ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            return null;
        }
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.PhoneLookup._ID, phones.size() + 1);
        phone.put(ContactsContract.PhoneLookup.LOOKUP_KEY, values.getAsString(ContactsContract.Data.LOOKUP_KEY));
        phone.put(ContactsContract.PhoneLookup.DISPLAY_NAME, values.getAsString(ContactsContract.Data.DISPLAY_NAME));
        phone.put(ContactsContract.PhoneLookup.PHOTO_URI, values.getAsString(ContactsContract.Data.PHOTO_URI));
        phone.put(ContactsContract.PhoneLookup.NUMBER, values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        phones.add(phone);
        return ContentUris.withAppendedId(uri, phones.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
