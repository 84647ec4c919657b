/*
 * Describes one changed or cancelled occurrence of a recurring event, the element type of Event's
 * exceptions list. The Gson keys mirror the JSON, and the Parcel constructor and writeToParcel
 * copy every field in one fixed order, so the two must be edited together. equals and hashCode
 * cover the same eleven fields, which keeps them consistent for Event.equals, which compares whole
 * exception lists.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EventException implements Parcelable {
  /**
   * Stays null unless JSON or a non-empty parcelled list fills it, so callers must handle null
   * rather than an empty list.
   */
  @Expose
  @SerializedName("eventParticipants")
  private List<EventParticipant> eventParticipants = null;

  @Expose
  @SerializedName("id")
  private Integer id;

  @Expose
  @SerializedName("dateTimeStart")
  private String dateTimeStart;

  @Expose
  @SerializedName("dateTimeEnd")
  private String dateTimeEnd;

  @Expose
  @SerializedName("name")
  private String name;

  @Expose
  @SerializedName("note")
  private String note;

  @Expose
  @SerializedName("isUpdated")
  private Boolean isUpdated;

  @Expose
  @SerializedName("isCancelled")
  private Boolean isCancelled;

  @Expose
  @SerializedName("eventId")
  private Integer eventId;

  @Expose
  @SerializedName("organizer")
  private EventParticipant organizer;

  @Expose
  @SerializedName("dateTimeOld")
  private String dateTimeOld;


  /**
   * The reads follow writeToParcel exactly: id, the two start and end strings, name, note, the two
   * flags, eventId, organizer, participants, then dateTimeOld.
   */
  protected EventException(Parcel in) {
    this.id = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.dateTimeStart = (String) in.readValue((String.class.getClassLoader()));
    this.dateTimeEnd = (String) in.readValue((String.class.getClassLoader()));
    this.name = (String) in.readValue((String.class.getClassLoader()));
    this.note = (String) in.readValue((String.class.getClassLoader()));
    this.isUpdated = (Boolean) in.readValue((Boolean.class.getClassLoader()));
    this.isCancelled = (Boolean) in.readValue((Boolean.class.getClassLoader()));
    this.eventId = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.organizer = (EventParticipant) in.readValue((EventParticipant.class.getClassLoader()));
    // Reads into a scratch list and keeps it only when it is non-empty, so both null and an empty
    // list unparcel as null.
    List<EventParticipant> temp = new ArrayList<>();
    in.readList(temp, (EventParticipant.class.getClassLoader()));
    if (!temp.isEmpty()) {
      this.eventParticipants = temp;
    }
    this.dateTimeOld = (String) in.readValue((String.class.getClassLoader()));
  }

  public EventException() {
  }

  public static final Creator<EventException> CREATOR = new Creator<EventException>() {
    @Override
    public EventException createFromParcel(Parcel in) {
      return new EventException(in);
    }

    @Override
    public EventException[] newArray(int size) {
      return new EventException[size];
    }
  };

  /**
   * Compares all fields, including the nested organizer and participant list through
   * EventParticipant.equals; a null list and an empty list count as different.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final EventException other = (EventException) obj;
    return Objects.equals(this.id, other.id) &&
        Objects.equals(this.dateTimeStart, other.dateTimeStart) &&
        Objects.equals(this.dateTimeEnd, other.dateTimeEnd) &&
        Objects.equals(this.name, other.name) &&
        Objects.equals(this.note, other.note) &&
        Objects.equals(this.isUpdated, other.isUpdated) &&
        Objects.equals(this.isCancelled, other.isCancelled) &&
        Objects.equals(this.eventId, other.eventId) &&
        Objects.equals(this.organizer, other.organizer) &&
        Objects.equals(this.eventParticipants, other.eventParticipants) &&
        Objects.equals(this.dateTimeOld, other.dateTimeOld);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal exceptions always produce the same
    // hash.
    return Objects.hash(id, dateTimeStart, dateTimeEnd, name, note, isUpdated, isCancelled, eventId, organizer, eventParticipants, dateTimeOld);
  }

  @Override
  public String toString() {
    return "EventException{" +
        "id=" + id +
        ", dateTimeStart='" + dateTimeStart + '\'' +
        ", dateTimeEnd='" + dateTimeEnd + '\'' +
        ", name='" + name + '\'' +
        ", note='" + note + '\'' +
        ", isUpdated=" + isUpdated +
        ", isCancelled=" + isCancelled +
        ", eventId=" + eventId +
        ", organizer=" + organizer +
        ", eventParticipants=" + eventParticipants +
        ", dateTimeOld='" + dateTimeOld + '\'' +
        '}';
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(dateTimeStart);
    dest.writeValue(dateTimeEnd);
    dest.writeValue(name);
    dest.writeValue(note);
    dest.writeValue(isUpdated);
    dest.writeValue(isCancelled);
    dest.writeValue(eventId);
    dest.writeValue(organizer);
    dest.writeList(eventParticipants);
    dest.writeValue(dateTimeOld);
  }

  @Override
  public int describeContents() {
    return 0;
  }


}
