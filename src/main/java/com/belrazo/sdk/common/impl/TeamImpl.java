/*
 * Adapts a binder-layer UserTeam to the SDK Team interface. The constructor reads the id and name
 * and wraps every TeamMember in a UserImpl once, so the getters only return cached values.
 * Parceling carries just the team's id and object id, and the creator rebuilds a bare UserTeam
 * from those two strings before running the same constructor on it.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class TeamImpl implements Team {

    public static final Parcelable.Creator<TeamImpl> CREATOR = new Parcelable.Creator<TeamImpl>() {
        @Override
        public TeamImpl createFromParcel(Parcel parcel) {
            return createTeam(parcel);
        }

        @Override
        public TeamImpl[] newArray(int i) {
            return createTeamArray(i);
        }

        public TeamImpl[] createTeamArray(int i) {
            return new TeamImpl[i];
        }

        // Reads the strings in the order writeToParcel writes them, id first and object id second;
        // swapping either side would put each value into the other's setter.
        public TeamImpl createTeam(Parcel parcel) {
            UserTeam userTeam = new UserTeam();
            userTeam.setId(parcel.readString());
            userTeam.setObjectId(parcel.readString());
            return new TeamImpl(userTeam);
        }
    };

    private final UserTeam team;

    private final String teamId;

    private final String teamName;

    private final List<User> members;

    private final User owner;

    public TeamImpl(UserTeam team) {
        this.team = team;
        this.teamId = team.getTeamId();
        this.teamName = this.team.getName();
        this.members = buildMembers();
        this.owner = findOwner();
    }

    private List<User> buildMembers() {
        List<User> result = new ArrayList<>();
        if (this.team == null) {
            return result;
        }
        List<TeamMember> members = this.team.getMembers();
        for (TeamMember member : members) {
            User user = new UserImpl(member);
            result.add(user);
        }
        return result;
    }

    /**
     * Returns the first member flagged as owner, or null when none is; the break means a later
     * owner flag is ignored. The owner is a separate UserImpl from its entry in members, but
     * UserImpl.equals compares the wrapped object, so the two compare equal.
     */
    private User findOwner() {
        User result = null;
        List<TeamMember> members = this.team.getMembers();
        for (TeamMember member : members) {
            if (member.isOwner()) {
                UserImpl owner = new UserImpl(member);
                result = owner;
                break;
            }
        }
        return result;
    }

    @Override
    public List<User> getMembers() {
        return this.members;
    }

    @Override
    public User getOwner() {
        return this.owner;
    }

    @Override
    public String getTeamId() {
        return this.teamId;
    }

    @Override
    public String getTeamName() {
        return this.teamName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only these two identifiers cross the parcel; name, members and owner on the receiving
        // side are rebuilt from the UserTeam made in createTeam.
        parcel.writeString(team.getId());
        parcel.writeString(team.getObjectId());
    }
}
