/*
 * Wraps the "callRecordings" JSON array as a list of CallRecordingDTO so the whole set can pass
 * through a Parcel. The list is written with writeList and read back with readArrayList, and each
 * element is rebuilt through CallRecordingDTO.CREATOR.
 */
package com.evrizo.mobile.android.rx.services.calls.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallRecordingsDTO implements Parcelable {

    @SerializedName("callRecordings")
    private List<CallRecordingDTO> callRecordings = null;

    public static final Creator<CallRecordingsDTO> CREATOR = new Creator<CallRecordingsDTO>() {
        @Override
        public CallRecordingsDTO createFromParcel(Parcel in) {
            return new CallRecordingsDTO(in);
        }

        @Override
        public CallRecordingsDTO[] newArray(int size) {
            return new CallRecordingsDTO[size];
        }
    };

    public CallRecordingsDTO() {
    }

    protected CallRecordingsDTO(Parcel in) {
        // Null when a null list was written
        callRecordings = in.readArrayList(CallRecordingDTO.class.getClassLoader());
    }

    /**
     * Returns the held list itself, so changes made by the caller change this object.
     */
    public List<CallRecordingDTO> getCallRecordings() {
        return callRecordings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(callRecordings);
    }
}
