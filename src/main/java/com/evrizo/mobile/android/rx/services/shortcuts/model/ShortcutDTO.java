/*
 * Represents a presence shortcut as it travels as JSON and through Android Parcels, keeping raw
 * wire values and exposing them as enums. Availability is a boolean surfaced as
 * AvailabilityStatus. The diversion mode is derived from applyDiversionNumber together with
 * diversionPhoneNumber, and durationType is a label string converted to and from DurationType.
 * writeToParcel and the Parcel constructor share one field order, and toJson writes only @Expose
 * fields unless the default Gson is requested.
 */
package com.evrizo.mobile.android.rx.services.shortcuts.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ShortcutDTO implements Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, with both booleans travelling as single
     * bytes. Any nonzero byte reads back as true.
     */
    protected ShortcutDTO(Parcel in) {
        shortcutId = in.readString();
        shortcutName = in.readString();
        activityId = in.readString();
        available = in.readByte() != 0;
        durationType = in.readString();
        durationMinutes = in.readLong();
        order = in.readInt();
        imageId = in.readString();
        this.diversionPhoneNumber = in.readString();
        this.applyDiversionNumber = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortcutId);
        dest.writeString(shortcutName);
        dest.writeString(activityId);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeString(durationType);
        dest.writeLong(durationMinutes);
        dest.writeInt(order);
        dest.writeString(imageId);
        dest.writeString(diversionPhoneNumber);
        dest.writeByte((byte) (applyDiversionNumber ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortcutDTO> CREATOR = new Creator<ShortcutDTO>() {
        @Override
        public ShortcutDTO createFromParcel(Parcel in) {
            return new ShortcutDTO(in);
        }

        @Override
        public ShortcutDTO[] newArray(int size) {
            return new ShortcutDTO[size];
        }
    };

    @Expose
    @SerializedName("id")
    String shortcutId;
    @Expose
    @SerializedName("name")
    String shortcutName;
    @Expose
    @SerializedName("activityId")
    String activityId;
    @Expose
    @SerializedName("available")
    boolean available;
    /**
     * Kept as the raw label rather than the enum, so an unknown value from JSON survives parcel
     * and JSON round trips even though getDurationType reports it as NoEndTime.
     */
    @Expose
    @SerializedName("durationType")
    String durationType;
    @Expose
    @SerializedName("durationMinutes")
    long durationMinutes;
    @Expose
    @SerializedName("order")
    int order;
    @Expose
    @SerializedName("imageId")
    String imageId;
    @Expose
    @SerializedName("diversionPhoneNumber")
    String diversionPhoneNumber;
    @Expose
    @SerializedName("applyDiversionNumber")
    boolean applyDiversionNumber;

    /**
     * Assigns a fresh random UUID string as the id, so new shortcuts are distinct. Gson builds
     * instances through this constructor, so an "id" in the JSON replaces the random value, while
     * a missing key leaves it in place.
     */
    public ShortcutDTO() {
        this.setShortcutId(UUID.randomUUID().toString());
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * true gives Available and false gives DoNotDisturb; there is no third state.
     */
    public AvailabilityStatus getAvailability() {
        if (available) {
            return AvailabilityStatus.Available;
        } else {
            return AvailabilityStatus.DoNotDisturb;
        }
    }

    /**
     * With the apply flag false, the result is DoNotChangeDiversion whatever the number. With the
     * flag true, a null or empty number gives ClearDiversion, and any non-empty number gives
     * SetDiversion.
     */
    public DiversionMode getDiversionMode() {
        if (isApplyDiversionNumber()) {
            if (TextUtils.isEmpty(diversionPhoneNumber)) {
                return DiversionMode.ClearDiversion;
            } else {
                return DiversionMode.SetDiversion;
            }
        } else {
            return DiversionMode.DoNotChangeDiversion;
        }
    }

    public String getDiversionPhoneNumber() {
        return diversionPhoneNumber;
    }

    public String getId() {
        return shortcutId;
    }

    public String getName() {
        return shortcutName;
    }

    /**
     * Compares the stored label with the DurationType labels. Null, "NO_END_TIME" and any unknown
     * label all yield NoEndTime; "minutes" in lower case also falls to NoEndTime because equals is
     * case-sensitive.
     */
    public DurationType getDurationType() {
        if ("MINUTES".equals(durationType)) {
            return DurationType.Minutes;
        } else if ("UNTIL_NEXT_WORKING_DAY".equals(durationType)) {
            return DurationType.UntilNextWorkingDay;
        } else if ("NO_END_TIME".equals(durationType)) {
            return DurationType.NoEndTime;
        } else {
            return DurationType.NoEndTime;
        }
    }

    public long getDurationMinutes() {
        return durationMinutes;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isApplyDiversionNumber() {
        return applyDiversionNumber;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Any value other than Available, including null, clears the flag, so getAvailability then
     * reports DoNotDisturb.
     */
    public void setAvailability(AvailabilityStatus availability) {
        if (availability == AvailabilityStatus.Available) {
            this.available = true;
        } else {
            this.available = false;
        }
    }

    /**
     * Only the flag is set here. Whether it reads back as ClearDiversion or SetDiversion depends
     * on diversionPhoneNumber, so the number must be set or cleared separately. A null mode throws
     * at the switch.
     */
    public void setDiversionMode(DiversionMode diversionMode) {
        switch (diversionMode) {
            case ClearDiversion:
            case SetDiversion:
                this.applyDiversionNumber = true;
                break;

            case DoNotChangeDiversion:
                this.applyDiversionNumber = false;
                break;
        }
    }

    public void setDiversionPhoneNumber(String diversionPhoneNumber) {
        this.diversionPhoneNumber = diversionPhoneNumber;
    }

    public void setDurationMinutes(long durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    /**
     * Stores the label, so UntilNextWorkingDay becomes "UNTIL_NEXT_WORKING_DAY", which
     * getDurationType maps back. A null argument throws.
     */
    public void setDurationType(DurationType durationType) {
        this.durationType = durationType.toString();
    }

    public void setShortcutId(String id) {
        this.shortcutId = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setShortcutName(String name) {
        this.shortcutName = name;
    }

    @Override
    public String toString() {
        return "ShortcutImpl{" +
                "id='" + shortcutId + '\'' +
                ", name='" + shortcutName + '\'' +
                ", activityId=" + activityId +
                ", duration=" + durationType +
                ", order='" + order + '\'' +
                ", imageId='" + imageId + '\'' +
                ", durationMinutes='" + durationMinutes + '\'' +
                ", availability=" + available +
                ", activityDiversionMode=" +
                ", diversionNumber=" + diversionPhoneNumber +
                '}';
    }

    /**
     * Uses the Expose-only configuration, which covers all ten annotated fields.
     */
    public String toJson() {
        return toJson(false);
    }

    // A default Gson instance when requested, otherwise one configured through the builder.
    public String toJson(boolean useDefaultGson) {
        Gson gson;
        if (useDefaultGson) {
            gson = new Gson();
        } else {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            gson = builder.create();
        }
        // A new Gson is built on every call. Null string fields are omitted from the output
        // because neither configuration enables serializeNulls.
        return gson.toJson(this);
    }
}
