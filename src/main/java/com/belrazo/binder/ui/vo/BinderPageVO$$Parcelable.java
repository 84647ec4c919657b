/*
 * Wraps a BinderPageVO as a Parceler ParcelWrapper for Android Parcel transport. A null value is
 * written as the single int -1; a present one as the int 1, then item id and object id strings.
 * The Parcel constructor, exposed through CREATOR, reads the marker and, unless it is -1, rebuilds
 * a new BinderPageVO from the two strings.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
    private BinderPageVO vo;
    public static final BinderPageVO$$Parcelable.BinderPageVOParcelCreator CREATOR = new BinderPageVO$$Parcelable.BinderPageVOParcelCreator();

    public BinderPageVO$$Parcelable(BinderPageVO vo) {
        this.vo = vo;
    }

    public BinderPageVO$$Parcelable(Parcel parcel) {
        BinderPageVO result;
        // Any marker but -1 counts as present, so readVo runs whenever writeToParcel wrote 1.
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
    public BinderPageVO getParcel() {
        return this.vo;
    }

    /**
     * Item id is read before object id to match writeVo; changing one order without the other
     * would swap the ids.
     */
    private BinderPageVO readVo(Parcel parcel) {
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderPageVO vo, Parcel parcel, int flags) {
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

    public static final class BinderPageVOParcelCreator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
        @Override
        public BinderPageVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderPageVO$$Parcelable(parcel);
        }

        @Override
        public BinderPageVO$$Parcelable[] newArray(int size) {
            return new BinderPageVO$$Parcelable[size];
        }
    }
}
