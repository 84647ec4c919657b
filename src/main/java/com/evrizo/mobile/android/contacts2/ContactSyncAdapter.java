/*
 * Mirrors the remote contact list into the device contacts database for one account during a sync.
 * onPerformSync records the account name and subscribes the adapter itself to the contact loader.
 * onSubscribe then creates a fresh map, each onNext stores a contact under its remote id, and
 * onComplete writes them. The write pass loads every raw contact of the app's account type,
 * deletes and re-inserts each received contact, and then deletes whatever loaded rows no contact
 * claimed. All writes go through one BatchOperation, which is flushed at 50 queued operations and
 * once more at the end.
 */
package com.evrizo.mobile.android.contacts2;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.contacts.RawContactBuilder;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.sync.BatchOperation;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter implements Observer<ContactDetails> {

    private interface RawContactProjections {
        String[] ID_COLUMNS = { ContactsContract.RawContacts._ID };
        String[] ID_AND_SOURCE_COLUMNS = { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.SOURCE_ID };
    }

    private final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Maps raw contact id to source id for rows of this account type that no received contact has
     * matched yet. loadSyncedRawIds fills it, and onComplete removes matched entries before
     * clearing the rest.
     */
    private final Hashtable<Long, String> syncedSourceIds;
    private ContentResolver resolver;
    private String accountName;
    /**
     * Holds received contacts keyed by remote id, so a repeated id keeps only the last one. The
     * map is recreated on each subscription, so onNext relies on onSubscribe having run first.
     */
    private HashMap<String, ContactDetails> pendingContacts;


    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver= context.getContentResolver();
        syncedSourceIds = new Hashtable<Long, String>();
    }

    /**
     * Queues inserts for one contact: group membership, the name, and the preferred number as the
     * main phone. From the vcard it adds the email and every phone, and it adds a PNG of the photo
     * when one is present.
     */
    private void syncContactRecord(ContactDetails contactInfo, BatchOperation batch) {
        RawContactBuilder rawContact = RawContactBuilder.create(getContext(), contactInfo.contact.getId(), accountName, batch);

        ContactDTO contact = contactInfo.contact;
        if (contact == null) {
            return;
        }

        // This is zero when no row of this account type has the contact's source id yet.
        long contactId = findRawContactId(contact.getId());
        rawContact.addToGroup(contactId, accountName);
        rawContact.addName(contact.getFirstname(), contact.getLastname());
        rawContact.addPhone(contact.getPreferredNumber(), ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
        VcardDTO vcard = contactInfo.vcard;
        if (vcard != null) {
            if (vcard.getDescription().getEmail() != null) {
                rawContact.addEmail(vcard.getDescription().getEmail().getAddress(), getAddressType(vcard.getDescription().getEmail().getType()));
            }
            if (vcard.getDescription().getTels() != null) {
                for (VcardDTO.Description.Tel tel : vcard.getDescription().getTels()) {
                    rawContact.addPhone(tel.getValue(), getPhoneType(tel));
                }
            }
        }
        if (contactInfo.photo != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The quality argument is ignored for PNG, which is lossless.
            contactInfo.photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            rawContact.addPhoto(baos.toByteArray());
        }
    }


    private static void deleteRawContact(long rawContactId, BatchOperation batch) {
        // Only queues the delete by content URI; it takes effect when the batch executes.
        batch.add(RawContactBuilder.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId), true).build());
    }

    /**
     * Work takes precedence over home, and a type with neither flag maps to TYPE_OTHER.
     */
    private int getAddressType(VcardDTO.Description.Type type) {
        return type.isWork() ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : type.isHome() ? ContactsContract.CommonDataKinds.Email.TYPE_HOME : ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
    }


    /**
     * Finds all raw contacts of this app's account type
     * and stores their IDs and source IDs in syncedSourceIds for reference.
     */
    private void loadSyncedRawIds() {
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, RawContactProjections.ID_AND_SOURCE_COLUMNS, ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.evrizo.mobile.android.efftel'", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Hashtable rejects null values, so rows without a source id are stored under
                    // the string "unknown". Only the keys are read later.
                    String sourceid = cursor.getString(1) == null ? "unknown" : cursor.getString(1);
                    syncedSourceIds.put(id, sourceid);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns the raw contact ID in the database corresponding to the
     * given remote contact ID, or 0 if none exists.
     */
    private long findRawContactId(String sourceContactId) {
        long localContactId = 0;
        // Matches on source id within the app's account type; if several rows match, only the
        // first row's id is returned.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, RawContactProjections.ID_COLUMNS, ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.evrizo.mobile.android.efftel' AND " + ContactsContract.RawContacts.SOURCE_ID + "=?", new String[]{String.valueOf(sourceContactId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    localContactId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return localContactId;
    }


    /**
     * Checks run in order and the first match wins. Cell plus work gives TYPE_WORK_MOBILE, cell
     * alone gives TYPE_MOBILE, then work, then home. A fax number with no work or home flag gives
     * TYPE_OTHER_FAX, and a number with no flag gives TYPE_OTHER.
     */
    private int getPhoneType(VcardDTO.Description.Tel tel) {
        if (tel.hasCellType()) {
            return tel.hasWorkType() ? ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE : ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }
        if (tel.hasWorkType()) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        if (tel.hasHomeType()) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }
        if (tel.hasFaxType()) {
            if (tel.hasWorkType()) {
                return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
            }
            return tel.hasHomeType() ? ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
        }
        return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    @Override
    public void onComplete() {

        // checking permissions
        if (!PermissionsHandler.getInstance().isContactsGranted(getContext())) {
            // Without contacts permission nothing is written, and the received contacts stay in
            // pendingContacts.
            return;
        }

        BatchOperation batch = new BatchOperation(getContext(), resolver);

        // Must run before the loop: entries matched below are removed, so what remains afterwards
        // are rows the server no longer sent.
        loadSyncedRawIds();


        for (ContactDetails contactInfo : pendingContacts.values()) {
            // Check to see if the contact needs to be inserted or updated.
            long rawContactId = findRawContactId(contactInfo.contact.getId());
            if (rawContactId == 0) {
                syncContactRecord(contactInfo, batch);
            } else {
                // An existing row is replaced rather than updated. It is dropped from the stale
                // set, its delete is queued, and the contact is queued for insertion again.
                syncedSourceIds.remove(rawContactId);
                deleteRawContact(rawContactId, batch);
                syncContactRecord(contactInfo, batch);
            }

            // Flushes once 50 or more operations are queued. One contact adds several operations,
            // so a flushed batch can go somewhat past 50.
            if (batch.count() >= 50) {
                batch.execute();
            }
        }


        // ones that were previously synched from the server, but were not sent down,
        // so they must have been deleted on the server. Therefore we should delete them.
        if (syncedSourceIds.size() > 0) {
            for (Map.Entry<Long, String> entry : syncedSourceIds.entrySet()) {
                deleteRawContact(entry.getKey(), batch);
            }
            syncedSourceIds.clear();
        }
        // Runs whatever is still queued, including the stale deletes.
        batch.execute();

    }

    @Override
    public void onSubscribe(Disposable d) {
        // Each subscription starts an empty collection and discards contacts left from an earlier
        // run.
        pendingContacts = new HashMap<>();
    }

    @Override
    public void onNext(ContactDetails contactDetails) {
        // A later contact with the same remote id replaces the earlier one.
        pendingContacts.put(contactDetails.contact.getId(), contactDetails);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // Set before subscribing because syncContactRecord reads it when onComplete builds the
        // rows.
        accountName = account.name;
        // Initiate a request to fetch the current list of contacts for the user.
        ContactsLoader.loadContactDetailsList(getContext(), null, false).subscribe(this);
    }
}
