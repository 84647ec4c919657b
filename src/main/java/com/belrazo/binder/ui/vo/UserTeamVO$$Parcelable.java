/*
 * Adapts a UserTeamVO to Android's Parcel mechanism while also serving as a Parceler
 * ParcelWrapper. Only the item id and object id cross the boundary. writeToParcel writes a marker
 * and the two strings, and the Parcel constructor, invoked by CREATOR, reads them back into a new
 * UserTeamVO.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable implements Parcelable, ParcelWrapper<UserTeamVO> {
    private UserTeamVO teamVO;

    public UserTeamVO$$Parcelable(UserTeamVO teamVO) {
        this.teamVO = teamVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes -1 for a null team and 1 before the fields otherwise; the reader tests only for
        // -1.
        if (teamVO == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writeVO(teamVO, parcel, i);
        }
    }

    private void writeVO(UserTeamVO teamVO, Parcel parcel, int i) {
        parcel.writeString(teamVO.getItemId());
        parcel.writeString(teamVO.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserTeamVO getParcel() {
        return teamVO;
    }

    public static final UserTeamVOCreator CREATOR = new UserTeamVOCreator();

    public static final class UserTeamVOCreator implements Creator<UserTeamVO$$Parcelable> {
        @Override
        public UserTeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserTeamVO$$Parcelable(parcel);
        }

        @Override
        public UserTeamVO$$Parcelable[] newArray(int size) {
            return new UserTeamVO$$Parcelable[size];
        }
    }

    public UserTeamVO$$Parcelable(Parcel parcel) {
        this.teamVO = parcel.readInt() == -1 ?
                            null : readFromParcel(parcel);
    }

    /**
     * Reads item id then object id, mirroring writeVO; changing one side alone would swap the ids.
     */
    private UserTeamVO readFromParcel(Parcel parcel) {
        UserTeamVO teamVO = new UserTeamVO();
        teamVO.setItemId(parcel.readString());
        teamVO.setObjectId(parcel.readString());
        return teamVO;
    }
}
