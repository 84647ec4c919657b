/*
 * Holds one call recording as Gson maps it from the JSON keys named in the annotations, and as it
 * travels between Android components in a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order and width: the list, five strings, duration, id, three
 * flag bytes, number, recordDuration and mobileNumber. equals compares the strings null-safely,
 * the three flags and allowedActions regardless of order. Both durations are left out of equals.
 * RecordingAction gives the action names as enum constants.
 */
package com.evrizo.mobile.android.rx.services.calls.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CallRecordingDTO implements Parcelable {
    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<CallRecordingDTO> CREATOR = new Creator<CallRecordingDTO>() {
        @Override
        public CallRecordingDTO createFromParcel(Parcel in) {
            return new CallRecordingDTO(in);
        }

        @Override
        public CallRecordingDTO[] newArray(int size) {
            return new CallRecordingDTO[size];
        }
    };
    @SerializedName("allowedActions")
    private List<String> allowedActions;
    @SerializedName("callId")
    private String callId;
    @SerializedName("calledNumber")
    private String calledNumber;
    @SerializedName("contactId")
    private String contactId;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("duration")
    private int duration;
    @SerializedName("id")
    private String id;
    @SerializedName("isLocalDevice")
    private boolean isLocalDevice;
    @SerializedName("isPaused")
    private boolean isPaused;
    @SerializedName("isSaved")
    private boolean isSaved;
    @SerializedName("number")
    private String number;
    @SerializedName("recordDuration")
    private int recordDuration;
    @SerializedName("mobileNumber")
    private String mobileNumber;

    /**
     * Gson can build through this no-argument constructor. allowedActions is set to null
     * explicitly, which is also the field default.
     */
    public CallRecordingDTO(){
        this.allowedActions = null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method but
     * not to the other, or at a different position, shifts every later read onto the wrong bytes.
     */
    protected CallRecordingDTO(Parcel in) {
        // Null when a null list was written
        this.allowedActions = in.readArrayList(String.class.getClassLoader());
        this.callId = (String) in.readValue(String.class.getClassLoader());
        this.calledNumber = (String) in.readValue(String.class.getClassLoader());
        this.contactId = (String) in.readValue(String.class.getClassLoader());
        this.deviceType = (String) in.readValue(String.class.getClassLoader());
        this.displayName = (String) in.readValue(String.class.getClassLoader());
        // The ints were written raw with writeInt, so they are read back with readInt rather than
        // readValue.
        this.duration = in.readInt();
        this.id = (String) in.readValue(String.class.getClassLoader());
        // A flag byte reads as true when it is anything other than 0x00.
        this.isLocalDevice = in.readByte() != 0x00;
        this.isPaused = in.readByte() != 0x00;
        this.isSaved = in.readByte() != 0x00;
        this.number = (String) in.readValue(String.class.getClassLoader());
        this.recordDuration = in.readInt();
        this.mobileNumber = (String) in.readValue(String.class.getClassLoader());
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public List<String> getAllowedActions() {
        return allowedActions;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * Anything that is not a CallRecordingDTO, null included, is unequal. Because duration and
     * recordDuration are not compared, two recordings that differ only in length are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CallRecordingDTO) {
            if (!TextUtils.equals(this.id, ((CallRecordingDTO) o).getId()))
                return false;
            if (!TextUtils.equals(this.callId, ((CallRecordingDTO) o).getCallId()))
                return false;
            if (!TextUtils.equals(this.calledNumber, ((CallRecordingDTO) o).getCalledNumber()))
                return false;
            if (!TextUtils.equals(this.contactId, ((CallRecordingDTO) o).getContactId()))
                return false;
            if (!TextUtils.equals(this.deviceType, ((CallRecordingDTO) o).getDeviceType()))
                return false;
            if (!TextUtils.equals(this.displayName, ((CallRecordingDTO) o).getDisplayName()))
                return false;
            if (this.isLocalDevice != ((CallRecordingDTO) o).isLocalDevice())
                return false;
            if (this.isPaused != ((CallRecordingDTO) o).isPaused())
                return false;
            if (this.isSaved != ((CallRecordingDTO) o).isSaved())
                return false;
            if (!TextUtils.equals(this.number, ((CallRecordingDTO) o).getNumber()))
                return false;
            if (!TextUtils.equals(this.mobileNumber, ((CallRecordingDTO) o).getMobileNumber()))
                return false;
            // The lists are compared without regard to order. Example: this holds [SAVE, PAUSE]
            // and the other holds [PAUSE, SAVE]. The copy of the other list, after retainAll, is
            // [PAUSE, SAVE] with size 2, which matches both sizes, so the lists count as equal.
            if (this.allowedActions != null && ((CallRecordingDTO) o).getAllowedActions() != null) {
                List<String> dupeList = new ArrayList<>(((CallRecordingDTO) o).getAllowedActions());
                dupeList.retainAll(this.allowedActions);
                if (dupeList.size() != this.allowedActions.size() || dupeList.size() != ((CallRecordingDTO) o).getAllowedActions().size())
                    return false;
            } else {
                // Two null lists are equal. A null list and a non-null list, even an empty one,
                // are unequal.
                if (this.allowedActions == null && ((CallRecordingDTO) o).getAllowedActions() != null) {
                    return false;
                } else if (this.allowedActions != null && ((CallRecordingDTO) o).getAllowedActions() == null) {
                    return false;
                }
            }

        } else {
            return false;
        }

        return true;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public String getId() {
        return id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDuration() {
        return duration;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getNumber() {
        return number;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public boolean isLocalDevice() {
        return isLocalDevice;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public void setAllowedActions(List<String> allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList records a null list as null, and readArrayList returns it as null, so null and
        // empty lists stay distinct after a round trip.
        dest.writeList(allowedActions);
        dest.writeValue(callId);
        dest.writeValue(calledNumber);
        dest.writeValue(contactId);
        dest.writeValue(deviceType);
        dest.writeValue(displayName);
        dest.writeInt(duration);
        dest.writeValue(id);
        // Each boolean takes one byte, 0x01 or 0x00, matching the readByte checks in the Parcel
        // constructor.
        dest.writeByte((byte) (isLocalDevice ? 0x01 : 0x00));
        dest.writeByte((byte) (isPaused ? 0x01 : 0x00));
        dest.writeByte((byte) (isSaved ? 0x01 : 0x00));
        dest.writeValue(number);
        dest.writeInt(recordDuration);
        dest.writeValue(mobileNumber);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalDevice(boolean localDevice) {
        isLocalDevice = localDevice;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Each label equals its constant's name, so toString gives the same text that fromString
     * accepts.
     */
    public enum RecordingAction{
        SAVE("SAVE"),
        DISCARD("DISCARD"),
        PAUSE("PAUSE"),
        RESUME("RESUME");

        private final String label;
        RecordingAction(String value){
            this.label = value;
        }

        /**
         * valueOf is case-sensitive. "SAVE" returns SAVE, while "save" or any unknown name returns
         * null instead of throwing.
         */
        public static RecordingAction fromString(String value){
            RecordingAction result = null;

            try {
                result = valueOf(value);
            } catch (IllegalArgumentException sefe) {
                result = null;
            }
            return result;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

}
