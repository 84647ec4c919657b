/*
 * Wraps a RepeatEntity as a Parcelable and ParcelWrapper so a recurrence setting can be passed
 * between Android components. The stream is a presence marker, then end date, end type, the
 * selected-day list, frequency type and interval, and reading must mirror writing field by field.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable
    implements Parcelable, ParcelWrapper<RepeatEntity> {
  public RepeatEntity$$Parcelable(android.os.Parcel source) {
    entity = (source.readInt() == -1) ? null : readRepeatEntity(source);
  }
  
  private RepeatEntity readRepeatEntity(android.os.Parcel parcel1) {
    
    RepeatEntity entity = new RepeatEntity();
    // The end date travels through Java serialization; a null date is written and read back as
    // null.
    entity.setEndDate((java.util.Date)parcel1.readSerializable());
    entity.setEndType(parcel1.readInt());
    // A count of -1 stands for a null list; otherwise exactly that many strings follow. Passing
    // null to setSelectDays leaves the entity usable because getSelectDays replaces it with an
    // empty list.
    int count = parcel1.readInt();
    java.util.ArrayList<String> stringlist;
    if (count < 0) {
      stringlist = null;
    } else {
      stringlist = new java.util.ArrayList<String>();
      for (int i = 0; i < count; i++) {
        stringlist.add(parcel1.readString());
      }
    }
    entity.setSelectDays(stringlist);
    entity.setFreqType(parcel1.readInt());
    // The raw interval is read back, but it was written through getInterval, so a stored 0 or
    // negative value arrives as 1.
    entity.setInterval(parcel1.readInt());
    return entity;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel, int flags) {
      if (entity == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        writeRepeatEntity(entity, parcel, flags);
      }
  }
  
  private void writeRepeatEntity(RepeatEntity entity, android.os.Parcel parcel, int flags) {
        parcel.writeSerializable(entity.getEndDate());
        parcel.writeInt(entity.getEndType());
        // Writes the list size, then each string. getSelectDays replaces a null list with an empty
        // one, so an unset list is sent as size 0 with no strings.
        if (entity.getSelectDays() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(entity.getSelectDays().size());
            for (String string : entity.getSelectDays()) {
                parcel.writeString(string);
            }
        }
        parcel.writeInt(entity.getFreqType());
        parcel.writeInt(entity.getInterval());
  }
  
  public static final ParcelableCreator CREATOR = new ParcelableCreator();

  public static final class ParcelableCreator
      implements Parcelable.Creator<RepeatEntity$$Parcelable> {
    @Override public RepeatEntity$$Parcelable createFromParcel(android.os.Parcel parcel1) {
      return new RepeatEntity$$Parcelable(parcel1);
    }
    
    @Override public RepeatEntity$$Parcelable[] newArray(int size) {
      return new RepeatEntity$$Parcelable[size];
    }
  }
  
  private RepeatEntity entity;
  
  public RepeatEntity$$Parcelable(RepeatEntity entity) {
    this.entity = entity;
  }

  @Override
  public RepeatEntity getParcel() {
    return entity;
  }
}
