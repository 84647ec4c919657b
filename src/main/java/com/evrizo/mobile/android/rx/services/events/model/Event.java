/*
 * Holds one calendar event as it is exchanged in JSON and passed between Android components
 * through a Parcel. Gson fills the fields from JSON in fromJson and writes them back in toJson or
 * toJsonOption, where the @Expose marks decide what goes out. The Parcel constructor and
 * writeToParcel copy the same fields in one fixed order. Recurrence data is stored as raw strings
 * and numbers; the getters turn them into RecurrenceRangeType, RecurrencePatternType and
 * RecurrenceOrdinal values, or replace nulls with 0, false or an empty list. Participants and
 * exceptions are EventParticipant and EventException objects, and their own equals methods feed
 * into this class's equality.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Event implements Parcelable {
  /**
   * Starts as an empty list, so the Parcel constructor can append into it directly;
   * setParticipants can still replace it with null.
   */
  @Expose

  @SerializedName("participants")
  private List<EventParticipant> participants = new ArrayList<>();

  /**
   * Stays null unless JSON, a setter or a non-empty parcelled list fills it; getDaysOfWeek hides
   * the null from callers.
   */
  @Expose

  @SerializedName("daysOfWeek")
  private List<String> daysOfWeek = null;

  /**
   * Starts as an empty list that the Parcel constructor appends to; equals compares it element by
   * element through EventException.equals.
   */
  @Expose

  @SerializedName("exceptions")
  private List<EventException> exceptions = new ArrayList<>();

  @Expose
  @SerializedName("endDate")
  private String endDate;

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
  @SerializedName("organizer")
  private EventParticipant organizer;

  @Expose
  @SerializedName("minutesBeforeMeetingReminder")
  private Integer minutesBeforeMeetingReminder;

  @Expose
  @SerializedName("minutesBeforeMeetingSMS")
  private Integer minutesBeforeMeetingSMS;

  @Expose
  @SerializedName("pincode")
  private String pincode;

  @Expose
  @SerializedName("timeZone")
  private String timeZone;

  @Expose
  @SerializedName("recurringType")
  private String recurringType;

  @Expose
  @SerializedName("note")
  private String note;

  @SerializedName("dialInNumbers")
  private String dialInNumbers;

  @Expose
  @SerializedName("belrazoBinderId")
  private String belrazoBinderId;

  @Expose
  @SerializedName("belrazoMeetId")
  private String belrazoMeetId;

  @Expose
  @SerializedName("webmeetAllowed")
  private Boolean webmeetAllowed;


  @Expose
  @SerializedName("interval")
  private Integer interval;

  @Expose
  @SerializedName("recurrenceRangeType")
  private String recurrenceRangeType;

  @Expose
  @SerializedName("dayOfMonth")
  private Integer dayOfMonth;

  @Expose
  @SerializedName("monthOfYear")
  private Integer monthOfYear;

  @Expose
  @SerializedName("weekPosition")
  private String weekPosition;

  @Expose
  @SerializedName("numberOfOccurrences")
  private Integer numberOfOccurrences;

  @SerializedName("rRule")
  private String rRule;


  public Event() {
  }

  /**
   * Each read here must match the write at the same position in writeToParcel, because values
   * carry no names in the Parcel; a field added to one method must be added to the other at the
   * same point.
   */
  protected Event(Parcel in) {
    this.endDate = (String) in.readValue((String.class.getClassLoader()));
    this.id = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.dateTimeStart = (String) in.readValue((String.class.getClassLoader()));
    this.dateTimeEnd = (String) in.readValue((String.class.getClassLoader()));
    this.name = (String) in.readValue((String.class.getClassLoader()));
    this.organizer = (EventParticipant) in.readValue((EventParticipant.class.getClassLoader()));
    // Appends to the list created by the field initializer, which has already run by the time this
    // constructor body executes.
    in.readList(this.participants, (EventParticipant.class.getClassLoader()));
    this.minutesBeforeMeetingReminder = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.minutesBeforeMeetingSMS = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.pincode = (String) in.readValue((String.class.getClassLoader()));
    this.timeZone = (String) in.readValue((String.class.getClassLoader()));
    this.recurringType = (String) in.readValue((String.class.getClassLoader()));
    this.note = (String) in.readValue((String.class.getClassLoader()));
    this.dialInNumbers = (String) in.readValue((String.class.getClassLoader()));
    this.belrazoBinderId = (String) in.readValue((String.class.getClassLoader()));
    this.belrazoMeetId = (String) in.readValue((String.class.getClassLoader()));
    this.webmeetAllowed = (Boolean) in.readValue((Boolean.class.getClassLoader()));
    this.interval = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.recurrenceRangeType = (String) in.readValue((String.class.getClassLoader()));
    // Reads into a scratch list so that only a non-empty result replaces the null default; an
    // event parcelled with an empty daysOfWeek list comes back with null.
    List<String> temp = new ArrayList<>();
    in.readList(temp, (String.class.getClassLoader()));
    if (!temp.isEmpty()) {
        this.daysOfWeek = temp;
    }
    this.dayOfMonth = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.monthOfYear = (Integer) in.readValue((Integer.class.getClassLoader()));
    this.weekPosition = (String) in.readValue((String.class.getClassLoader()));
    this.numberOfOccurrences = (Integer) in.readValue((Integer.class.getClassLoader()));
    in.readList(this.exceptions, (EventException.class.getClassLoader()));
    this.rRule = (String) in.readValue((String.class.getClassLoader()));
  }

  /**
   * Parcelable requires this static CREATOR so that the Parcel machinery can rebuild Event objects
   * and arrays.
   */
  public static final Creator<Event> CREATOR = new Creator<Event>() {
    @Override
    public Event createFromParcel(Parcel in) {
      return new Event(in);
    }

    @Override
    public Event[] newArray(int size) {
      return new Event[size];
    }
  };

  /**
   * Returns null for null or empty input and for any parse failure, since the exception is
   * swallowed. A successful parse can still leave any field null when the JSON lacks that key.
   */
  public static Event fromJson(String json) {
    if (!TextUtils.isEmpty(json)) {
      Gson gson = new Gson();

      try {
        return gson.fromJson(json, Event.class);
      } catch (Exception e) {
      }
    }
    return null;
  }

  public String getDateTimeStart() {
    return dateTimeStart;
  }

  public String getTimeZone() {
    return timeZone;
  }

  /**
   * A missing value counts as false, so callers never unbox a null Boolean.
   */
  public Boolean getWebmeetAllowed() {
    return webmeetAllowed != null ? webmeetAllowed : false;
  }

  /**
   * Parses the stored string on every call; setWeekPosition stores NONE as null, so the outcome
   * for NONE depends on how RecurrenceOrdinal.fromString treats null.
   */
  public RecurrenceOrdinal getWeekPosition() {
    return RecurrenceOrdinal.fromString(weekPosition);
  }

  public String getRRule() {
    return rRule;
  }

  public void setDayOfMonth(Integer dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  public void setDaysOfWeek(List<String> daysOfWeek) {
    this.daysOfWeek = daysOfWeek;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public void setDateTimeEnd(String dateTimeEnd) {
    this.dateTimeEnd = dateTimeEnd;
  }

  public void setParticipants(List<EventParticipant> participants) {
    this.participants = participants;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setMinutesBeforeMeetingReminder(Integer minutesBeforeMeetingReminder) {
    this.minutesBeforeMeetingReminder = minutesBeforeMeetingReminder;
  }

  public void setMinutesBeforeMeetingSMS(Integer minutesBeforeMeetingSMS) {
    this.minutesBeforeMeetingSMS = minutesBeforeMeetingSMS;
  }

  public void setMonthOfYear(Integer monthOfYear) {
    this.monthOfYear = monthOfYear;
  }

  public void setBelrazoBinderId(String belrazoBinderId) {
    this.belrazoBinderId = belrazoBinderId;
  }

  public void setName(String name) {
    this.name = name;
  }


  public void setNote(String note) {
    this.note = note;
  }

  public void setNumberOfOccurrences(Integer numberOfOccurrences) {
    this.numberOfOccurrences = numberOfOccurrences;
  }

  /**
   * The argument must be non-null, because its toString() is called directly.
   */
  public void setRecurrenceRangeType(RecurrenceRangeType type) {
    this.recurrenceRangeType = type.toString();
  }

  public void setRecurringType(RecurrencePatternType recurringType) {
    this.recurringType = recurringType.toString();
  }

  public void setDateTimeStart(String dateTimeStart) {
    this.dateTimeStart = dateTimeStart;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  /**
   * NONE is stored as null, so the key is dropped from JSON output instead of carrying the NONE
   * text.
   */
  public void setWeekPosition(RecurrenceOrdinal weekPosition) {
    this.weekPosition = weekPosition != RecurrenceOrdinal.NONE ? weekPosition.toString() : null;
  }

  public void setRRule(String rRule) {
    this.rRule = rRule;
  }


  public String toJson() {
    return toJsonOption(false);
  }

  // When raw is false, only fields marked with @Expose are serialized.
  public String toJsonOption(boolean raw) {
    Gson gson = raw ? new Gson() :
        new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    return gson.toJson(this);
  }

  /**
   * Null reads as 0; getInterval, getMonthOfYear, getNumberOfOccurrences and both reminder getters
   * follow the same rule.
   */
  public Integer getDayOfMonth() {
    return dayOfMonth != null ? dayOfMonth : 0;
  }


  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final Event other = (Event) obj;

    // Compares the range fields according to the range type: NUMBERED compares numberOfOccurrences
    // only, END_DATE compares endDate only, NONE compares neither, and any other value makes the
    // events unequal. For example, two NUMBERED events that differ only in endDate are equal, but
    // they are unequal if one has 5 occurrences and the other 6. weekPosition is compared after
    // parsing, through getWeekPosition.
    return Objects.equals(this.recurrenceRangeType, other.recurrenceRangeType) &&

        (other.getRecurrenceRangeType() == RecurrenceRangeType.NUMBERED ?
            Objects.equals(this.numberOfOccurrences, other.numberOfOccurrences) : other.getRecurrenceRangeType() == RecurrenceRangeType.END_DATE ?
            Objects.equals(this.endDate, other.endDate) : other.getRecurrenceRangeType() == RecurrenceRangeType.NONE ?
            true : false) &&

        Objects.equals(this.id, other.id) &&
        Objects.equals(this.dateTimeStart, other.dateTimeStart) &&
        Objects.equals(this.dateTimeEnd, other.dateTimeEnd) &&
        Objects.equals(this.name, other.name) &&
        Objects.equals(this.organizer, other.organizer) &&
        Objects.equals(this.participants, other.participants) &&
        Objects.equals(this.minutesBeforeMeetingReminder, other.minutesBeforeMeetingReminder) &&
        Objects.equals(this.minutesBeforeMeetingSMS, other.minutesBeforeMeetingSMS) &&
        Objects.equals(this.pincode, other.pincode) &&
        Objects.equals(this.timeZone, other.timeZone) &&
        Objects.equals(this.recurringType, other.recurringType) &&
        Objects.equals(this.note, other.note) &&
        Objects.equals(dialInNumbers, other.dialInNumbers) &&
        Objects.equals(this.belrazoBinderId, other.belrazoBinderId) &&
        Objects.equals(this.belrazoMeetId, other.belrazoMeetId) &&
        Objects.equals(this.webmeetAllowed, other.webmeetAllowed) &&
        Objects.equals(this.interval, other.interval) &&
        Objects.equals(this.daysOfWeek, other.daysOfWeek) &&
        Objects.equals(this.dayOfMonth, other.dayOfMonth) &&
        Objects.equals(this.monthOfYear, other.monthOfYear) &&
        Objects.equals(this.getWeekPosition(), other.getWeekPosition()) &&
        Objects.equals(this.exceptions, other.exceptions);
  }

  /**
   * A null field yields a new empty list on each call, so anything added to that list is not kept
   * in the event.
   */
  public List<String> getDaysOfWeek() {
    if (daysOfWeek == null) {
      return new ArrayList<>();
    }
    return daysOfWeek;
  }

  public String getDialInNumbers() {
    return dialInNumbers;
  }


  public String getName() {
    return name;
  }

  public String getEndDate() {
    return endDate;
  }

  /**
   * Leaves out endDate, numberOfOccurrences and rRule, which equals may ignore, so equal events
   * hash the same.
   */
  @Override
  public int hashCode() {
    // The remaining fields match those that equals always compares, so events that equals treats
    // as equal produce the same hash.
    return Objects.hash(id, dateTimeStart, dateTimeEnd, name, organizer, participants, minutesBeforeMeetingReminder,
        minutesBeforeMeetingSMS, pincode, timeZone, recurringType, note, dialInNumbers, belrazoBinderId, belrazoMeetId, webmeetAllowed, interval,
        recurrenceRangeType, daysOfWeek, dayOfMonth, monthOfYear, weekPosition, exceptions);
  }

  public String getDateTimeEnd() {
    return dateTimeEnd;
  }

  public List<EventParticipant> getParticipants() {
    return participants;
  }

  public Integer getId() {
    return id;
  }


  public Integer getInterval() {
    return interval != null ? interval : 0;
  }

  public Integer getMinutesBeforeMeetingReminder() {
    return minutesBeforeMeetingReminder != null ? minutesBeforeMeetingReminder : 0;
  }

  public Integer getMinutesBeforeMeetingSMS() {
    return minutesBeforeMeetingSMS != null ? minutesBeforeMeetingSMS : 0;
  }

  public Integer getMonthOfYear() {
    return monthOfYear != null ? monthOfYear : 0;
  }

  public String getBelrazoBinderId() {
    return belrazoBinderId;
  }

  public String getBelrazoMeetId() {
    return belrazoMeetId;
  }

  public String getNote() {
    return note;
  }

  @Override
  public String toString() {
    // The labels differ from the JSON keys, for example startDateTime instead of dateTimeStart, so
    // this output cannot be fed back to fromJson.
    return "Event{" +
        "endDate='" + endDate + '\'' +
        ", id=" + id +
        ", startDateTime='" + dateTimeStart + '\'' +
        ", endDateTime='" + dateTimeEnd + '\'' +
        ", name='" + name + '\'' +
        ", organizer=" + organizer +
        ", eventParticipants=" + participants +
        ", minutesBeforeMeetingReminder=" + minutesBeforeMeetingReminder +
        ", minutesBeforeMeetingSMS=" + minutesBeforeMeetingSMS +
        ", pincode='" + pincode + '\'' +
        ", timeZone='" + timeZone + '\'' +
        ", recurringType='" + recurringType + '\'' +
        ", note='" + note + '\'' +
        ", dialInNumbers='" + dialInNumbers + '\'' +
        ", belrazoBinderId='" + belrazoBinderId + '\'' +
        ", belrazoMeetId='" + belrazoMeetId + '\'' +
        ", webmeetAllowed=" + webmeetAllowed +
        ", interval=" + interval +
        ", recurrenceRangeType='" + recurrenceRangeType + '\'' +
        ", daysOfWeek=" + daysOfWeek +
        ", dayOfMonth=" + dayOfMonth +
        ", monthOfYear=" + monthOfYear +
        ", weekPosition='" + weekPosition + '\'' +
        ", numberOfOccurrences=" + numberOfOccurrences +
        ", eventExceptions=" + exceptions +
        ", rRule=" + rRule +
        '}';
  }

  public Integer getNumberOfOccurrences() {
    return numberOfOccurrences != null ? numberOfOccurrences : 0;
  }

  public EventParticipant getOrganizer() {
    return organizer;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Each write must keep the same order as the reads in the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(endDate);
    dest.writeValue(id);
    dest.writeValue(dateTimeStart);
    dest.writeValue(dateTimeEnd);
    dest.writeValue(name);
    dest.writeValue(organizer);
    dest.writeList(participants);
    dest.writeValue(minutesBeforeMeetingReminder);
    dest.writeValue(minutesBeforeMeetingSMS);
    dest.writeValue(pincode);
    dest.writeValue(timeZone);
    dest.writeValue(recurringType);
    dest.writeValue(note);
    dest.writeValue(dialInNumbers);
    dest.writeValue(belrazoBinderId);
    dest.writeValue(belrazoMeetId);
    dest.writeValue(webmeetAllowed);
    dest.writeValue(interval);
    dest.writeValue(recurrenceRangeType);
    // daysOfWeek may be null here, and the constructor turns both null and an empty list back into
    // null.
    dest.writeList(daysOfWeek);
    dest.writeValue(dayOfMonth);
    dest.writeValue(monthOfYear);
    dest.writeValue(weekPosition);
    dest.writeValue(numberOfOccurrences);
    dest.writeList(exceptions);
    dest.writeValue(rRule);
  }

  public String getPincode() {
    return pincode;
  }

  /**
   * The stored string is parsed on each call, so values set through JSON that RecurrenceRangeType
   * does not know are handled by fromString.
   */
  public RecurrenceRangeType getRecurrenceRangeType() {
    return RecurrenceRangeType.fromString(recurrenceRangeType);
  }

  public RecurrencePatternType getRecurringType() {
    return RecurrencePatternType.fromString(recurringType);
  }
}
