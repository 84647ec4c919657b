/*
 * Wraps a single meeting identifier, which Gson reads from the JSON key "id". It flattens the
 * identifier to a Parcel as one string, so it can travel inside WebMeet or on its own.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebMeetData implements Parcelable {

    @com.google.gson.annotations.SerializedName("id")
    public String meetId;


    public String getMeetId() {
        return meetId;
    }

    @Override
    public String toString() {
        return "WebMeetData{" +
                "meet_id='" + meetId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.meetId);
    }

    public WebMeetData() {
    }

    public WebMeetData(String meetId) {
        this.meetId = meetId;
    }

    /**
     * Reads exactly the one string that writeToParcel wrote. Any added field needs a matching
     * write and read in the same order.
     */
    protected WebMeetData(Parcel in) {
        this.meetId = in.readString();
    }

    public static final Parcelable.Creator<WebMeetData> CREATOR = new Parcelable.Creator<WebMeetData>() {
        @Override
        public WebMeetData createFromParcel(Parcel source) {
            return new WebMeetData(source);
        }

        @Override
        public WebMeetData[] newArray(int size) {
            return new WebMeetData[size];
        }
    };
}
