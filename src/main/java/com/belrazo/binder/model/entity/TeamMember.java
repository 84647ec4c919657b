/*
 * Holds a user's membership in a team, read-only over stored properties. The team id comes from
 * the group_id key, along with the team name, the owner flag, and the org id and name.
 */
package com.belrazo.binder.model.entity;

public class TeamMember extends UserObject {
    public TeamMember() {
    }

    public TeamMember(String userId, String pageId) {
        super(userId, pageId);
    }

    public String getTeamId() {
        return super.getProperty("group_id");
    }

    public String getTeamName() {
        return super.getProperty("team_name");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    @Override
    public String getOrgId() {
        return super.getProperty("org_id");
    }

    @Override
    public String getOrgName() {
        return super.getProperty("org_name");
    }
}
