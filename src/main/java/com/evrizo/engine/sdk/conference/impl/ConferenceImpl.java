/*
 * Holds one conference's data in memory and carries it between Android components as a Parcelable.
 * Fields start as empty strings, empty lists, zero timeouts and Never frequency, while the times
 * and the organizer start null. The Parcel constructor and writeToParcel must read and write the
 * fields in the same order and with the same types, because a Parcel holds no field names.
 * Equality compares every field, but the hash uses only the id; equal objects still get equal
 * hashes.
 */
package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Organizer;
import com.evrizo.engine.sdk.conference.Participant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ConferenceImpl implements Conference, Parcelable {

    /**
     * Rebuilds a conference from a Parcel that writeToParcel filled. Each read must match the
     * write at the same position, so a new field has to go at the same place in both methods.
     * Dates and frequency travel as Serializable objects and are cast back.
     */
    public ConferenceImpl(Parcel in) {
        setId(in.readString());
        setName(in.readString());
        setStartTime((Date) in.readSerializable());
        setEndTime((Date) in.readSerializable());
        setTimezone(in.readString());
        setPincode(in.readString());
        setMeetingNote( in.readString());
        setReminderTimeout(in.readLong());
        setSMSTimeout(in.readLong());
        setFrequency((Frequency)in.readSerializable());
        // The organizer was written with writeValue, so a null organizer comes back as null.
        setOrganizer((Organizer) in.readValue(Organizer.class.getClassLoader()));
        // participants is read straight into the field with no null check.
        participants = in.readArrayList(Participant.class.getClassLoader());
        dialInNumbers = in.readArrayList(String.class.getClassLoader());
        setBinderId(in.readString());
        setMeetId(in.readString());
        // Written as 1 or 0; any nonzero byte reads as true.
        isWebMeetAllowed = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels a ConferenceImpl;
     * newArray supplies typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ConferenceImpl createFromParcel(Parcel in) {
            return new ConferenceImpl(in);
        }

        @Override
        public ConferenceImpl[] newArray(int size) {
            return new ConferenceImpl[size];
        }
    };

    public ConferenceImpl() {
        // This field has no initializer, so it is set here; the other fields take their defaults
        // from their declarations.
        isWebMeetAllowed = false;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a ConferenceImpl and equality stays symmetric.
        if (o == null || ConferenceImpl.class != o.getClass()) return false;

        final ConferenceImpl that = (ConferenceImpl) o;
        // The timeouts and frequency are primitives or enum constants and compare with ==.
        // Objects.equals lets null times and a null organizer compare as equal.
        return reminder == that.reminder &&
                smsReminder == that.smsReminder &&
                Objects.equals(dialInNumbers, that.dialInNumbers) &&
                Objects.equals(endTime, that.endTime) &&
                frequency == that.frequency &&
                Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(note, that.note) &&
                Objects.equals(organizer, that.organizer) &&
                Objects.equals(participants, that.participants) &&
                Objects.equals(pinCode, that.pinCode) &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(timezone, that.timezone) &&
                Objects.equals(binderId, that.binderId) &&
                Objects.equals(meetId, that.meetId) &&
                isWebMeetAllowed == that.isWebMeetAllowed;
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    @Override
    public List<String> getDialInNumbers() {
        // Returns a copy, so changes to the returned list leave the stored numbers alone; use
        // setDialInNumbers to replace them.
        return new ArrayList<>(dialInNumbers);
    }

    @Override
    public Date getEndTime() {
        return this.endTime;
    }

    @Override
    public Frequency getFrequency() {
        return this.frequency;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getMeetId() { return this.meetId; }

    @Override
    public String getMeetingNote() {
        return this.note;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Organizer getOrganizer() {
        return this.organizer;
    }

    @Override
    public List<Participant> getParticipants() {
        // Returns the stored list itself. Adding to it changes this conference, and
        // ConferenceMarshaller.marshal sends whatever the list then holds.
        return this.participants;
    }

    @Override
    public String getPincode() {
        return this.pinCode;
    }

    @Override
    public long getReminderTimeout() {
        return this.reminder;
    }

    @Override
    public long getSMSTimeout() {
        return this.smsReminder;
    }

    @Override
    public Date getStartTime() {
        return this.startTime;
    }

    @Override
    public String getTimezone() {
        return this.timezone;
    }

    @Override
    public boolean getWebMeetAllowed() {
        return this.isWebMeetAllowed;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent with equals because equal objects share an
        // id; a null id hashes to 0. Changing the id while the object is a HashMap key or HashSet
        // member leaves it filed under the old hash.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public void setBinderId(final String binderId) {
        this.binderId = binderId;
    }

    /**
     * Keeps the caller's list itself rather than a copy. This setter is not on the Conference
     * interface and is reached through the ConferenceImpl type.
     */
    public void setDialInNumbers(final List<String> dialInNumbersData) {
        this.dialInNumbers = dialInNumbersData;
    }

    @Override
    public void setEndTime(final Date date) {
        this.endTime = date;
    }

    @Override
    public void setFrequency(final Frequency frequency) {
        this.frequency = frequency;
    }

    /**
     * Like setOrganizer, setParticipants and setPincode, this setter is not on Conference.
     * ConferenceMarshaller.unmarshal reaches these setters through a ConferenceImpl, and so does
     * the Parcel constructor.
     */
    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public void setMeetId(final String meetId) {
        this.meetId = meetId;
    }

    @Override
    public void setMeetingNote(final String note) {
        this.note = note;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    public void setOrganizer(final Organizer organizer) {
        this.organizer = organizer;
    }

    public void setParticipants(final List<Participant> participants) {
        this.participants = participants;
    }

    public void setPincode(final String pincode) {
        this.pinCode = pincode;
    }

    @Override
    public void setReminderTimeout(final long timeout) {
        this.reminder = timeout;
    }

    @Override
    public void setSMSTimeout(final long timeout) {
        this.smsReminder = timeout;
    }

    @Override
    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setTimezone(final String timezone) {
        this.timezone = timezone;
    }

    @Override
    public void setWebMeetAllowed(final boolean isWebMeetAllowed) {
        this.isWebMeetAllowed = isWebMeetAllowed;
    }

    @Override
    public String toString() {
        return "ConferenceImpl{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", timezone='" + timezone + '\'' +
                ", pinCode='" + pinCode + '\'' +
                ", note='" + note + '\'' +
                ", reminder=" + reminder +
                ", smsReminder=" + smsReminder +
                ", frequency=" + frequency.name() +
                ", organizer=" + organizer +
                ", participants=" + participants +
                ", dialInNumbers=" + dialInNumbers +
                ", binderId=" + binderId +
                ", meetId=" + meetId +
                ", isWebMeetAllowed=" + isWebMeetAllowed +
                '}';
    }



    /**
     * Start values for a new conference; a Parcel or a marshaller replaces them.
     */
    private String id = "";
    private String name = "";
    private Date startTime;
    private Date endTime;
    private String timezone = "";
    private String pinCode = "";
    private String note = "";
    private long reminder = 0;
    private long smsReminder = 0;
    private Frequency frequency = Frequency.Never;
    private Organizer organizer;
    private List<Participant> participants = new ArrayList<>();
    private List<String> dialInNumbers = new ArrayList<>();
    private String binderId = "";
    private String meetId = "";
    /**
     * No initializer; the no-argument constructor sets it.
     */
    private boolean isWebMeetAllowed;

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor, field for field.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeSerializable(this.startTime);
        dest.writeSerializable(this.endTime);
        dest.writeString(this.timezone);
        dest.writeString(this.pinCode);
        dest.writeString(this.note);
        dest.writeLong(this.reminder);
        dest.writeLong(this.smsReminder);
        // The enum goes in as Serializable and is cast back to Frequency on read.
        dest.writeSerializable(this.frequency);
        dest.writeValue(this.organizer);
        // writeList writes each element by its own type, so each participant must be of a kind a
        // Parcel can write.
        dest.writeList(this.participants);
        dest.writeList(this.dialInNumbers);
        dest.writeString(this.binderId);
        dest.writeString(this.meetId);
        // A boolean stored as one byte, 1 for true and 0 for false.
        dest.writeByte(isWebMeetAllowed ? (byte) 1 : (byte) 0);
    }
}
