/*
 * Tracks vcard syncs for contacts and announces their progress as broadcasts. The lazily created
 * singleton first scans the provider for stale sync timestamps and marks those rows UPDATING.
 * syncContact then starts a background load, and ContactSyncCallback or VcardJsonCallback calls
 * back into broadcastSyncDone or broadcastSyncFailed. The inProgress set is shared across these
 * calls: an id is added when its sync starts and removed when a done or failed state is sent.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.contacts2.ContactsLoader;

import java.util.HashSet;

public class VcardCache {
    private static VcardCache instance;
    /**
     * Ids with a sync under way; syncContact skips an id it finds here.
     */
    private HashSet<String> inProgress = new HashSet<>();

    private VcardCache() {
        recoverStaleSyncs();
    }

    final void broadcastSyncFailed(String contactId) {
        // State 258 marks failure on the same action that carries started (256) and done (257);
        // the contactId extra is left out when the id is empty.
        Intent brdcast = new Intent("VCARD_SYNC_STATE");
        brdcast.putExtra("state", 258);
        if (!TextUtils.isEmpty(contactId)) {
            brdcast.putExtra("contactId", contactId);
        }
        EvrizoApplication.getInstance().sendBroadcast(brdcast);
        // Removing the id lets a later syncContact call start it again.
        this.inProgress.remove(contactId);
    }

    private void broadcastSyncStarted(String contactId) {
        Intent brdcast = new Intent("VCARD_SYNC_STATE");
        brdcast.putExtra("state", 256);
        if (!TextUtils.isEmpty(contactId)) {
            brdcast.putExtra("contactId", contactId);
        }
        EvrizoApplication.getInstance().sendBroadcast(brdcast);
    }

    final void broadcastSyncDone(String contactId) {
        Intent brdcast = new Intent("VCARD_SYNC_STATE");
        brdcast.putExtra("state", 257);
        if (!TextUtils.isEmpty(contactId)) {
            brdcast.putExtra("contactId", contactId);
        }
        EvrizoApplication.getInstance().sendBroadcast(brdcast);
        this.inProgress.remove(contactId);
    }

    public static VcardCache getInstance() {
        if (instance == null) {
            instance = new VcardCache();
        }
        return instance;
    }

    // Entries whose last vcard sync is at least 48 hours old are marked for updating.
    private void recoverStaleSyncs() {
        // Rows that already hold the UPDATING name are excluded, so only timestamps are examined
        // below.
        Cursor cur = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri, new String[]{"id", "vcaver", "vcardSync"}, "vcardSync != ?", new String[]{ContactsProvider.SyncState.UPDATING.name()}, null);
        if (cur != null) {
            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    try {
                        // Example: a row stamped 50 hours ago gives stamp plus 48 hours earlier
                        // than now, so the row is marked UPDATING.
                        if (cur.getLong(cur.getColumnIndex("vcardSync")) + 172800000L <= System.currentTimeMillis()) {
                            ContentValues values = new ContentValues();
                            values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                            EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, cur.getString(cur.getColumnIndex("id"))), values, null, null);
                        }
                    } catch (NumberFormatException e) {
                        ContentValues values2 = new ContentValues();
                        values2.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                        EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, cur.getString(cur.getColumnIndex("id"))), values2, null, null);
                    }
                    cur.moveToNext();
                }
            } finally {
                cur.close();
            }
        }
        // The personal presence row of type 999 keeps its own timestamp in data1 and gets the same
        // 48-hour check.
        cur = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, "type = ?", new String[]{"999"}, null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    try {
                        if (cur.getLong(cur.getColumnIndex("data1")) + 172800000L <= System.currentTimeMillis()) {
                            markSyncPending();
                        }
                    } catch (NumberFormatException e2) {
                    }
                }
            } finally {
                cur.close();
            }
        }
    }

    /**
     * Sets data1 of the type 999 personal presence row to UPDATING, the same marker
     * recoverStaleSyncs writes for stale contact rows.
     */
    public void markSyncPending() {
        try {
            ContentValues values = new ContentValues();
            values.put("data1", ContactsProvider.SyncState.UPDATING.name());
            EvrizoApplication.getInstance().getContentResolver().update(ContactsProvider.personalPresenceUri, values, "type = ?", new String[]{"999"});
        } catch (NumberFormatException e) {
        }
    }

    public void syncContact(String contactId) {
        if (!this.inProgress.contains(contactId)) {
            // The space-encoded id is the one stored, broadcast and passed to the callback.
            String encodedContactId = contactId.replace(" ", "%20");
            this.inProgress.add(encodedContactId);
            broadcastSyncStarted(encodedContactId);
            // Loading and observing both run on the IO scheduler, so the callbacks and the
            // broadcasts they send happen off the main thread; the request uses the user address
            // from PreferenceStore.
            ContactsLoader.loadContactDetails(EvrizoApplication.getInstance(), PreferenceStore.getInstance().getUserAddress(), true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new ContactSyncCallback(this, encodedContactId));
        }
    }
}
