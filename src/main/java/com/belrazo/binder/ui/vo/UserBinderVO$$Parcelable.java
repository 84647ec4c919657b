/*
 * Lets a UserBinderVO travel inside an Android Parcel by writing only its item id and object id.
 * writeToParcel puts a presence marker and then the two strings. CREATOR calls the Parcel
 * constructor, which reads them back in the same order into a new UserBinderVO, and getParcel
 * returns the held value to Parceler.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<UserBinderVO> {
    private UserBinderVO binderVO;

    public UserBinderVO$$Parcelable(UserBinderVO binderVO) {
        this.binderVO = binderVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null is written as the lone int -1 with no strings after it; otherwise the marker is 1.
        if (binderVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(binderVO, parcel, i);
        }
    }

    /**
     * Item id goes before object id, and readFromParcel must keep this order or the two ids come
     * back swapped.
     */
    private void writeVO(UserBinderVO binderVO, Parcel parcel, int i) {
        parcel.writeString(binderVO.getItemId());
        parcel.writeString(binderVO.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserBinderVO getParcel() {
        return binderVO;
    }

    public static final UserBinderVOCreator CREATOR = new UserBinderVOCreator();

    public static final class UserBinderVOCreator implements Creator<UserBinderVO$$Parcelable> {
        @Override
        public UserBinderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserBinderVO$$Parcelable(parcel);
        }

        @Override
        public UserBinderVO$$Parcelable[] newArray(int size) {
            return new UserBinderVO$$Parcelable[size];
        }
    }

    public UserBinderVO$$Parcelable(Parcel parcel) {
        this.binderVO = parcel.readInt() == -1 ?
                            null : readFromParcel(parcel);
    }

    private UserBinderVO readFromParcel(Parcel parcel) {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.setItemId(parcel.readString());
        binderVO.setObjectId(parcel.readString());
        return binderVO;
    }
}
