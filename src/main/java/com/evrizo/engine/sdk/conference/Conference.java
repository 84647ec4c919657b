package com.evrizo.engine.sdk.conference;

import java.util.Date;
import java.util.List;

/**
 * SDK view of a conference; ConferenceMarshaller converts it to and from the engine type.
 */
public interface Conference {

    /**
     * Gets the id of the binder that the conference belongs to.
     * @return the binder id
     */
    String getBinderId();

    /**
     * Gets a numbers list used for dialing into the conference from a phone.
     * @return the numbers list
     */
    List<String> getDialInNumbers();

    /**
     * Gets the datetime of the conference's end.
     * @return the end time
     */
    Date getEndTime();

    /**
     * Gets the conference's frequency
     * @return the frequency
     */
    Frequency getFrequency();

    /**
     * Gets the conference's ID.
     * @return the ID
     */
    String getId();

    /**
     * Gets the meet ID of the conference.
     * @return the meet ID
     */
    String getMeetId();

    /**
     * Gets the string describing the conference.
     * @return the description
     */
    String getMeetingNote();

    /**
     * Gets the name of the conference.
     * @return the name
     */
    String getName();

    /**
     * Gets the organizer of the conference.
     * @return the organizer
     */
    Organizer getOrganizer();

    /**
     * Gets the participants of the conference.
     * @return the participants
     */
    List<Participant> getParticipants();

    /**
     * Gets the PIN code of the conference.
     * @return the PIN code
     */
    String getPincode();

    /**
     * Gets the reminder timeout.
     * @return the timeout
     */
    long getReminderTimeout();

    /**
     * Gets the SMS timeout.
     * @return the timeout
     */
    long getSMSTimeout();

    /**
     * Gets the datetime of the conference's beginning.
     * @return the start time
     */
    Date getStartTime();

    /**
     * Gets the conference's timezone.
     * @return the timezone
     */
    String getTimezone();

    /**
     * Indicates whether a web meet is allowed for the conference.
     * @return true if a web meet is allowed
     */
    boolean getWebMeetAllowed();

    /**
     * Sets the binder ID that the conference belongs to.
     * @param binderId the binder ID
     */
    void setBinderId(String binderId);

    /**
     * Sets the date and time when the conference ends.
     * @param endTime date and time of the conference's end
     */
    void setEndTime(Date endTime);

    /**
     * The marshaller treats any value other than the five known ones as Never, so null is not a
     * valid frequency here.
     */
    void setFrequency(Frequency frequency);

    void setMeetId(String meetId);

    void setMeetingNote(String meetingNote);

    void setName(String name);

    /**
     * Passed to the engine unchanged; the unit is whatever the engine expects.
     */
    void setReminderTimeout(long reminderTimeout);

    void setSMSTimeout(long smsReminderTimeout);

    /**
     * A null start or end time makes marshalling fail, because the date formatter rejects null.
     */
    void setStartTime(Date startTime);

    /**
     * Interpreted by the engine; here it is only stored and copied.
     */
    void setTimezone(String timezone);

    /**
     * Sent to the engine as the string "true" or "false".
     */
    void setWebMeetAllowed(boolean webMeetAllowed);
}
