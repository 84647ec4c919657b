/*
 * Packs a UserCategoryVO into an Android Parcel and unpacks it again, carrying only itemId and
 * objectId. The write side sends a marker int and then the two strings. The read side, entered
 * through CREATOR.createFromParcel, checks the marker and then rebuilds a fresh UserCategoryVO
 * field by field.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<UserCategoryVO> {
    private UserCategoryVO categoryVO;

    public UserCategoryVO$$Parcelable(UserCategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (categoryVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(categoryVO, parcel, i);
        }
    }

    /**
     * Strings go out as item id then object id, matching the read order in readFromParcel.
     */
    private void writeVO(UserCategoryVO categoryVO, Parcel parcel, int i) {
        parcel.writeString(categoryVO.getItemId());
        parcel.writeString(categoryVO.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserCategoryVO getParcel() {
        return categoryVO;
    }

    /**
     * Android looks up this public static CREATOR field by name when it rebuilds the wrapper from
     * a Parcel.
     */
    public static final UserCategoryVOCreator CREATOR = new UserCategoryVOCreator();

    public static final class UserCategoryVOCreator implements Creator<UserCategoryVO$$Parcelable> {
        @Override
        public UserCategoryVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserCategoryVO$$Parcelable(parcel);
        }

        @Override
        public UserCategoryVO$$Parcelable[] newArray(int size) {
            return new UserCategoryVO$$Parcelable[size];
        }
    }

    public UserCategoryVO$$Parcelable(Parcel parcel) {
        // Only -1 means null; a marker of 1, or any other value, leads to reading two strings.
        this.categoryVO = parcel.readInt() == -1 ?
                            null : readFromParcel(parcel);
    }

    private UserCategoryVO readFromParcel(Parcel parcel) {
        UserCategoryVO categoryVO = new UserCategoryVO();
        categoryVO.setItemId(parcel.readString());
        categoryVO.setObjectId(parcel.readString());
        return categoryVO;
    }
}
