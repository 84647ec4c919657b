/*
 * Wraps the list of events returned under the JSON key events and carries it through a Parcel.
 * Each Event is parcelled through its own writeToParcel, and an empty list comes back as null.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventsList implements Parcelable {
  @Expose
  @SerializedName("events")
  private List<Event> events = null;

  public EventsList() {
  }

  /**
   * Keeps the scratch list only when it is non-empty, so events stays null for both a null list
   * and an empty list.
   */
  protected EventsList(Parcel in) {
    List<Event> temp = new ArrayList<>();
    in.readList(temp, (Event.class.getClassLoader()));
    if (!temp.isEmpty()) {
      this.events = temp;
    }
  }

  /**
   * May return null, both before JSON fills the list and after unparcelling an empty one.
   */
  public List<Event> getEvents() {
    return events;
  }

  @Override
  public String toString() {
    return "EventsList{" +
        "events=" + events +
        '}';
  }

  public static final Creator<EventsList> CREATOR = new Creator<EventsList>() {
    @Override
    public EventsList createFromParcel(Parcel in) {
      return new EventsList(in);
    }

    @Override
    public EventsList[] newArray(int size) {
      return new EventsList[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(this.events);
  }

}
