/*
 * Carries a contact's presence: availability and idle flags, role, note, capability strings, four
 * access strings and an optional ActivityDTO, filled by Gson from the annotated names. getActivity
 * hides a missing activity behind an empty ActivityDTO, and equals and ContactDTO.toContentValues
 * both rely on that. The Parcelable methods write and read the fields in one shared order, nesting
 * the activity as its own Parcelable.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evrizo.mobile.android.EvrizoUtils;

import java.util.List;

public class PresenceDTO implements Parcelable {

    @SerializedName("activityAccess")
    private String activityAccess;
    @SerializedName("futurePresenceAccess")
    private String futurePresenceAccess;
    @SerializedName("noteAccess")
    private String noteAccess;
    @SerializedName("roleAccess")
    private String roleAccess;
    @SerializedName("available")
    private boolean available;
    @SerializedName("capabilities")
    private List<String> capabilities;
    @SerializedName("idle")
    private boolean idle;
    @SerializedName("role")
    private String role;
    @SerializedName("note")
    private String note;
    @SerializedName("activity")
    private ActivityDTO activity;

    public ActivityDTO getActivity() {
        // A missing activity yields a new, unstored empty ActivityDTO on each call, so callers
        // never get null. The field itself stays null and is parcelled as null.
        return activity != null ? activity : new ActivityDTO();
    }

    public String getActivityAccess() {
        return activityAccess;
    }

    /**
     * Every field takes part. Booleans are compared directly, strings through null-safe
     * TextUtils.equals, activity through ActivityDTO.equals, and capabilities through
     * EvrizoUtils.areListsEqualIgnoringOrder rather than List.equals.
     */
    @Override
    public boolean equals(Object o) {

        if (!(o != null && o instanceof PresenceDTO))
            return false;

        PresenceDTO p = (PresenceDTO) o;

        if (available != p.isAvailable())
            return false;

        if (idle != p.isIdle())
            return false;

        if (!TextUtils.equals(activityAccess, p.getActivityAccess()))
            return false;

        if (!TextUtils.equals(futurePresenceAccess, p.getFuturePresenceAccess()))
            return false;

        if (!TextUtils.equals(noteAccess, p.getNoteAccess()))
            return false;

        if (!TextUtils.equals(roleAccess, p.getRoleAccess()))
            return false;

        // Activity is compared on both sides; a presence with none gives an empty ActivityDTO
        // from getActivity to compare with.
        if (!getActivity().equals(p.getActivity()))
            return false;

        if (!TextUtils.equals(role, p.getRole()))
            return false;

        if (!TextUtils.equals(note, p.getNote()))
            return false;

        if (!EvrizoUtils.areListsEqualIgnoringOrder(capabilities, p.getCapabilities()))
            return false;
        return true;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }

    public String getFuturePresenceAccess() {
        return futurePresenceAccess;
    }

    public String getNote() {
        return note;
    }

    public String getNoteAccess() {
        return noteAccess;
    }

    public String getRole() {
        return role;
    }

    public String getRoleAccess() {
        return roleAccess;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isIdle() {
        return idle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format and must stay in step with the protected constructor.
     * Capabilities go through writeStringList so that a null list is recorded as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.activityAccess);
        parcel.writeString(this.futurePresenceAccess);
        parcel.writeString(this.noteAccess);
        parcel.writeString(this.roleAccess);
        parcel.writeByte((byte) (this.available ? 1 : 0));
        parcel.writeStringList(this.capabilities);
        parcel.writeByte((byte) (this.idle ? 1 : 0));
        parcel.writeString(this.role);
        parcel.writeString(this.note);
        parcel.writeParcelable(this.activity, i);
    }

    public static final Creator<PresenceDTO> CREATOR = new Creator<PresenceDTO>() {
        @Override
        public PresenceDTO createFromParcel(Parcel in) {
            return new PresenceDTO(in);
        }

        @Override
        public PresenceDTO[] newArray(int size) {
            return new PresenceDTO[size];
        }
    };

    protected PresenceDTO(Parcel in) {
        this.activityAccess = in.readString();
        this.futurePresenceAccess = in.readString();
        this.noteAccess = in.readString();
        this.roleAccess = in.readString();
        this.available = in.readByte() != 0;
        // createStringArrayList pairs with writeStringList and returns null when a null list was
        // written.
        this.capabilities = in.createStringArrayList();
        this.idle = in.readByte() != 0;
        this.role = in.readString();
        this.note = in.readString();
        // Reads the nested activity with ActivityDTO's class loader. The result is null if none
        // was written, and getActivity then returns an empty one instead.
        this.activity = in.readParcelable(ActivityDTO.class.getClassLoader());
    }

    public PresenceDTO() {
    }
}
