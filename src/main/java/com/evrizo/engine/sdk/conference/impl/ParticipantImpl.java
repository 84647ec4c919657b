/*
 * Holds one conference participant as six string fields. It gives value equality and hashing over
 * all six, derives a display name from them, and writes and reads them through an Android Parcel
 * so instances can be passed between components. The field order in writeToParcel and in the
 * Parcel constructor must stay identical, because CREATOR rebuilds instances by reading the
 * strings back in that same order.
 */
package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrizo.engine.sdk.conference.Participant;

import java.util.Objects;

public class ParticipantImpl implements Participant, Parcelable {
    /**
     * Fields start as empty strings, but the setters and the Parcel constructor can store null. So
     * equals, hashCode and getDisplayName each handle null, and toString prints it as null.
     */
    protected String id = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String email = "";
    protected String businessNumber = "";
    protected String mobileNumber = "";

    public ParticipantImpl() {

    }

    /**
     * Raw-typed creator required by the Parcelable contract; Android finds it by the name CREATOR
     * to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {

        @Override
        public ParticipantImpl createFromParcel(Parcel parcel) {
            return new ParticipantImpl(parcel);
        }

        @Override
        public ParticipantImpl[] newArray(int size) {
            return new ParticipantImpl[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing exact classes means a subclass instance never equals a plain ParticipantImpl,
        // even with the same six fields.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ParticipantImpl that = (ParticipantImpl) obj;
        // True only when all six fields match; Objects.equals treats two nulls as equal.
        return !(!Objects.equals(businessNumber, that.businessNumber) || !Objects.equals(email, that.email) || !Objects.equals(firstName, that.firstName) || !Objects.equals(id, that.id) || !Objects.equals(lastName, that.lastName) || !Objects.equals(mobileNumber, that.mobileNumber));
    }

    @Override
    public String getBusinessPhone() {
        return businessNumber;
    }

    @Override
    public String getDisplayName() {
        // Stays null when first name, last name, both phones and email are all null or empty.
        String displayName = null;
        // Priority is first name (plus last name if present), then last name alone, business
        // phone, mobile phone, then email. For example, first "Ann" and last "Lee" gives "Ann
        // Lee", and an empty first with last "Lee" gives "Lee". If only the mobile is "555", the
        // result is "555".
        if (!TextUtils.isEmpty(getFirstName())) {
            displayName = getFirstName();
            if (!TextUtils.isEmpty(getLastName())) {
                displayName += " " + getLastName();
            }
        } else if (!TextUtils.isEmpty(getLastName())) {
            displayName = getLastName();
        } else if (!TextUtils.isEmpty(getBusinessPhone())) {
            displayName = getBusinessPhone();
        } else if (!TextUtils.isEmpty(getMobilePhone())) {
            displayName = getMobilePhone();
        } else if (!TextUtils.isEmpty(getEmail())) {
            displayName = getEmail();
        }

        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getMobilePhone() {
        return mobileNumber;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals with the usual multiply-by-31 scheme, counting
        // null as 0, so equal objects hash equally.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (businessNumber != null ? businessNumber.hashCode() : 0);
        result = 31 * result + (mobileNumber != null ? mobileNumber.hashCode() : 0);
        return result;
    }

    @Override
    public void setBusinessPhone(String businessNumber) {
        this.businessNumber = businessNumber;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void setMobilePhone(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        return "ParticipantImpl{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", businessNumber='" + businessNumber + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the wire format; the Parcel constructor reads in exactly this
        // sequence.
        parcel.writeString(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(businessNumber);
        parcel.writeString(mobileNumber);
    }

    /**
     * Reads fields back in writeToParcel's order. Swapping two lines would silently put values
     * into the wrong fields rather than fail.
     */
    public ParticipantImpl(Parcel parcel) {
        this.id = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.email = parcel.readString();
        this.businessNumber = parcel.readString();
        this.mobileNumber = parcel.readString();
    }
}
