package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people to invite, by email, user id, unique id, team id, or unique ids grouped under their
 * org id. It travels between screens as a Parcelable extra under KEY.
 */
public class InviteesVO implements Parcelable {
    public static final String KEY = "InviteesVO";

    private List<String> emails;
    private List<String> userIds;
    private List<String> uniqueIds;
    private List<String> teamIds;
    private Map<String, List<String>> orgIds;

    public InviteesVO() {
    }

    protected InviteesVO(Parcel in) {
        emails = in.createStringArrayList();
        userIds = in.createStringArrayList();
        uniqueIds = in.createStringArrayList();
        teamIds = in.createStringArrayList();
        int orgCount = in.readInt();
        if (orgCount >= 0) {
            orgIds = new HashMap<>();
            for (int i = 0; i < orgCount; i++) {
                String orgId = in.readString();
                orgIds.put(orgId, in.createStringArrayList());
            }
        }
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(teamIds);
        // -1 marks a null map, so it comes back null rather than empty.
        if (orgIds == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(orgIds.size());
            for (Map.Entry<String, List<String>> entry : orgIds.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        }
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
