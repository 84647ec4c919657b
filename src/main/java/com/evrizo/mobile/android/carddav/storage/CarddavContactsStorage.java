package com.evrizo.mobile.android.carddav.storage;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;

import com.evrizo.mobile.android.carddav.ContactsStorageException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * The address book of one CardDAV account in the phone's contacts: its settings, the server
 * address (kept as the account's sync state) and one raw contact per server vCard, with the
 * vCard's href as source id and its ETag in SYNC1.
 */
public class CarddavContactsStorage {

    private final Account account;
    private final ContentProviderClient provider;

    public CarddavContactsStorage(Account account, ContentProviderClient provider) {
        this.account = account;
        this.provider = provider;
    }

    private Uri syncAdapter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }

    public void setBaseUrl(String url) throws ContactsStorageException {
        try {
            ContactsContract.SyncState.set(provider, account, url == null ? null : url.getBytes(StandardCharsets.UTF_8));
        } catch (RemoteException e) {
            throw new ContactsStorageException("Couldn't store the server address", e);
        }
    }

    public String getBaseUrl() throws ContactsStorageException {
        try {
            byte[] data = ContactsContract.SyncState.get(provider, account);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        } catch (RemoteException e) {
            throw new ContactsStorageException("Couldn't read the server address", e);
        }
    }

    public void applySettings(ContentValues values) throws ContactsStorageException {
        ContentValues settings = new ContentValues(values);
        settings.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        settings.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
        try {
            provider.insert(syncAdapter(ContactsContract.Settings.CONTENT_URI), settings);
        } catch (RemoteException e) {
            throw new ContactsStorageException("Couldn't apply the address book settings", e);
        }
    }

    /**
     * The stored raw contacts of this account: href to {raw contact id, ETag}.
     */
    public Map<String, String[]> getContacts() throws ContactsStorageException {
        Map<String, String[]> contacts = new HashMap<String, String[]>();
        try {
            Cursor cursor = provider.query(syncAdapter(RawContacts.CONTENT_URI),
                    new String[] { RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.SYNC1 },
                    RawContacts.DELETED + " = 0", null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contacts.put(cursor.getString(1), new String[] { cursor.getString(0), cursor.getString(2) });
                }
                cursor.close();
            }
        } catch (RemoteException e) {
            throw new ContactsStorageException("Couldn't read the contacts", e);
        }
        return contacts;
    }

    /** Adds operations that store the vCard as a new raw contact. */
    public void add(ArrayList<ContentProviderOperation> operations, String href, String etag, VCard vcard) {
        int index = operations.size();
        operations.add(ContentProviderOperation.newInsert(syncAdapter(RawContacts.CONTENT_URI))
                .withValue(RawContacts.ACCOUNT_NAME, account.name)
                .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                .withValue(RawContacts.SOURCE_ID, href)
                .withValue(RawContacts.SYNC1, etag)
                .build());
        addData(operations, vcard, index, 0);
    }

    /** Adds operations that replace the raw contact's data with the vCard's. */
    public void update(ArrayList<ContentProviderOperation> operations, long rawContactId, String etag, VCard vcard) {
        operations.add(ContentProviderOperation.newUpdate(syncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId)))
                .withValue(RawContacts.SYNC1, etag)
                .build());
        operations.add(ContentProviderOperation.newDelete(syncAdapter(ContactsContract.Data.CONTENT_URI))
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(rawContactId) })
                .build());
        addData(operations, vcard, -1, rawContactId);
    }

    public void delete(ArrayList<ContentProviderOperation> operations, long rawContactId) {
        operations.add(ContentProviderOperation.newDelete(syncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId))).build());
    }

    private void addData(ArrayList<ContentProviderOperation> operations, VCard vcard, int backReference, long rawContactId) {
        StructuredName name = vcard.getStructuredName();
        ContentValues values = new ContentValues();
        values.put(CommonDataKinds.StructuredName.DISPLAY_NAME, vcard.getFormattedName() != null ? vcard.getFormattedName().getValue() : null);
        if (name != null) {
            values.put(CommonDataKinds.StructuredName.GIVEN_NAME, name.getGiven());
            values.put(CommonDataKinds.StructuredName.FAMILY_NAME, name.getFamily());
        }
        insert(operations, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, values, backReference, rawContactId);
        for (Telephone telephone : vcard.getTelephoneNumbers()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Phone.NUMBER, telephone.getText());
            values.put(CommonDataKinds.Phone.TYPE, phoneType(telephone));
            insert(operations, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, values, backReference, rawContactId);
        }
        for (Email email : vcard.getEmails()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Email.ADDRESS, email.getValue());
            values.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
            insert(operations, CommonDataKinds.Email.CONTENT_ITEM_TYPE, values, backReference, rawContactId);
        }
        Organization organization = vcard.getOrganization();
        if (organization != null && !organization.getValues().isEmpty()) {
            values = new ContentValues();
            values.put(CommonDataKinds.Organization.COMPANY, organization.getValues().get(0));
            if (organization.getValues().size() > 1) {
                values.put(CommonDataKinds.Organization.DEPARTMENT, organization.getValues().get(1));
            }
            insert(operations, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, values, backReference, rawContactId);
        }
    }

    private static int phoneType(Telephone telephone) {
        String types = telephone.getTypes().toString().toLowerCase();
        if (types.contains("cell")) {
            return CommonDataKinds.Phone.TYPE_MOBILE;
        } else if (types.contains("fax")) {
            return CommonDataKinds.Phone.TYPE_FAX_WORK;
        } else if (types.contains("home")) {
            return CommonDataKinds.Phone.TYPE_HOME;
        }
        return CommonDataKinds.Phone.TYPE_WORK;
    }

    private void insert(ArrayList<ContentProviderOperation> operations, String mimeType, ContentValues values, int backReference, long rawContactId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(syncAdapter(ContactsContract.Data.CONTENT_URI))
                .withValue(ContactsContract.Data.MIMETYPE, mimeType)
                .withValues(values);
        if (backReference >= 0) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReference);
        } else {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }
        operations.add(builder.build());
    }

    public void apply(ArrayList<ContentProviderOperation> operations) throws ContactsStorageException {
        try {
            provider.applyBatch(operations);
        } catch (Exception e) {
            throw new ContactsStorageException("Couldn't write the contacts", e);
        }
    }
}
