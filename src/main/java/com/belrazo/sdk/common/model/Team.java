package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable team record exposing id, owner, name and members, so it can be handed between Android
 * components.
 */
public interface Team extends Parcelable {

    /**
     * Get team id
     * @return Id of team.
     */
    String getTeamId();

    /**
     * Get team owner.
     * @return The user object of team owner.
     */
    User getOwner();

    /**
     * Get team name
     * @return The name of team.
     */
    String getTeamName();

    /**
     * Get team member list.
     * @return The list of user objects in team.
     */
    List<User> getMembers();

}
