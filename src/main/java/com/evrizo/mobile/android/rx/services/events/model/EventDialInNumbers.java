/*
 * Wraps a list of phone-number strings so it can cross Android components in a Parcel.
 * writeToParcel writes the list, and the Parcel constructor reads it back into the field's preset
 * empty list.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EventDialInNumbers implements Parcelable {
  private List<String> numbers = new ArrayList<>();

  public EventDialInNumbers() {
  }

  /**
   * Appends into the list the field initializer created, so numbers is never null after
   * unparcelling.
   */
  protected EventDialInNumbers(Parcel in) {
    in.readList(this.numbers, (String.class.getClassLoader()));
  }

  public static final Creator<EventDialInNumbers> CREATOR = new Creator<EventDialInNumbers>() {
    @Override
    public EventDialInNumbers createFromParcel(Parcel in) {
      return new EventDialInNumbers(in);
    }

    @Override
    public EventDialInNumbers[] newArray(int size) {
      return new EventDialInNumbers[size];
    }
  };

  @Override
  public String toString() {
    return "EventDialInNumbers{" + "numbers=" + numbers + '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this.numbers);
  }
}
