/*
 * Declares what a team profile needs: a team and change listener set through init, subscriptions
 * to the team and its members, and one-shot calls to add, remove or promote members, rename, leave
 * or delete the team. Each call reports through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

public interface TeamProfileInteractor extends Interactor {
    void init(UserTeam team, OnTeamProfileCallback callback);

    void cleanup();

    void subscribe();

    void unsubscribe();

    void subscribeTeamMembers(Callback<List<TeamMember>> callback);

    void addMembers(InviteesVO invitees, Callback<Void> callback);

    void updateTeamName(String name, Callback<UserTeam> callback);

    void removeMember(TeamMember teamMember, Callback<TeamMember> callback);

    void leaveTeam(Callback<Void> callback);

    void deleteTeam(Callback<UserTeam> callback);

    void setAsTeamOwner(TeamMember teamMember, Callback<TeamMember> callback);

    /**
     * Receives team changes pushed while subscribed. Member changes arrive as lists, and an owner
     * change arrives as the new owner.
     */
    interface OnTeamProfileCallback {

        void onTeamUpdated();

        void onTeamMembersUpdated(List<TeamMember> updatedMembers);

        void onTeamMembersAdded(List<TeamMember> addedMembers);

        void onTeamMembersRemoved(List<TeamMember> removedMembers);

        void onTeamOwnerChanged(TeamMember newOwner);
    }
}
