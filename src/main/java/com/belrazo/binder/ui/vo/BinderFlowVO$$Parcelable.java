/*
 * Wraps a BinderFlowVO as a Parceler ParcelWrapper so it can be written to and read from an
 * Android Parcel. A present value is encoded as the int 1 followed by its item id and object id
 * strings; null is encoded as the single int -1. CREATOR gives Android the entry point to the
 * Parcel constructor, which reverses that encoding into a fresh BinderFlowVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFlowVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFlowVO> {
    private BinderFlowVO vo;
    public static final BinderFlowVO$$Parcelable.BinderFlowVOParcelCreator CREATOR = new BinderFlowVO$$Parcelable.BinderFlowVOParcelCreator();

    public BinderFlowVO$$Parcelable(BinderFlowVO vo) {
        this.vo = vo;
    }

    public BinderFlowVO$$Parcelable(Parcel parcel) {
        BinderFlowVO result;
        // Null survives the round trip: a -1 marker yields a null vo rather than an empty object.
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
    public BinderFlowVO getParcel() {
        return this.vo;
    }

    /**
     * The order here mirrors writeVo: item id, then object id.
     */
    private BinderFlowVO readVo(Parcel parcel) {
        BinderFlowVO vo = new BinderFlowVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderFlowVO vo, Parcel parcel, int flags) {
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

    public static final class BinderFlowVOParcelCreator implements Parcelable.Creator<BinderFlowVO$$Parcelable> {
        @Override
        public BinderFlowVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFlowVO$$Parcelable(parcel);
        }

        @Override
        public BinderFlowVO$$Parcelable[] newArray(int size) {
            return new BinderFlowVO$$Parcelable[size];
        }
    }
}
