/*
 * Moves a BizGroupUnitVO through an Android Parcel as a Parceler ParcelWrapper. writeToParcel
 * emits -1 for a null value, otherwise 1 followed by the item id and object id strings written by
 * writeVo. CREATOR exposes the Parcel constructor, which reads the marker and, for anything but
 * -1, lets readVo rebuild a new BizGroupUnitVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO> {
    private BizGroupUnitVO vo;
    public static final BizGroupUnitVO$$Parcelable.BizGroupUnitVOParcelCreator CREATOR = new BizGroupUnitVO$$Parcelable.BizGroupUnitVOParcelCreator();

    public BizGroupUnitVO$$Parcelable(BizGroupUnitVO vo) {
        this.vo = vo;
    }

    public BizGroupUnitVO$$Parcelable(Parcel parcel) {
        BizGroupUnitVO result;
        // A -1 here means no strings follow, so vo is left null.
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
    public BizGroupUnitVO getParcel() {
        return this.vo;
    }

    /**
     * Reads item id then object id, the order writeVo writes them; keeping both sides aligned is
     * what stops the ids from being swapped.
     */
    private BizGroupUnitVO readVo(Parcel parcel) {
        BizGroupUnitVO vo = new BizGroupUnitVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BizGroupUnitVO vo, Parcel parcel, int flags) {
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

    public static final class BizGroupUnitVOParcelCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
        @Override
        public BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BizGroupUnitVO$$Parcelable(parcel);
        }

        @Override
        public BizGroupUnitVO$$Parcelable[] newArray(int size) {
            return new BizGroupUnitVO$$Parcelable[size];
        }
    }
}
