/*
 * Holds one presence activity, meaning an availability flag, an expiration string and an id,
 * filled by Gson from the annotated names and passed between Android components as a Parcelable.
 * Equality compares all three fields. The parcel write order must match the order the Parcel
 * constructor reads them back.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ActivityDTO implements Parcelable {

    @SerializedName("available")
    private boolean available;
    @SerializedName("expiration")
    private String expiration;
    @SerializedName("id")
    private String id;

    public String getExpiration() {
        return expiration;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o != null && o instanceof ActivityDTO))
            return false;

        ActivityDTO a = (ActivityDTO) o;

        if (available != a.isAvailable())
            return false;

        // TextUtils.equals treats two null strings as equal, so two instances built by the
        // no-argument constructor compare equal.
        if (!TextUtils.equals(expiration, a.getExpiration()))
            return false;

        if (!TextUtils.equals(id, a.getId()))
            return false;

        return true;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format: available as one byte, then expiration, then id.
     * The Parcel constructor reads in that same order, and reordering either side shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.available ? 1 : 0));
        parcel.writeString(this.expiration);
        parcel.writeString(this.id);
    }

    public static final Creator<ActivityDTO> CREATOR = new Creator<ActivityDTO>() {
        @Override
        public ActivityDTO createFromParcel(Parcel in) {
            return new ActivityDTO(in);
        }

        @Override
        public ActivityDTO[] newArray(int size) {
            return new ActivityDTO[size];
        }
    };

    protected ActivityDTO(Parcel in) {
        this.available = in.readByte() != 0;
        this.expiration = in.readString();
        this.id = in.readString();
    }

    public ActivityDTO() {
    }
}
