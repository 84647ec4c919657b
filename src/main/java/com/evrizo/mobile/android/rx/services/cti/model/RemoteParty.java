/*
 * Models the party at the other end of a call, with an id, a type, a display name and number and a
 * tel URI, mapped from JSON by the Gson field names and carried as a Parcelable inside CTICallDTO.
 * The parcel stores fields in the order partyId, type, telUri, displayName, displayNumber, which
 * is not the declaration order, and both the constructor and writeToParcel depend on it.
 */
package com.evrizo.mobile.android.rx.services.cti.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RemoteParty implements Parcelable {

    @SerializedName("partyId")
    private String partyId;
    @SerializedName("type")
    private String type;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("displayNumber")
    private String displayNumber;
    @SerializedName("telUri")
    private String telUri;

    /**
     * telUri is read before displayName to match writeToParcel; swapping lines on one side only
     * would put values into the wrong fields.
     */
    public RemoteParty(Parcel in) {
        partyId = (String) in.readValue(String.class.getClassLoader());
        type = (String) in.readValue(String.class.getClassLoader());
        telUri = (String) in.readValue(String.class.getClassLoader());
        displayName = (String) in.readValue(String.class.getClassLoader());
        displayNumber = (String) in.readValue(String.class.getClassLoader());
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    /**
     * Compares partyId, telUri, displayName and displayNumber with TextUtils.equals, where two
     * nulls count as equal; type is not compared, so parties that differ only in type are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteParty)) {
            return false;
        }

        RemoteParty other = (RemoteParty) obj;
        if (!TextUtils.equals(partyId, other.getPartyId())) {
            return false;
        }
        if (!TextUtils.equals(telUri, other.getTelUri())) {
            return false;
        }
        if (!TextUtils.equals(displayName, other.getDisplayName())) {
            return false;
        }

        if (!TextUtils.equals(displayNumber, other.getDisplayNumber())) {
            return false;
        }
        return true;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getTelUri() {
        return telUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(partyId);
        dest.writeValue(type);
        dest.writeValue(telUri);
        dest.writeValue(displayName);
        dest.writeValue(displayNumber);
    }

    public static final Parcelable.Creator<RemoteParty> CREATOR = new Parcelable.Creator<RemoteParty>() {

        @Override
        public RemoteParty createFromParcel(Parcel source) {
            return new RemoteParty(source);
        }

        @Override
        public RemoteParty[] newArray(int size) {
            return new RemoteParty[size];
        }
    };
}
