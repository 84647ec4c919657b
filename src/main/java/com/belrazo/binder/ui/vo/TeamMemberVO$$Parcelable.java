/*
 * Wraps a TeamMemberVO as a Parcelable and ParcelWrapper so it can be passed between Android
 * components. Only the item id and object id are carried: a marker of -1 for null or 1 for
 * present, then the two strings in the order writeTeamMemberVO puts them and readTeamMemberVO
 * takes them.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TeamMemberVO$$Parcelable
    implements Parcelable, ParcelWrapper<TeamMemberVO> {
  public TeamMemberVO$$Parcelable(Parcel source) {
    vo = (source.readInt() == -1) ? null : readTeamMemberVO(source);
  }
  
  private TeamMemberVO readTeamMemberVO(Parcel parcel) {
    
    TeamMemberVO teamMemberVO = new TeamMemberVO();
    teamMemberVO.setItemId(parcel.readString());
    teamMemberVO.setObjectId(parcel.readString());
    return teamMemberVO;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(Parcel parcel, int flags) {
    if (vo == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      writeTeamMemberVO(vo, parcel, flags);
    }
  }
  
  /**
   * Item id must stay before object id; readTeamMemberVO reads them in that order, and changing
   * only one side would swap the two values.
   */
  private void writeTeamMemberVO(TeamMemberVO teamMemberVO, Parcel parcel, int flags) {
    parcel.writeString(teamMemberVO.getItemId());
    parcel.writeString(teamMemberVO.getObjectId());
  }
  
  /**
   * Android finds this CREATOR by name to rebuild the wrapper from a Parcel.
   */
  public static final ParcelableCreator CREATOR = new ParcelableCreator();

  public static final class ParcelableCreator
      implements Parcelable.Creator<TeamMemberVO$$Parcelable> {
    @Override public TeamMemberVO$$Parcelable createFromParcel(Parcel parcel) {
      return new TeamMemberVO$$Parcelable(parcel);
    }
    
    @Override public TeamMemberVO$$Parcelable[] newArray(int size) {
      return new TeamMemberVO$$Parcelable[size];
    }
  }
  
  private TeamMemberVO vo;
  
  public TeamMemberVO$$Parcelable(TeamMemberVO teamMemberVO) {
    this.vo = teamMemberVO;
  }

  @Override
  public TeamMemberVO getParcel() {
    return vo;
  }
}
