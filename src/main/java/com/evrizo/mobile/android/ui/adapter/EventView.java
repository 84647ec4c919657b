/*
 * Presentation model for one list row. It wraps an Event, or none for a header row, and keeps its
 * own title, start and end dates, meet id and formatted recurrence text. Other fields are read
 * from the Event and fall back to null, false or NONE when there is none. Formatting methods turn
 * the dates into display text through EvrizoUtils and Android DateFormat. equals compares the data
 * field by field to decide whether a row has changed. Parcelable writes seven values in a fixed
 * order that the Parcel constructor reads back in the same order.
 */
package com.evrizo.mobile.android.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class EventView implements Parcelable {

    /**
     * Starts as the event's name, but setTitle and header payloads can change it without touching
     * the Event.
     */
    private String title;
    /**
     * Neither constructor that takes an Event sets startDate or endDate; they come only from the
     * setters or from a Parcel.
     */
    private Date startDate;
    private Date endDate;
    private String belrazoMeetId;
    private String formattedRecurrenceText;
    private Event event;

    /**
     * Parsed from the event's ISO end date string; stays null when that string is empty or null.
     */
    private Date eventEndDate;

    public EventView(Event item) {
        this.event = item;
        this.title = item.getName();
        this.belrazoMeetId = item.getBelrazoMeetId();
        if (!TextUtils.isEmpty(item.getEndDate())) {
            Calendar endDate = Calendar.getInstance();
            endDate.clear();
            endDate.setTime(EvrizoUtils.parseIsoDate(item.getEndDate()));
            this.eventEndDate = endDate.getTime();
        }


    }

    /**
     * Returns NONE when there is no event, so switches and comparisons never see a null type.
     */
    public RecurrencePatternType getRecurringType() {
        if (event != null) {

            return event.getRecurringType();
        }
        return RecurrencePatternType.NONE;
    }

    /**
     * Leaves event null, so hasEvent is false and EventAdapter shows the view as a header row.
     */
    public EventView() {

    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean hasEvent() {
        return event != null;
    }

    /**
     * True for every recurring type except NONE, and false without an event.
     */
    public boolean isRecurrence() {
        if (event != null) {
            return event.getRecurringType() == RecurrencePatternType.NONE ? false : true;
        }
        return false;
    }

    public boolean isWebMeetAllowed() {
        if (event != null) {
            return event.getWebmeetAllowed();
        }
        return false;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFormattedRecurrenceText(String formattedRecurrenceText) {
        this.formattedRecurrenceText = formattedRecurrenceText;
    }

    public void setBelrazoMeetId(String belrazoMeetId) {
        this.belrazoMeetId = belrazoMeetId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getDialInNumbers() {
        if (event != null) {
            return event.getDialInNumbers();
        }
        return null;
    }


    /**
     * Formats with the application context, so it works without an Activity.
     */
    public String getFormattedEndDate() {

        return EvrizoUtils.formatTime(endDate, EvrizoApplication.getInstance());


    }

    /**
     * Decides whether two rows show the same data. A view whose start date, end date or event end
     * date is null compares unequal to every view, itself included. Participant lists are compared
     * by count only.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj != null) {
            // Requires the exact class, so a subclass instance never equals an EventView.
            if (EventView.class != obj.getClass()) {

                return false;
            } else {

                EventView eventToCompare = (EventView) obj;
                if (hasEvent() != eventToCompare.hasEvent()) {
                    return false;
                }
                if (!TextUtils.equals(this.getTitle(), eventToCompare.getTitle())) {
                    return false;
                }
                // Event ids are compared as strings from String.valueOf, and both are null for
                // header views.
                if (!TextUtils.equals(this.getEventId(), eventToCompare.getEventId())) {
                    return false;
                }

                if (!TextUtils.equals(this.getOrganiser(), eventToCompare.getOrganiser())) {
                    return false;
                }
                if (!TextUtils.equals(this.getPinCode(), eventToCompare.getPinCode())) {
                    return false;
                }
                if (!TextUtils.equals(this.getOrganiserId(), eventToCompare.getOrganiserId())) {
                    return false;
                }

                // events starting within the next ten minutes are never considered equal
                if (this.getStartDate() != null && eventToCompare.getStartDate() != null) {
                    if (!this.getStartDate().equals(eventToCompare.getStartDate()) || this.getStartDate().getTime() - 600000L <= System.currentTimeMillis()) {

                        return false;
                    }
                } else {

                    return false;
                }
                if (this.getEndDate() != null && eventToCompare.getEndDate() != null) {
                    if (!this.getEndDate().equals(eventToCompare.getEndDate())) {

                        return false;
                    }
                } else {

                    return false;
                }
                if (this.isRecurrence() != eventToCompare.isRecurrence()) {
                    return false;
                }
                if (this.isWebMeetAllowed() != eventToCompare.isWebMeetAllowed()) {
                    return false;
                }
                if (!TextUtils.equals(this.getDialInNumbers(), eventToCompare.getDialInNumbers())) {
                    return false;
                }
                // Recurring types are enum constants, so reference comparison is enough.
                if (this.getRecurringType() != (eventToCompare.getRecurringType())) {
                    return false;
                }

                // A null participant list, as when a view lacks an event, only matches another
                // null list; only counts are compared, not the participants themselves.
                List<EventParticipant> ownParticipants = this.getEventParticipants();
                List<EventParticipant> otherParticipants = eventToCompare.getEventParticipants();
                if ((ownParticipants == null) != (otherParticipants == null)) {
                    return false;
                }
                if (ownParticipants != null && ownParticipants.size() != otherParticipants.size()) {
                    return false;
                }

                if (!TextUtils.equals(this.getBelrazoBinderId(), (eventToCompare.getBelrazoBinderId()))) {
                    return false;
                }
                if (!TextUtils.equals(this.getBelrazoMeetId(), (eventToCompare.getBelrazoMeetId()))) {
                    return false;
                }

                if (this.getEventEndDate() != null && eventToCompare.getEventEndDate() != null) {
                    if (!this.getEventEndDate().equals(eventToCompare.getEventEndDate())) {
                        return false;
                    }
                } else {
                    return false;
                }
                if (!TextUtils.equals(this.getNotes(), (eventToCompare.getNotes()))) {
                    return false;
                }
                if (!TextUtils.equals(this.getFormattedRecurrenceText(), (eventToCompare.getFormattedRecurrenceText()))) {
                    return false;
                }
                return true;
            }

        }
        return false;
    }

    public String getFormattedStartDate() {
        return EvrizoUtils.formatTime(startDate, EvrizoApplication.getInstance());
    }

    public String getFormattedDateRange() {
        return getFormattedStartDate() + " - " + getFormattedEndDate();
    }

    public String getTitle() {
        return title;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public int hashCode() {
        // Hashes the stored fields and the Event, while equals compares values read through the
        // Event.
        return Objects.hash(title, startDate, endDate, belrazoMeetId, event);
    }

    public Date getEventEndDate() {
        return eventEndDate;
    }

    /**
     * Converts the event's id to text; without an event the result is null.
     */
    public String getEventId() {
        if (event != null) {
            return String.valueOf(event.getId());
        }
        return null;
    }

    public Event getEvent() {
        return event;
    }

    public List<EventParticipant> getEventParticipants() {
        if (event != null) {
            return event.getParticipants();
        }
        return null;
    }

    /**
     * Splits the dial-in numbers on commas and rejoins them one per line. For example, "a,b,c"
     * becomes "a\nb\nc"; the counter i leaves the newline off the last element.
     */
    public String getDialInNumbersLines() {
        String[] lines = getDialInNumbers().split(",");
        String numbers = "";
        int i = 0;

        for (String element : lines) {
            i++;


            numbers = numbers + element;
            if (i < lines.length) {
                numbers = numbers + "\n";
            }
        }
        return numbers;
    }

    /**
     * Joins each participant's first name, adds a space and the last name only when that is
     * non-empty, and puts one participant per line. For example, (A, B) and (C, empty) give "A
     * B\nC".
     */
    public String getParticipantNames() {
        int i = 0;
        String names = "";

        for (EventParticipant participant : getEventParticipants()
        ) {
            i++;
            // An empty or null last name adds nothing, so no trailing space is left.
            String lName = TextUtils.isEmpty(participant.getLastName()) ? "" : " " + participant.getLastName();

            names = names + participant.getFirstName() + lName;
            if (i < getEventParticipants().size()) {
                names = names + "\n";
            }
        }

        return names;
    }

    public String getFormattedRecurrenceText() {
        return formattedRecurrenceText;
    }

    /**
     * Maps the recurring type to an entry of the recurrence string array. Indexes 1, 2, 4 and 5
     * are used, so the array needs at least six entries. All monthly variants share entry 4 and
     * all yearly variants share entry 5, and NONE uses the separate "none" string.
     */
    public String getRecurrenceText() {
        final String[] repeatTypeArray = EvrizoApplication.getInstance().getResources().getStringArray(R.array.enhance_meeting_recurrance);
        String recurrText = "";
        switch (getRecurringType()) {
            case NONE:
                recurrText = EvrizoApplication.getInstance().getString(R.string.none);
                recurrText = EvrizoApplication.getInstance().getString(R.string.none);
                break;
            case DAILY:
                recurrText = repeatTypeArray[1];
                break;
            case WEEKLY:
                recurrText = repeatTypeArray[2];
                break;
            case MONTHLY:
            case MONTHLY_RELATIVE:
            case MONTHLY_ABSOLUTE:
                recurrText = repeatTypeArray[4];
                break;
            case YEARLY:
            case YEARLY_ABSOLUTE:
            case YEARLY_RELATIVE:
                recurrText = repeatTypeArray[5];
                break;
            default:
                recurrText = "";
        }

        return recurrText;
    }

    /**
     * Builds "<start date> <start time> - <end time>", using the locale's date format and only the
     * start's date. The 24-hour pattern uses kk, which counts hours 1 to 24, so midnight shows as
     * 24:00. Otherwise h:mm aa gives 12-hour time with an AM/PM marker.
     */
    public String getFormattedDateTimes() {


        String datePattern = DateFormat.getDateFormat(EvrizoApplication.getInstance()).format(startDate);

        String dateTimes, patternTime;

        if (DateFormat.is24HourFormat(EvrizoApplication.getInstance())) {
            patternTime = "kk:mm";
        } else {
            patternTime = "h:mm aa";
        }


        dateTimes = datePattern + " " + DateFormat.format(patternTime, startDate).toString();
        dateTimes = dateTimes + " - " + DateFormat.format(patternTime, endDate).toString();

        return dateTimes;
    }

    public String getBelrazoBinderId() {
        if (event != null) {
            return event.getBelrazoBinderId();
        }
        return null;
    }

    public String getBelrazoMeetId() {
        return belrazoMeetId;
    }

    public String getNotes() {
        if (event != null) {
            return event.getNote();
        }
        return null;
    }

    /**
     * Lists stored and delegated fields together; delegated values show as null for header views.
     */
    @Override
    public String toString() {
        return "EventView{" +
                "eventId='" + getEventId() + '\'' +
                ", title='" + title + '\'' +
                ", organiser='" + getOrganiser() + '\'' +
                ", pinCode='" + getPinCode() + '\'' +
                ", organiserId='" + getOrganiserId() + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +

                ", isRecurrence=" + isRecurrence() +
                ", isEvent=" + hasEvent() +
                ", webMeetAllowed=" + isWebMeetAllowed() +
                ", dialInNumbers='" + getDialInNumbers() + '\'' +
                ", recurringType=" + getRecurringType() +
                ", eventParticipants=" + getEventParticipants() +
                ", belrazoBinderId=" + getBelrazoBinderId() +
                ", belrazoMeetId=" + getBelrazoMeetId() +
                ", eventEndDate=" + eventEndDate +
                ", notes=" + getNotes() +
                ", formattedRecurrenceText=" + formattedRecurrenceText +
                '}';
    }

    /**
     * No file descriptors are written, so the flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly, or fields
     * are read into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.title);
        dest.writeValue(this.startDate);
        dest.writeValue(this.endDate);
        dest.writeValue(this.eventEndDate);
        dest.writeValue(this.belrazoMeetId);
        dest.writeValue(this.formattedRecurrenceText);
        dest.writeValue(this.event);
    }

    /**
     * Required by Parcelable so Intents and Bundles can rebuild EventView, as the context menu's
     * Intent extra does.
     */
    public static final Parcelable.Creator<EventView> CREATOR = new Parcelable.Creator<EventView>() {
        @Override
        public EventView createFromParcel(Parcel source) {
            return new EventView(source);
        }

        @Override
        public EventView[] newArray(int size) {
            return new EventView[size];
        }
    };

    /**
     * Reads the values in the same order writeToParcel wrote them, passing each type's class
     * loader to readValue.
     */
    protected EventView(Parcel in) {
        this.title = (String) in.readValue(String.class.getClassLoader());
        this.startDate = (Date) in.readValue(Date.class.getClassLoader());
        this.endDate = (Date) in.readValue(Date.class.getClassLoader());
        this.eventEndDate = (Date) in.readValue(Date.class.getClassLoader());
        this.belrazoMeetId = (String) in.readValue(String.class.getClassLoader());
        this.formattedRecurrenceText = (String) in.readValue(String.class.getClassLoader());
        this.event = (Event) in.readValue(Event.class.getClassLoader());
    }

    /**
     * Returns the organiser's display name, or null when there is no event.
     */
    public String getOrganiser() {
        if (event != null) {
            return event.getOrganizer().getDisplayName();
        }
        return null;
    }

    public String getOrganiserId() {
        if (event != null) {
            return event.getOrganizer().getId();
        }
        return null;
    }

    public String getPinCode() {
        if (event != null) {
            return event.getPincode();
        }
        return null;
    }
}
