package com.evrizo.mobile.android.contacts.json;

import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

/**
 * Turns a contact's vCard into the provider operations that store it.
 */
public interface VcardSyncCallback {

    void parse(VcardDTO vcard, String contactId, ContactParseListener listener);
}
