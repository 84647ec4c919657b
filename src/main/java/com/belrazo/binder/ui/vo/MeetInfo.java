/*
 * Carries the settings of a meeting being scheduled (topic, agenda, recurrence rule, start and
 * end, and two feature flags) and implements Parcelable directly so it can be passed between
 * screens. The Parcel constructor and writeToParcel must list the fields in the same order and
 * with the same types. Dates travel as epoch milliseconds and booleans as 0 or 1 ints.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {

    private String topic;
    private String agenda;
    private String rRule;
    private Date startDate;
    private Date endDate;
    private boolean addToCalendarEnabled;
    private boolean autoRecordingEnabled;
    
    public MeetInfo() {
        
    }
    
    public MeetInfo(Parcel parcel) {
        // Read values to restore the state
        // of the object as it was at writing.
        topic = parcel.readString();
        agenda = parcel.readString();
        rRule = parcel.readString();
        // Dates are rebuilt from millisecond timestamps, so a restored MeetInfo always has
        // non-null dates.
        startDate = new Date(parcel.readLong());
        endDate = new Date(parcel.readLong());
        // Any non-zero int reads as true, matching the 1 or 0 written in writeToParcel.
        addToCalendarEnabled = parcel.readInt()!=0;
        autoRecordingEnabled = parcel.readInt()!=0;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(topic);
        parcel.writeString(agenda);
        parcel.writeString(rRule);
        // getTime() is called on both dates, so startDate and endDate must be set before the
        // object is parceled.
        parcel.writeLong(startDate.getTime());
        parcel.writeLong(endDate.getTime());
        parcel.writeInt(addToCalendarEnabled?1:0);
        parcel.writeInt(autoRecordingEnabled?1:0);
    }
    
    /**
     * Android uses this creator to rebuild MeetInfo from a Parcel; it delegates to the Parcel
     * constructor so the read order lives in one place.
     */
    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator<MeetInfo>() {
        public MeetInfo createFromParcel(Parcel in) {
            return new MeetInfo(in);
        }

        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }
    };

    public String getAgenda() {
        return agenda;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getRRule() {
        return rRule;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isAddToCalendarEnabled() {
        return addToCalendarEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
        this.addToCalendarEnabled = addToCalendarEnabled;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

}
