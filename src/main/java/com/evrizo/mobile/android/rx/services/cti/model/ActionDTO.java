/*
 * Models one action that a call offers: an action string plus the device ids it applies to. It is
 * filled from JSON through the Gson field names and carried between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR sends unparceling through that constructor. The nested ActionType enum pairs each
 * action's constant name with the name used on the wire.
 */
package com.evrizo.mobile.android.rx.services.cti.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ActionDTO implements Parcelable {

    @SerializedName("action")
    private String action;
    @SerializedName("deviceIds")
    private List<String> deviceIds = null;

    /**
     * Reads action first and then the device id list, which goes into a fresh ArrayList, matching
     * the order writeToParcel uses; changing the order on one side only breaks the other.
     */
    public ActionDTO(Parcel in) {
        action = (String) in.readValue(String.class.getClassLoader());
        deviceIds = new ArrayList<>();
        in.readList(deviceIds, String.class.getClassLoader());
    }

    public String getAction() {
        return action;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (ActionDTO.class != obj.getClass()) {
            return false;
        }

        ActionDTO other = (ActionDTO) obj;
        // TextUtils.equals treats two null action strings as equal.
        if (!TextUtils.equals(action, other.getAction())) {
            return false;
        }
        // Copies the other list, keeps only ids present in this list, and requires the result to
        // be as long as both lists; [a, b] against [b, a] keeps [b, a], size 2 equals both sizes,
        // so order does not matter.
        if (deviceIds != null && other.getDeviceIds() != null) {
            ArrayList<String> origList = new ArrayList(other.getDeviceIds());
            origList.retainAll(this.deviceIds);
            return origList.size() == this.deviceIds.size() && origList.size() == other.getDeviceIds().size();
        }
        // Reached only when at least one list is null: exactly one null is a mismatch, both null
        // is a match.
        if ((deviceIds == null && other.getDeviceIds() != null) || (deviceIds != null && other.getDeviceIds() == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(action);
        dest.writeList(deviceIds);
    }

    public static final Parcelable.Creator<ActionDTO> CREATOR = new Parcelable.Creator<ActionDTO>() {

        @Override
        public ActionDTO createFromParcel(Parcel source) {
            return new ActionDTO(source);
        }

        @Override
        public ActionDTO[] newArray(int size) {
            return new ActionDTO[size];
        }
    };

    /**
     * The label from toString always equals the constant's name, while wireName differs for the
     * recording actions, which use lowercase words such as start and pause.
     */
    public enum ActionType {

        ANSWER("ANSWER", "ANSWER"),
        MOVE("MOVE", "MOVE"),
        TRANSFER("TRANSFER", "TRANSFER"),
        SINGLE_STEP_TRANSFER("SINGLE_STEP_TRANSFER", "SINGLE_STEP_TRANSFER"),
        HOLD("HOLD", "HOLD"),
        RESUME("RESUME", "RESUME"),
        PARK("PARK", "PARK"),
        START_REC("START_REC", "start"),
        STOP_REC("STOP_REC", "stop"),
        SAVE_REC("SAVE_REC", "save"),
        DISCARD_REC("DISCARD_REC", "discard"),
        PAUSE_REC("PAUSE_REC", "pause"),
        RESUME_REC("RESUME_REC", "resume"),
        ADD("ADD", "ADD"),
        REMOVE("REMOVE", "REMOVE"),
        LEAVE("LEAVE", "LEAVE"),
        SEND_DTMF("SEND_DTMF", "SEND_DTMF");

        private final String label;
        private String wireName;

        private ActionType(String label, String wireName) {
            this.label = label;
            this.wireName = wireName;
        }

        public String getWireName() {
            return wireName;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
