/*
 * Lets a BinderTodoVO cross an Android Parcel as a Parceler ParcelWrapper. The encoding is an int
 * marker, -1 for null and 1 for a value; for a value, the item id and object id follow as strings.
 * CREATOR gives Android the Parcel constructor, which reads the marker and either rebuilds a new
 * BinderTodoVO with readVo or leaves vo null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO> {
    private BinderTodoVO vo;
    public static final BinderTodoVO$$Parcelable.BinderTodoVOParcelCreator CREATOR = new BinderTodoVO$$Parcelable.BinderTodoVOParcelCreator();

    public BinderTodoVO$$Parcelable(BinderTodoVO vo) {
        this.vo = vo;
    }

    public BinderTodoVO$$Parcelable(Parcel parcel) {
        BinderTodoVO result;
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
    public BinderTodoVO getParcel() {
        return this.vo;
    }

    private BinderTodoVO readVo(Parcel parcel) {
        BinderTodoVO vo = new BinderTodoVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    /**
     * readVo reads these two strings in this exact order.
     */
    private void writeVo(BinderTodoVO vo, Parcel parcel, int flags) {
        parcel.writeString(vo.getItemId());
        parcel.writeString(vo.getObjectId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writing -1 and nothing more for null lets the reader restore null instead of an empty
        // object.
        if (this.vo == null) {
            parcel.writeInt(-1);
        }
        else {
            parcel.writeInt(1);
            this.writeVo(this.vo, parcel, flags);
        }
    }

    public static final class BinderTodoVOParcelCreator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
        @Override
        public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel) {
            return new BinderTodoVO$$Parcelable(parcel);
        }

        @Override
        public BinderTodoVO$$Parcelable[] newArray(int size) {
            return new BinderTodoVO$$Parcelable[size];
        }
    }
}
