/*
 * Value object for one caller identity (group id, number, name, active flag and line type) that
 * can be compared field by field and passed through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order. The line type travels as a string, which the
 * constructor maps back to a CallerIdType constant.
 */
package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.ACD;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.ACD_LIGHT;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.ANONYMOUS;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.ATTENDANT;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.OFFICE_FIXED;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.OFFICE_MOBILE;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.PRIVATE_FIXED;
import static com.evrizo.mobile.android.CallerIdManager.CallerIdType.PRIVATE_MOBILE;

import android.os.Parcel;
import android.os.Parcelable;
import com.evrizo.mobile.android.CallerIdManager.CallerIdType;

public class CallerId implements Parcelable {
    private int groupId;
    private String number;
    private String name;
    private boolean active;
    private CallerIdType lineType;

    public CallerId() {
    }

    /**
     * Compares all five fields. Number and name count as equal when both are null, and line types
     * are compared by identity. The argument itself must not be null, since its getters are called
     * directly. Example: two entries with group 3, null number, and the same name, type and flag
     * are the same.
     */
    public boolean isSameAs(CallerId another) {
        return this.getGroupId() == another.getGroupId() &&
                (this.getNumber() != null ? this.getNumber().equals(another.getNumber()) : another.getNumber() == null) &&
                (this.getName() != null ? this.getName().equals(another.getName()) : another.getName() == null) &&
                (this.getLineType() == another.getLineType()) &&
                (this.isActive() == another.isActive());
    }

    public CallerIdType getLineType() {
        return lineType;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLineType(CallerIdType lineType) {
        this.lineType = lineType;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getGroupId());
        dest.writeString(getNumber());
        dest.writeString(getName());
        // The boolean is stored as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeInt(isActive() ? 1 : 0);
        // Writes the constant's name(), so lineType must be set before parcelling. The reader
        // matches this string against each constant's toString(), so the two line up only while
        // both return the same text.
        dest.writeString(getLineType().name());
    }

    public static final Creator CREATOR =
            new Creator() {
                @Override
                public CallerId createFromParcel(Parcel source) {
                    return new CallerId(source);
                }

                @Override
                public CallerId[] newArray(int size) {
                    return new CallerId[size];
                }
            };

    /**
     * Reads in exactly the writeToParcel order: groupId, number, name, active flag, line type
     * name.
     */
    public CallerId(Parcel src) {
        setGroupId(src.readInt());
        setNumber(src.readString());
        setName(src.readString());
        setActive(src.readInt() == 1);
        // Each known constant is tried in turn; a string that matches none leaves lineType null.
        String lineType = src.readString();
        if (lineType.equals(ACD.toString())) {
            setLineType(ACD);
        } else if (lineType.equals(ACD_LIGHT.toString())) {
            setLineType(ACD_LIGHT);
        } else if (lineType.equals(ANONYMOUS.toString())) {
            setLineType(ANONYMOUS);
        } else if (lineType.equals(ATTENDANT.toString())) {
            setLineType(ATTENDANT);
        } else if (lineType.equals(CallerIdType.SWITCHBOARD.toString())) {
            setLineType(CallerIdType.SWITCHBOARD);
        } else if (lineType.equals(OFFICE_FIXED.toString())) {
            setLineType(OFFICE_FIXED);
        } else if (lineType.equals(OFFICE_MOBILE.toString())) {
            setLineType(OFFICE_MOBILE);
        } else if (lineType.equals(PRIVATE_FIXED.toString())) {
            setLineType(CallerIdType.PRIVATE_FIXED);
        } else if (lineType.equals(PRIVATE_MOBILE.toString())) {
            setLineType(CallerIdType.PRIVATE_MOBILE);
        }
    }
}
