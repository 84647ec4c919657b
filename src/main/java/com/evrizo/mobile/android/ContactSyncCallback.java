/*
 * Receives a contact's details from an RxJava stream, stores them locally and reports the outcome
 * through the owning VcardCache. For each item, onNext saves a non-empty display name to
 * preferences and hands the vcard to a parser, whose VcardJsonCallback applies the resulting
 * provider operations. It also writes any photo as a scaled thumbnail plus a full JPEG. onComplete
 * and onError each broadcast a final state, which also clears the contact from the cache's
 * in-progress set.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.contacts.json.VcardHelperFactory;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDetails;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import java.io.ByteArrayOutputStream;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ContactSyncCallback implements Observer<ContactDetails> {
    /**
     * Owning cache, also read by VcardJsonCallback to broadcast parse failures.
     */
    final VcardCache cache;
    /**
     * Id as passed by VcardCache.syncContact, with spaces already replaced by %20; used in
     * provider URIs and broadcasts.
     */
    final String contactId;

    ContactSyncCallback(VcardCache cache, String contactId) {
        this.cache = cache;
        this.contactId = contactId;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable throwable) {
        ContentValues values = new ContentValues();
        // Stamping the current time restarts the 48-hour window that VcardCache.recoverStaleSyncs
        // checks, so a failed contact is not marked UPDATING again until that window passes.
        values.put("vcardSync", Long.valueOf(System.currentTimeMillis()));
        EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, this.contactId), values, null, null);
        this.cache.broadcastSyncFailed(this.contactId);
    }

    @Override
    public void onComplete() {
        this.cache.broadcastSyncDone(this.contactId);
    }

    @Override
    public void onNext(ContactDetails contactDetails) {
        String name = contactDetails.contact.getDisplayName();
        if (!TextUtils.isEmpty(name)) {
            PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.UserDisplayName, name);
            PreferenceStore.getInstance().commitStaged();
        }
        VcardHelperFactory.create().parse(contactDetails.vcard, this.contactId, new VcardJsonCallback(this));
        if (contactDetails.photo != null) {
            ContentValues values = new ContentValues();
            values.put("cid", this.contactId);
            // If scaling or compressing throws, the write below still runs with only the columns
            // added before the exception, at least cid.
            try {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(contactDetails.photo, EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail), EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                values.put("thumb", stream.toByteArray());
                stream = new ByteArrayOutputStream();
                contactDetails.photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                values.put("data", stream.toByteArray());
                values.put("type", "avatar");
            } catch (Exception e) {
            }
            // Update first, and insert only when the update touched no row.
            if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, this.contactId), values, null, null) <= 0) {
                EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, this.contactId), values);
            }
            EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, this.contactId), null);
        }
    }
}
