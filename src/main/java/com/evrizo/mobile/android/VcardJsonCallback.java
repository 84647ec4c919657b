/*
 * Receives the result of parsing a contact's vcard and applies it to the contacts provider. A
 * parse error broadcasts a failed sync for the parent's contact, while ready operations are
 * applied as one batch and vcardUri observers are notified.
 */
package com.evrizo.mobile.android;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evrizo.mobile.android.contacts.json.ContactParseListener;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

import org.json.JSONException;

class VcardJsonCallback implements ContactParseListener {
    final ContactSyncCallback parent;

    VcardJsonCallback(ContactSyncCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onParseError(JSONException e) {
        e.printStackTrace();
        this.parent.cache.broadcastSyncFailed(this.parent.contactId);
    }

    @Override
    public void onOperationsReady(ArrayList<ContentProviderOperation> operations) {
        try {
            // The whole list goes through one applyBatch call on this authority; if it throws, the
            // error is only logged and no sync state is broadcast.
            EvrizoApplication.getInstance().getContentResolver().applyBatch("com.evrizo.mobile.android.efftel.contact", operations);
            EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.vcardUri, null);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
