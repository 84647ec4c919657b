/*
 * Bundles one contact, its vCard data and an optional photo bitmap into a single mutable holder
 * with public fields.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.graphics.Bitmap;

public class ContactDetails {
    public ContactDTO contact;
    public VcardDTO vcard;
    public Bitmap photo;

    public ContactDetails(ContactDTO contact, VcardDTO vcard, Bitmap photo) {
        this.contact = contact;
        this.vcard = vcard;
        this.photo = photo;
    }
}
