/*
 * Wraps a BizGroupMemberVO as a Parceler ParcelWrapper so it can be written to and read from an
 * Android Parcel. Null becomes the single int -1; a value becomes the int 1 followed by its item
 * id and object id strings. The Parcel constructor, reached through CREATOR, reads the marker and
 * either leaves vo null or builds a new BizGroupMemberVO from the two strings.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupMemberVO> {
    private BizGroupMemberVO vo;
    public static final BizGroupMemberVO$$Parcelable.BizGroupMemberVOParcelCreator CREATOR = new BizGroupMemberVO$$Parcelable.BizGroupMemberVOParcelCreator();

    public BizGroupMemberVO$$Parcelable(BizGroupMemberVO vo) {
        this.vo = vo;
    }

    public BizGroupMemberVO$$Parcelable(Parcel parcel) {
        BizGroupMemberVO result;
        // Only -1 means null, matching what writeToParcel writes for a null vo.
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
    public BizGroupMemberVO getParcel() {
        return this.vo;
    }

    /**
     * Only the inherited item id and object id are set here, read in writeVo's order.
     */
    private BizGroupMemberVO readVo(Parcel parcel) {
        BizGroupMemberVO vo = new BizGroupMemberVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BizGroupMemberVO vo, Parcel parcel, int flags) {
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

    public static final class BizGroupMemberVOParcelCreator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
        @Override
        public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BizGroupMemberVO$$Parcelable(parcel);
        }

        @Override
        public BizGroupMemberVO$$Parcelable[] newArray(int size) {
            return new BizGroupMemberVO$$Parcelable[size];
        }
    }
}
