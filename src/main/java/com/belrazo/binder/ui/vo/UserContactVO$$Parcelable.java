/*
 * Wraps a UserContactVO for passing through an Android Parcel, storing only itemId and objectId.
 * Writing emits a marker int, then the strings. The Parcel constructor, reached via CREATOR,
 * reverses this into a new UserContactVO, and getParcel exposes the wrapped instance.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable implements Parcelable, ParcelWrapper<UserContactVO> {
    private UserContactVO contactVO;

    public UserContactVO$$Parcelable(UserContactVO contactVO) {
        this.contactVO = contactVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A -1 marker alone stands for a null value, so a null contact round-trips as null rather
        // than as an empty object.
        if (contactVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(contactVO, parcel, i);
        }
    }

    private void writeVO(UserContactVO contactVO, Parcel parcel, int i) {
        parcel.writeString(contactVO.getItemId());
        parcel.writeString(contactVO.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserContactVO getParcel() {
        return contactVO;
    }

    public static final UserContactVOCreator CREATOR = new UserContactVOCreator();

    public static final class UserContactVOCreator implements Creator<UserContactVO$$Parcelable> {
        @Override
        public UserContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserContactVO$$Parcelable(parcel);
        }

        @Override
        public UserContactVO$$Parcelable[] newArray(int size) {
            return new UserContactVO$$Parcelable[size];
        }
    }

    /**
     * The marker read here pairs with the one writeToParcel wrote; reading it first leaves the
     * Parcel positioned at the item id string.
     */
    public UserContactVO$$Parcelable(Parcel parcel) {
        this.contactVO = parcel.readInt() == -1 ?
                            null : readFromParcel(parcel);
    }

    private UserContactVO readFromParcel(Parcel parcel) {
        UserContactVO contactVO = new UserContactVO();
        contactVO.setItemId(parcel.readString());
        contactVO.setObjectId(parcel.readString());
        return contactVO;
    }
}
