/*
 * Writes a BinderFolderVO into an Android Parcel and reads it back, acting as a Parceler
 * ParcelWrapper. writeToParcel first writes -1 for a null value or 1 for a present one. When
 * present, writeVo then writes the item id and object id strings. The Parcel constructor, reached
 * through CREATOR, reads that marker and calls readVo to rebuild a new BinderFolderVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
    private BinderFolderVO vo;
    public static final BinderFolderVO$$Parcelable.BinderFolderVOParcelCreator CREATOR = new BinderFolderVO$$Parcelable.BinderFolderVOParcelCreator();

    public BinderFolderVO$$Parcelable(BinderFolderVO vo) {
        this.vo = vo;
    }

    public BinderFolderVO$$Parcelable(Parcel parcel) {
        BinderFolderVO result;
        // Only the exact value -1 is treated as null; no strings are read in that case because
        // none were written.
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
    public BinderFolderVO getParcel() {
        return this.vo;
    }

    /**
     * Must read the two strings in writeVo's order, item id first, or the ids come back swapped.
     */
    private BinderFolderVO readVo(Parcel parcel) {
        BinderFolderVO vo = new BinderFolderVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderFolderVO vo, Parcel parcel, int flags) {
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

    public static final class BinderFolderVOParcelCreator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
        @Override
        public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFolderVO$$Parcelable(parcel);
        }

        @Override
        public BinderFolderVO$$Parcelable[] newArray(int size) {
            return new BinderFolderVO$$Parcelable[size];
        }
    }
}
