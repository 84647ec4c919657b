/*
 * Reads contacts from the device address book and exposes the results as RxJava observables that
 * do their work when subscribed. loadLocalContacts searches by query and turns each matching
 * contact into a LOCAL ContactDTO carrying one phone number. loadVcard builds a VcardDTO from a
 * contact URI. The two photo loaders find a contact by phone number or by name and emit its photo.
 * Every method except loadVcard checks contacts permission first, and the photo loaders report
 * failures as VolleyError with a short message.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.contacts.VcardContact;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class LocalContactLoader {

    public Observable<ContactSearchResult> loadLocalContacts(final Context context, final String query) {

        return Observable.create(new ObservableOnSubscribe<ContactSearchResult>() {
            @Override
            public void subscribe(ObservableEmitter<ContactSearchResult> emitter) throws Exception {
                // Queries shorter than two characters, or a missing permission, yield one empty
                // result rather than an error; e.g. "a" emits an empty ContactSearchResult and
                // completes.
                if (TextUtils.isEmpty(query)
                        || query.length() < 2
                        || !PermissionsHandler.getInstance().isContactsGranted(context)) {
                    emitter.onNext(new ContactSearchResult());
                    emitter.onComplete();
                    return;
                }
                ContactApi.getInstance().setContentResolver(context.getContentResolver());
                Cursor cursor = ContactApi.getInstance().queryPhoneContacts(query);
                List<ContactDTO> contacts = new ArrayList<>();
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            // phone numbers of the current contact
                            Cursor phones = ContactApi.getInstance().queryPhoneNumbers(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                            if (phones != null) {
                                try {
                                    while (phones.moveToNext()) {
                                        // Skips every phone row after the first one that produced
                                        // a DTO for this contact, so each contact appears once
                                        // with the number from its first phone row.
                                        if (containsContact(contacts, cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).trim()))
                                            continue;
                                        ContactDTO contactDTO = new ContactDTO();
                                        contactDTO.setType("LOCAL");
                                        contactDTO.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)).trim());
                                        // vcardText holds the contact's lookup key.
                                        contactDTO.vcardText = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                        // first and last name from the structured name rows
                                        String fullName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                                        // Reads this contact's structured-name data rows. If
                                        // several exist, the given name (DATA2) and family name
                                        // (DATA3) from the last row win.
                                        Cursor cur2 = context.getContentResolver().query(
                                                ContactsContract.Data.CONTENT_URI, null,
                                                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                                new String[]{cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                                        try {
                                            if (cur2 != null)
                                                while (cur2.moveToNext()) {
                                                    String firstN = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA2));
                                                    String lastN = cur2.getString(cur2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA3));
                                                    contactDTO.setFirstname(firstN);
                                                    contactDTO.setLastname(lastN);
                                                }
                                        } finally {
                                            if (cur2 != null)
                                                cur2.close();
                                        }
                                        // Falls back to the full display name as first name when
                                        // no structured given name was found.
                                        if (TextUtils.isEmpty(contactDTO.getFirstname()))
                                            contactDTO.setFirstname(fullName);
                                        // In both branches a non-null number is stored as the
                                        // preferred number after stripPhoneFormatting.
                                        if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {
                                            if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)
                                                contactDTO.setPreferredNumber(EvrizoUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                                        } else {
                                            if (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null)
                                                contactDTO.setPreferredNumber(EvrizoUtils.stripPhoneFormatting(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                                        }
                                        contacts.add(contactDTO);
                                    }
                                } finally {
                                    phones.close();
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    emitter.onNext(new ContactSearchResult());
                    emitter.onComplete();
                }
                // All collected contacts are emitted as one result, and the stream completes.
                ContactSearchResult searchResult = new ContactSearchResult();
                searchResult.setContacts(contacts);
                emitter.onNext(searchResult);
                emitter.onComplete();
            }
        });
    }

    public Observable<VcardDTO> loadVcard(final Context context, final String vcardUri) {
        return Observable.create(new ObservableOnSubscribe<VcardDTO>() {
            @Override
            public void subscribe(ObservableEmitter<VcardDTO> emitter) throws Exception {
                // The vcard string is passed both raw and parsed to VcardContact, and fillFrom
                // populates the DTO from it.
                Uri uriSimple = Uri.parse(vcardUri);
                VcardContact vcardContact = new VcardContact(context, vcardUri, uriSimple);
                VcardDTO vcardDTO = new VcardDTO();
                vcardDTO.fillFrom(vcardContact);
                emitter.onNext(vcardDTO);
                emitter.onComplete();
            }
        });
    }

    public Observable<Bitmap> loadContactPhoto(final Context context, final String number) {

        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                // Failures here are errors rather than empty results: no context or permission
                // gives "no context", no matching row gives "not found", and no photo gives "no
                // photo".
                if (context == null || !PermissionsHandler.getInstance().isContactsGranted(context)) {
                    emitter.onError(new VolleyError("no context"));
                    return;
                }
                Cursor phones = ContactApi.getInstance().queryContactsByPhone(context, number, null);
                // A null cursor is reported as a lookup failure.
                if (phones == null) {
                    emitter.onError(new VolleyError("not found"));
                    return;
                }
                try {
                    if (!phones.moveToFirst()) {
                        phones.close();
                        emitter.onError(new VolleyError("not found"));
                        return;
                    }
                    // The person id comes from a column named "id" in the cursor returned by
                    // queryContactsByPhone, and only the first matching row is used.
                    String personId = phones.getString(phones.getColumnIndex("id"));
                    phones.close();
                    Bitmap bitmap = ContactApi.getInstance().loadPhoto(context, personId);
                    if (bitmap != null) {
                        emitter.onNext(bitmap);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new VolleyError("no photo"));
                    }
                } catch (NumberFormatException nfe) {
                    emitter.onError(new VolleyError(nfe.getMessage()));
                } catch (NullPointerException npe) {
                    emitter.onError(new VolleyError(npe.getMessage()));
                } finally {
                    phones.close();
                }
            }
        });
    }

    /**
     * The photo of the first device contact whose display name matches the given name.
     */
    public Observable<Bitmap> loadPhotoByName(final Context context, final String name) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                if (context == null || !PermissionsHandler.getInstance().isContactsGranted(context)) {
                    emitter.onError(new VolleyError("no context"));
                    return;
                }
                ContactApi.getInstance().setContentResolver(context.getContentResolver());
                Cursor contacts = ContactApi.getInstance().queryContactsByName(name);
                String personId = null;
                if (contacts != null) {
                    if (contacts.moveToFirst()) {
                        personId = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts._ID));
                    }
                    contacts.close();
                }
                // A name with no match leaves personId null, so it is reported as "no photo"
                // rather than "not found".
                Bitmap bitmap = personId == null ? null : ContactApi.getInstance().loadPhoto(context, personId);
                if (bitmap != null) {
                    emitter.onNext(bitmap);
                    emitter.onComplete();
                } else {
                    emitter.onError(new VolleyError("no photo"));
                }
            }
        });
    }

    /**
     * Does a linear scan by id and runs once per phone row, so its cost grows with the number of
     * contacts already collected.
     */
    private boolean containsContact(List<ContactDTO> list, String contactID) {
        for (ContactDTO contact : list) {
            if (contact.getId().equals(contactID)) {
                return true;
            }
        }
        return false;
    }
}
