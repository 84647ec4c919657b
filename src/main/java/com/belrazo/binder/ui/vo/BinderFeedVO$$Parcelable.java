/*
 * Lets a BinderFeedVO travel through an Android Parcel as a Parceler ParcelWrapper. writeToParcel
 * first writes an int marker: -1 for null, 1 otherwise. It then writes the item id and object id
 * as strings. The Parcel constructor, reached through CREATOR, reads the marker and rebuilds a new
 * BinderFeedVO from the two strings. getParcel returns whatever was wrapped or read, possibly
 * null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
    private BinderFeedVO vo;
    public static final BinderFeedVO$$Parcelable.BinderFeedVOParcelCreator CREATOR = new BinderFeedVO$$Parcelable.BinderFeedVOParcelCreator();

    public BinderFeedVO$$Parcelable(BinderFeedVO vo) {
        this.vo = vo;
    }

    public BinderFeedVO$$Parcelable(Parcel parcel) {
        BinderFeedVO result;
        // Any marker other than -1 is taken as present, so the reader only tells null from
        // non-null.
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
    public BinderFeedVO getParcel() {
        return this.vo;
    }

    /**
     * Reads item id then object id, matching the order in writeVo; reordering one side alone would
     * swap the two ids on read.
     */
    private BinderFeedVO readVo(Parcel parcel) {
        BinderFeedVO vo = new BinderFeedVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void writeVo(BinderFeedVO vo, Parcel parcel, int flags) {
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

    public static final class BinderFeedVOParcelCreator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
        @Override
        public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderFeedVO$$Parcelable(parcel);
        }

        @Override
        public BinderFeedVO$$Parcelable[] newArray(int size) {
            return new BinderFeedVO$$Parcelable[size];
        }
    }
}
