/*
 * Translates between the team value object and the UserTeam entity, where the entity's id becomes
 * itemId and objectId is copied directly.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

public class UserTeamVO extends EntityVO {

    public static final String KEY = "UserTeamVO";

    public void copyFrom(UserTeam team) {
        setObjectId(team.getObjectId());
        setItemId(team.getId());
    }

    public UserTeam toUserTeam() {
        UserTeam team = new UserTeam();
        team.setId(this.getItemId());
        team.setObjectId(this.getObjectId());
        return team;
    }
}
