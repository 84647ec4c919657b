/*
 * Serializes a UserObjectVO into an Android Parcel as a presence marker plus its item id and
 * object id, and deserializes it back. CREATOR builds the wrapper through the Parcel constructor,
 * which calls readFromParcel only when the marker is not -1. getParcel returns whatever value the
 * wrapper ended up holding, possibly null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<UserObjectVO> {
    private UserObjectVO objectVO;

    public UserObjectVO$$Parcelable(UserObjectVO objectVO) {
        this.objectVO = objectVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (objectVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(objectVO, parcel, i);
        }
    }

    /**
     * Item id first, object id second; readFromParcel reads them back in this same order.
     */
    private void writeVO(UserObjectVO objectVO, Parcel parcel, int i) {
        parcel.writeString(objectVO.getItemId());
        parcel.writeString(objectVO.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserObjectVO getParcel() {
        return objectVO;
    }

    public static final UserObjectVOCreator CREATOR = new UserObjectVOCreator();

    public static final class UserObjectVOCreator implements Creator<UserObjectVO$$Parcelable> {
        @Override
        public UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserObjectVO$$Parcelable(parcel);
        }

        @Override
        public UserObjectVO$$Parcelable[] newArray(int size) {
            return new UserObjectVO$$Parcelable[size];
        }
    }

    public UserObjectVO$$Parcelable(Parcel parcel) {
        this.objectVO = parcel.readInt() == -1 ?
                            null : readFromParcel(parcel);
    }

    /**
     * The new UserObjectVO is filled with just the two ids, so anything else on it stays as the
     * no-argument constructor left it.
     */
    private UserObjectVO readFromParcel(Parcel parcel) {
        UserObjectVO objectVO = new UserObjectVO();
        objectVO.setItemId(parcel.readString());
        objectVO.setObjectId(parcel.readString());
        return objectVO;
    }
}
