/*
 * Carries a BinderMemberVO across an Android Parcel as a Parceler ParcelWrapper. The wire form is
 * an int marker, -1 when the wrapped value is null and 1 otherwise. For a present value, the item
 * id and object id follow as strings. CREATOR hands Android the Parcel constructor, which reads
 * the marker and uses readVo to build a new BinderMemberVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BinderMemberVO> {
    private BinderMemberVO vo;
    public static final BinderMemberVO$$Parcelable.BinderMemberVOParcelCreator CREATOR = new BinderMemberVO$$Parcelable.BinderMemberVOParcelCreator();

    public BinderMemberVO$$Parcelable(BinderMemberVO vo) {
        this.vo = vo;
    }

    public BinderMemberVO$$Parcelable(Parcel parcel) {
        BinderMemberVO result;
        // A -1 marker means writeToParcel saw a null vo, so nothing else follows and vo stays
        // null.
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
    public BinderMemberVO getParcel() {
        return this.vo;
    }

    private BinderMemberVO readVo(Parcel parcel) {
        BinderMemberVO vo = new BinderMemberVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    /**
     * The string order set here, item id then object id, is the one readVo relies on.
     */
    private void writeVo(BinderMemberVO vo, Parcel parcel, int flags) {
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

    public static final class BinderMemberVOParcelCreator implements Parcelable.Creator<BinderMemberVO$$Parcelable> {
        @Override
        public BinderMemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderMemberVO$$Parcelable(parcel);
        }

        @Override
        public BinderMemberVO$$Parcelable[] newArray(int size) {
            return new BinderMemberVO$$Parcelable[size];
        }
    }
}
