/*
 * Holds a code and a nested WebMeetData, which Gson maps from the JSON keys "code" and "data", and
 * carries both across Android Parcels. writeToParcel and the Parcel constructor must keep the same
 * order, the string first and then the nested parcelable. The platform rebuilds instances through
 * CREATOR.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebMeet implements Parcelable{

    @com.google.gson.annotations.SerializedName("code")
    public String code;
    @com.google.gson.annotations.SerializedName("data")
    public WebMeetData data;


    @Override
    public String toString() {
        return "WebMeet{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeParcelable(this.data, flags);
    }

    public WebMeet() {
    }

    public WebMeet(WebMeetData data) {
        this.data = data;
    }

    /**
     * readParcelable needs WebMeetData's class loader to find its CREATOR. A data value that was
     * null when written reads back as null.
     */
    protected WebMeet(Parcel in) {
        this.code = in.readString();
        this.data = in.readParcelable(WebMeetData.class.getClassLoader());
    }

    public static final Parcelable.Creator<WebMeet> CREATOR = new Parcelable.Creator<WebMeet>() {
        @Override
        public WebMeet createFromParcel(Parcel source) {
            return new WebMeet(source);
        }

        @Override
        public WebMeet[] newArray(int size) {
            return new WebMeet[size];
        }
    };
}
