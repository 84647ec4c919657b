/*
 * Wraps a LocalContact as an Android Parcelable so it can travel in a Bundle or Intent, and
 * implements ParcelWrapper so callers get the contact back with getParcel. Writing puts a presence
 * marker followed by the fields, and reading must consume them in exactly the same order and
 * types.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LocalContact$$Parcelable
    implements Parcelable, ParcelWrapper<LocalContact> {
  public LocalContact$$Parcelable(Parcel source) {
    // A leading -1 means the wrapped contact was null; any other marker means the fields follow.
    contact = (source.readInt() == -1) ? null : readLocalContact(source);
  }
  
  private LocalContact readLocalContact(Parcel parcel) {
    
    LocalContact localContact = new LocalContact();
    localContact.setName(parcel.readString());
    // invited travels as an int, 1 for true, matching writeLocalContact.
    localContact.setInvited(parcel.readInt() == 1);
    localContact.setPhoneNum(parcel.readString());
    localContact.setEmail(parcel.readString());
    return localContact;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(Parcel parcel, int flags) {
    if (contact == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeLocalContact(contact, parcel, flags);
    }
  }
  
  /**
   * This field order is the wire format: name, invited, phone, email. Changing it without changing
   * readLocalContact shifts every field after the change.
   */
  private void writeLocalContact(LocalContact localContact, Parcel parcel, int flags) {
    parcel.writeString(localContact.getName());
    parcel.writeInt(localContact.isInvited() ? 1 : 0);
    parcel.writeString(localContact.getPhoneNum());
    parcel.writeString(localContact.getEmail());
  }
  
  /**
   * Android looks up this static CREATOR field by name to rebuild the wrapper from a Parcel.
   */
  public static final ParcelableCreator CREATOR = new ParcelableCreator();

  public static final class ParcelableCreator
      implements Parcelable.Creator<LocalContact$$Parcelable> {
    @Override public LocalContact$$Parcelable createFromParcel(Parcel parcel) {
      return new LocalContact$$Parcelable(parcel);
    }

    @Override
    public LocalContact$$Parcelable[] newArray(int size) {
      return new LocalContact$$Parcelable[size];
    }
  }

  private LocalContact contact;

  public LocalContact$$Parcelable(LocalContact localContact) {
    this.contact = localContact;
  }

  @Override
  public LocalContact getParcel() {
    return contact;
  }
}
