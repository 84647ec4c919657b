/*
 * Pairs a contact with its vCard data through two public, mutable fields.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

public class ContactVcardPair {
    public ContactVcardPair(ContactDTO contact, VcardDTO vcard) {
        this.contact= contact;
        this.vcard= vcard;
    }

    public ContactDTO contact;
    public VcardDTO vcard;

}
