/*
 * Models the state of one CTI call as read through Gson field names: identifiers, status and event
 * strings, recording flags and durations, device ids, the ActionDTO entries the call offers and
 * the RemoteParty on the other end. The object moves between Android components as a Parcelable
 * and nests ActionDTO and RemoteParty through their own parcel code, so the Parcel constructor and
 * writeToParcel must keep one field order. getRecordingActions and hasRecordingControl read the
 * action list to decide which recording controls apply. The enums name call states and events.
 */
package com.evrizo.mobile.android.rx.services.cti.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CTICallDTO implements Parcelable {

    @SerializedName("stateToken")
    private String stateToken;
    @SerializedName("callId")
    private String callId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("inbound")
    private boolean inbound;
    @SerializedName("status")
    private String status;
    @SerializedName("event")
    private String event;
    @SerializedName("eventDescription")
    private String eventDescription;
    @SerializedName("duration")
    private long duration;
    @SerializedName("recording")
    private boolean recording;
    @SerializedName("recordingDuration")
    private int recordingDuration;
    @SerializedName("externalRecording")
    private boolean externalRecording;
    @SerializedName("externalRecordingDuration")
    private int externalRecordingDuration;
    @SerializedName("externalRecordingPaused")
    private boolean externalRecordingPaused;
    @SerializedName("deviceIds")
    private List<String> deviceIds = null;
    @SerializedName("actions")
    private List<ActionDTO> actions = null;
    @SerializedName("remoteParty")
    private RemoteParty remoteParty;
    @SerializedName("recordable")
    private boolean recordable;
    /**
     * Transient, so Gson neither reads nor writes it, and the parcel leaves it out as well; after
     * unparceling it stays null until setTimestamp is called.
     */
    private transient Date timestamp;

    /**
     * Booleans come back from single bytes, where any non-zero value means true, and the two lists
     * are read into fresh ArrayLists with the element classes' loaders, so ActionDTO entries are
     * rebuilt through their CREATOR.
     */
    protected CTICallDTO(Parcel in) {
        stateToken = (String) in.readValue(String.class.getClassLoader());
        callId = (String) in.readValue(String.class.getClassLoader());
        userId = (String) in.readValue(String.class.getClassLoader());
        inbound = in.readByte() != 0;
        status = (String) in.readValue(String.class.getClassLoader());
        event = (String) in.readValue(String.class.getClassLoader());
        eventDescription = (String) in.readValue(String.class.getClassLoader());
        duration = in.readLong();
        recording = in.readByte() != 0;
        recordingDuration = in.readInt();
        externalRecording = in.readByte() != 0;
        externalRecordingDuration = in.readInt();
        externalRecordingPaused = in.readByte() != 0;
        deviceIds = new ArrayList<>();
        in.readList(deviceIds, String.class.getClassLoader());
        actions = new ArrayList<>();
        in.readList(actions, ActionDTO.class.getClassLoader());
        remoteParty = (RemoteParty) in.readValue(RemoteParty.class.getClassLoader());
        recordable = in.readByte() != 0;
    }

    public CTICallDTO() {
    }

    public void setActions(List<ActionDTO> actions) {
        this.actions = actions;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public void setExternalRecording(boolean externalRecording) {
        this.externalRecording = externalRecording;
    }

    public void setExternalRecordingDuration(int externalRecordingDuration) {
        this.externalRecordingDuration = externalRecordingDuration;
    }

    public void setExternalRecordingPaused(boolean externalRecordingPaused) {
        this.externalRecordingPaused = externalRecordingPaused;
    }

    /**
     * The argument must not be null: it is unboxed into the primitive field, and unboxing null
     * throws NullPointerException.
     */
    public void setInbound(Boolean inbound) {
        this.inbound = inbound;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setRecordingDuration(int recordingDuration) {
        this.recordingDuration = recordingDuration;
    }

    public void setRemoteParty(RemoteParty remoteParty) {
        this.remoteParty = remoteParty;
    }

    public void setStateToken(String stateToken) {
        this.stateToken = stateToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<ActionDTO> getActions() {
        return actions;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * Equality covers the identifiers, status, event, both recording flags, the action list, the
     * remote party, the timestamp and recordable. Duration, eventDescription, deviceIds, inbound,
     * the recording durations and externalRecordingPaused play no part, so calls that differ only
     * in those compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so no separate null check is needed.
        if (!(obj instanceof CTICallDTO)) {
            return false;
        }

        CTICallDTO other = (CTICallDTO) obj;
        if (!TextUtils.equals(stateToken, other.getStateToken())) {
            return false;
        }
        if (!TextUtils.equals(callId, other.getCallId())) {
            return false;
        }
        if (!TextUtils.equals(userId, other.getUserId())) {
            return false;
        }
        if (!TextUtils.equals(stateToken, other.getStateToken())) {
            return false;
        }
        if (!TextUtils.equals(status, other.getStatus())) {
            return false;
        }
        if (!TextUtils.equals(event, other.getEvent())) {
            return false;
        }
        if (recording != other.isRecording()) {
            return false;
        }
        if (externalRecording != other.isExternalRecording()) {
            return false;
        }
        // Objects.equals hands off to List.equals, which compares ActionDTO entries pairwise in
        // order, so the same actions in a different order make the calls unequal.
        if (!Objects.equals(actions, other.getActions())) {
            return false;
        }
        if (!Objects.equals(remoteParty, other.getRemoteParty())) {
            return false;
        }
        if (timestamp != other.getTimestamp()) {
            return false;
        }
        if (recordable != other.isRecordable()) {
            return false;
        }

        return true;
    }

    /**
     * Keeps each action whose string equals the name of one of the six recording ActionType
     * constants and turns it back into the constant with valueOf, keeping list order and
     * duplicates; a null action list gives an empty result. For actions HOLD, START_REC, PAUSE_REC
     * the result is START_REC, PAUSE_REC. Matching uses name(), not getWireName().
     */
    public ArrayList<ActionDTO.ActionType> getRecordingActions() {
        ArrayList<ActionDTO.ActionType> list = new ArrayList();
        for (ActionDTO action : this.actions == null ? new ArrayList<ActionDTO>() : this.actions) {
            if (action.getAction().equals(ActionDTO.ActionType.START_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.STOP_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.SAVE_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.DISCARD_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.PAUSE_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.RESUME_REC.name())) {
                list.add(ActionDTO.ActionType.valueOf(action.getAction()));
            }
        }
        return list;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public long getDuration() {
        return duration;
    }

    public String getEvent() {
        return event;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public boolean isExternalRecording() {
        return externalRecording;
    }

    public int getExternalRecordingDuration() {
        return externalRecordingDuration;
    }

    public boolean isExternalRecordingPaused() {
        return externalRecordingPaused;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getInbound() {
        return inbound;
    }

    public Date getTimestamp() {
        return timestamp;
    }


    public boolean isRecording() {
        return recording;
    }

    public int getRecordingDuration() {
        return recordingDuration;
    }

    public RemoteParty getRemoteParty() {
        return remoteParty;
    }

    public String getStateToken() {
        return stateToken;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is stored as one byte, 1 or 0; the order here must mirror the Parcel
     * constructor, and timestamp is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(stateToken);
        dest.writeValue(callId);
        dest.writeValue(userId);
        dest.writeByte((byte) (inbound ? 1 : 0));
        dest.writeValue(status);
        dest.writeValue(event);
        dest.writeValue(eventDescription);
        dest.writeLong(duration);
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeInt(recordingDuration);
        dest.writeByte((byte) (externalRecording ? 1 : 0));
        dest.writeInt(externalRecordingDuration);
        dest.writeByte((byte) (externalRecordingPaused ? 1 : 0));
        dest.writeList(deviceIds);
        dest.writeList(actions);
        dest.writeValue(remoteParty);
        dest.writeByte((byte) (recordable ? 1 : 0));
    }

    public static final Parcelable.Creator<CTICallDTO> CREATOR = new Parcelable.Creator<CTICallDTO>() {

        @Override
        public CTICallDTO createFromParcel(Parcel source) {
            return new CTICallDTO(source);
        }

        @Override
        public CTICallDTO[] newArray(int size) {
            return new CTICallDTO[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public boolean isRecordable() {
        return recordable;
    }

    /**
     * True when any action is SAVE_REC, DISCARD_REC, PAUSE_REC or RESUME_REC; START_REC and
     * STOP_REC alone do not count. Actions STOP_REC, PAUSE_REC give true, HOLD, START_REC give
     * false, and a null action list gives false. The loop checks every entry rather than stopping
     * at the first match.
     */
    public boolean hasRecordingControl() {
        boolean hasRecCtrl = false;

        for (ActionDTO action : this.actions == null ? new ArrayList<ActionDTO>() : this.actions) {
            if (action.getAction().equals(ActionDTO.ActionType.SAVE_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.DISCARD_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.PAUSE_REC.name())
                    || action.getAction().equals(ActionDTO.ActionType.RESUME_REC.name())) {
                hasRecCtrl = true;
            }
        }
        return hasRecCtrl;
    }


    /**
     * toString returns the label, which for every constant here matches its name.
     */
    public enum CallState {
        INITIATED("INITIATED"),
        RINGING("RINGING"),
        ACTIVE("ACTIVE"),
        HELD("HELD"),
        TERMINATED("TERMINATED");

        private final String label;

        CallState(String label) {
            this.label = label;
        }


        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Transfer, single step transfer, move and park each have initiated, completed and failed
     * variants, and the external recording events come in started, failed, saved, discarded,
     * paused and resumed forms.
     */
    public enum CallEvent {
        FORBIDDEN,
        BUSY,
        DECLINED,
        FAILED,
        CANCELLED,
        CLEARED,

        SINGLE_STEP_TRANSFER_INITIATED,
        SINGLE_STEP_TRANSFERRED,
        SINGLE_STEP_TRANSFER_FAILED,

        TRANSFER_INITIATED,
        TRANSFERRED,
        TRANSFER_FAILED,

        MOVE_INITIATED,
        MOVED,
        MOVE_FAILED,


        PARK_INITIATED,
        PARKED,
        PARK_FAILED,

        HELD,
        RESUMED,

        RECORDING_STARTED,
        RECORDING_STOPPED,

        EXTERNAL_RECORDING_STARTED,
        EXTERNAL_RECORDING_FAILED,
        EXTERNAL_RECORDING_SAVED,
        EXTERNAL_RECORDING_DISCARDED,
        EXTERNAL_RECORDING_PAUSED,
        EXTERNAL_RECORDING_RESUMED,

        MID_CALL_MENU_ENTERED,

        PICKED_UP,
        CONFERENCE_CREATED,
        LEFT_CONFERENCE,
        PARTICIPANT_ADDED,
        PARTICIPANT_LEFT;
    }
}
