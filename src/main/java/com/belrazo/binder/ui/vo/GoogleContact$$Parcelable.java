/*
 * Carries one GoogleContact, or null, across an Android Parcel. writeToParcel writes a presence
 * int (-1 for null, 1 otherwise), then the name, the invited flag and the email. The Parcel
 * constructor reads them back in that order. CREATOR lets Android rebuild single instances and
 * arrays.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GoogleContact$$Parcelable
        implements Parcelable, ParcelWrapper<GoogleContact>
{

    public static final GoogleContactCreator CREATOR = new GoogleContactCreator();

    private GoogleContact contact;

    public GoogleContact$$Parcelable(GoogleContact contact) {
        this.contact = contact;
    }

    public GoogleContact$$Parcelable(Parcel in) {
        // A marker of -1 restores a null contact and reads nothing further.
        this.contact = in.readInt() == -1 ? null : readGoogleContact(in);
    }

    private GoogleContact readGoogleContact(Parcel in) {
        GoogleContact googleContact = new GoogleContact();

        googleContact.setName(in.readString());
        // Only the value 1 restores true, matching the 1 or 0 written by writeGoogleContact.
        googleContact.setInvited(in.readInt() == 1);
        googleContact.setEmail(in.readString());

        return googleContact;
    }

    @Override
    public void writeToParcel(Parcel parcel, final int flags) {
        parcel.writeInt((contact == null) ? -1 : 1);
        if(contact != null) {
            writeGoogleContact(contact, parcel, flags);
        }
    }

    @Override
    public GoogleContact getParcel() {
        return contact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must stay in step with readGoogleContact, since a Parcel carries no
     * field names.
     */
    private void writeGoogleContact (GoogleContact googleContact, Parcel parcel, final int flags) {
        parcel.writeString(googleContact.getName());
        parcel.writeInt(googleContact.isInvited() ? 1 : 0);
        parcel.writeString(googleContact.getEmail());
    }

    public static final class GoogleContactCreator implements Parcelable.Creator<GoogleContact$$Parcelable> {
        @Override
        public GoogleContact$$Parcelable createFromParcel(Parcel parcel) {
            return new GoogleContact$$Parcelable(parcel);
        }

        @Override
        public GoogleContact$$Parcelable[] newArray(int size) {
            return new GoogleContact$$Parcelable[size];
        }
    }
}
