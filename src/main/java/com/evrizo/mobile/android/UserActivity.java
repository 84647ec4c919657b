/*
 * Parcelable value holding a user's id, name, active flag and phone, passed between components
 * through a Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order.
 */
package com.evrizo.mobile.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserActivity implements Parcelable {
    private String id;
    private String name;
    private boolean active;
    private String phone;

    public boolean isActive() {
        return active;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * True only when phone is neither null nor empty.
     */
    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable string is preceded by a marker, 1 if present and 0 if null; for example,
        // id "u1", name null and active true writes 1, "u1", 0, 1.
        dest.writeInt(id == null ? 0 : 1);
        if (id != null) dest.writeString(id);
        dest.writeInt(name == null ? 0 : 1);
        if (name != null) dest.writeString(name);
        dest.writeInt(active ? 1 : 0);
    }

    public UserActivity() {
    }

    public UserActivity(String id, String name, boolean active) {
        this.id = id;
        this.name = name;
        this.active = active;
    }

    public static final Parcelable.Creator<UserActivity> CREATOR = new Parcelable.Creator<UserActivity>() {
        @Override
        public UserActivity createFromParcel(Parcel in) {
            return new UserActivity(in);
        }

        @Override
        public UserActivity[] newArray(int size) {
            return new UserActivity[size];
        }
    };

    /**
     * Reads back in the write order; a 0 marker leaves the field null, and active is true only
     * when the stored value is 1.
     */
    private UserActivity(Parcel parcel) {
        if (parcel.readInt() == 1) {
            id = parcel.readString();
        }
        if (parcel.readInt() == 1) {
            name = parcel.readString();
        }
        active =  parcel.readInt() == 1;
    }

}
