/*
 * Converts between a TeamMember entity and this view object by copying two ids: the entity's id
 * becomes itemId and its objectId stays objectId, and toTeamMember reverses that mapping into a
 * new entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

/**
 * Define a view object of TeamMember
 *
 */
public class TeamMemberVO extends EntityVO {
    public TeamMemberVO() {
        super();
    }

    public void copyFrom(TeamMember user) {
        setObjectId(user.getObjectId());
        setItemId(user.getId());
    }

    public TeamMember toTeamMember() {
        TeamMember userVO =new TeamMember();
        userVO.setId(getItemId());
        userVO.setObjectId(getObjectId());
        return userVO;
    }

}
