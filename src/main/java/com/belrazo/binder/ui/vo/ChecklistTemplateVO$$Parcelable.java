/*
 * Lets a ChecklistTemplateVO travel in an Android Parcel through the Parceler wrapper interface.
 * writeToParcel writes a presence marker and then the item id and object id. The Parcel
 * constructor, reached through CREATOR, reads the marker and rebuilds the object in the same
 * order. getParcel returns the wrapped object, or null when a null was written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ChecklistTemplateVO$$Parcelable implements Parcelable, ParcelWrapper<ChecklistTemplateVO> {
    private ChecklistTemplateVO vo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // -1 marks a null object; the reader treats any other marker as meaning the two strings
        // follow.
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(vo, parcel, i);
        }
    }

    @Override
    public ChecklistTemplateVO getParcel() {
        return vo;
    }

    private void writeVO(ChecklistTemplateVO checklistTemplateVO, Parcel parcel, int i) {
        parcel.writeString(checklistTemplateVO.getItemId());
        parcel.writeString(checklistTemplateVO.getObjectId());
    }

    public ChecklistTemplateVO$$Parcelable(ChecklistTemplateVO vo) {
        this.vo = vo;
    }

    public ChecklistTemplateVO$$Parcelable(Parcel parcel) {
        vo = parcel.readInt() == -1 ? null : readFromParcel(parcel);
    }

    /**
     * Reads must stay in the order writeVO writes, item id first and then object id, or the two
     * values swap.
     */
    private ChecklistTemplateVO readFromParcel(Parcel parcel) {
        ChecklistTemplateVO checklistTemplateVO = new ChecklistTemplateVO();
        String string = parcel.readString();
        checklistTemplateVO.setItemId(string);
        string = parcel.readString();
        checklistTemplateVO.setObjectId(string);
        return checklistTemplateVO;
    }

    public static final class ParcelableCreator
            implements Creator<ChecklistTemplateVO$$Parcelable> {
        @Override
        public ChecklistTemplateVO$$Parcelable createFromParcel(Parcel parcel) {
            return new ChecklistTemplateVO$$Parcelable(parcel);
        }

        @Override
        public ChecklistTemplateVO$$Parcelable[] newArray(int size) {
            return new ChecklistTemplateVO$$Parcelable[size];
        }
    }

    public static final ParcelableCreator CREATOR =
            new ParcelableCreator();
}
