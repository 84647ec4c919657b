/*
 * Lets a BinderFileVO travel through an Android Parcel as a Parceler ParcelWrapper. After a
 * presence marker (-1 for null, 1 otherwise), the stream holds the signFile flag as an int, then
 * the item id and object id as strings. The Parcel constructor, invoked via CREATOR, reads the
 * same sequence to build a new BinderFileVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
    private BinderFileVO vo;
    public static final BinderFileVO$$Parcelable.BinderFileVOParcelCreator CREATOR = new BinderFileVO$$Parcelable.BinderFileVOParcelCreator();

    public BinderFileVO$$Parcelable(BinderFileVO vo) {
        this.vo = vo;
    }

    public BinderFileVO$$Parcelable(Parcel parcel) {
        BinderFileVO result;
        // Only -1 means null; any other marker leads to readVo.
        if (parcel.readInt() == -1) {
            result = null;
        }
        else {
            result = this.readVo(parcel);
        }

        this.vo = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BinderFileVO getParcel() {
        return this.vo;
    }

    private BinderFileVO readVo(Parcel parcel) {
        // Starts true and flips to false for any int other than 1, so the 0 that writeVo writes
        // for an unsigned file reads back as false.
        boolean signFile = true;
        BinderFileVO vo = new BinderFileVO();
        if (parcel.readInt() != 1) {
            signFile = false;
        }

        vo.setSignFile(signFile);
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderFileVO vo, Parcel parcel, int flags) {
        int signFlag;
        if (vo.isSignFile()) {
            signFlag = 1;
        }
        else {
            signFlag = 0;
        }

        // The flag int must come before both id strings, since readVo reads it first.
        parcel.writeInt(signFlag);
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.vo == null) {
            parcel.writeInt(-1);
        }
        else {
            parcel.writeInt(1);
            this.writeVo(this.vo, parcel, flags);
        }
    }

    public static final class BinderFileVOParcelCreator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
        @Override
        public BinderFileVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFileVO$$Parcelable(parcel);
        }

        @Override
        public BinderFileVO$$Parcelable[] newArray(int size) {
            return new BinderFileVO$$Parcelable[size];
        }
    }
}
