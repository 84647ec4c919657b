/*
 * Lets a BinderObjectVO pass through an Android Parcel as a Parceler ParcelWrapper. After a
 * leading int, -1 for null and 1 otherwise, a present value is written as three strings: inner
 * object id, item id and object id. The Parcel constructor, reached via CREATOR, reads them back
 * in that order into a new BinderObjectVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
    private BinderObjectVO vo;
    public static final BinderObjectVO$$Parcelable.BinderObjectVOParcelCreator CREATOR = new BinderObjectVO$$Parcelable.BinderObjectVOParcelCreator();

    public BinderObjectVO$$Parcelable(BinderObjectVO vo) {
        this.vo = vo;
    }

    public BinderObjectVO$$Parcelable(Parcel parcel) {
        BinderObjectVO result;
        // Only -1 signals a null value; no strings follow it.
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
    public BinderObjectVO getParcel() {
        return this.vo;
    }

    private BinderObjectVO readVo(Parcel parcel) {
        BinderObjectVO vo = new BinderObjectVO();
        // innerObjectId is read first because writeVo writes it first; the three reads must stay
        // in the same order as the three writes, or values land in the wrong fields.
        vo.setInnerObjectId(parcel.readString());
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderObjectVO vo, Parcel parcel, int flags) {
        parcel.writeString(vo.getInnerObjectId());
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

    public static final class BinderObjectVOParcelCreator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
        @Override
        public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderObjectVO$$Parcelable(parcel);
        }

        @Override
        public BinderObjectVO$$Parcelable[] newArray(int size) {
            return new BinderObjectVO$$Parcelable[size];
        }
    }
}
