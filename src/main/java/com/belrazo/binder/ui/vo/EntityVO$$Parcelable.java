/*
 * Carries one EntityVO, or null, across an Android Parcel. writeToParcel writes a presence int (-1
 * for null, 1 otherwise) followed by itemId and objectId. The Parcel constructor reads the int and
 * then the two strings in that same order. CREATOR is the static field Android uses to rebuild
 * instances and arrays.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable
        implements Parcelable, ParcelWrapper<EntityVO>
{

    public static final EntityVOCreator CREATOR = new EntityVOCreator();

    private EntityVO entity;

    public EntityVO$$Parcelable(EntityVO entity) {
        this.entity = entity;
    }

    public EntityVO$$Parcelable(Parcel in) {
        // A marker of -1 restores a null entity without reading any strings; any other value reads
        // both ids.
        this.entity = in.readInt() == -1 ? null : readEntityVO(in);
    }

    private EntityVO readEntityVO(Parcel in) {
        EntityVO entityVO = new EntityVO();

        entityVO.setItemId(in.readString());
        entityVO.setObjectId(in.readString());

        return entityVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, final int flags) {
        parcel.writeInt((entity == null) ? -1 : 1);
        if(entity != null) {
            writeEntityVO(entity, parcel, flags);
        }
    }

    @Override
    public EntityVO getParcel() {
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match readEntityVO, or the two ids come back swapped.
     */
    private void writeEntityVO (EntityVO entityVO, Parcel parcel, final int flags) {
        parcel.writeString(entityVO.getItemId());
        parcel.writeString(entityVO.getObjectId());
    }

    public static final class EntityVOCreator implements Parcelable.Creator<EntityVO$$Parcelable> {
        @Override
        public EntityVO$$Parcelable createFromParcel(Parcel parcel) {
            return new EntityVO$$Parcelable(parcel);
        }

        @Override
        public EntityVO$$Parcelable[] newArray(int size) {
            return new EntityVO$$Parcelable[size];
        }
    }
}
