package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.engine.sdk.conference.Organizer;

/**
 * The participant who organizes a conference.
 */
public class OrganizerImpl extends ParticipantImpl implements Organizer {

    public OrganizerImpl() {
    }

    public OrganizerImpl(Parcel parcel) {
        super(parcel);
    }

    /**
     * Its own Creator, so an unparcelled organizer is an OrganizerImpl and not a ParticipantImpl.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {

        @Override
        public OrganizerImpl createFromParcel(Parcel parcel) {
            return new OrganizerImpl(parcel);
        }

        @Override
        public OrganizerImpl[] newArray(int size) {
            return new OrganizerImpl[size];
        }
    };
}
