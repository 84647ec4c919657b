/*
 * Reads a binder member's times, role, picture sequences, status, kind and team from stored
 * properties. The role comes from one access_type value compared with fixed codes, and the kind
 * comes from the inherited getType(). The team is a cached wrapper that is rebuilt only when the
 * stored group id changes.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderMember extends UserObject {
    private UserTeam team;

    public long getCreateTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public boolean isDelegate() {
        return super.getPropertyBoolValue("is_owner_delegate");
    }

    /**
     * An access_type of 300 is owner, 200 is editor and 100 is viewer; any other value makes all
     * three checks false.
     */
    public boolean isOwner() {
        return 300 == readAccessType();
    }

    public boolean isEditor() {
        return 200 == readAccessType();
    }

    public boolean isViewer() {
        return 100 == readAccessType();
    }

    private int readAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public long getPictureSequence() {
        return super.getPropertyLongValue("picture_sequence");
    }

    public long getPicture2xSequence() {
        return super.getPropertyLongValue("picture2x_sequence");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public boolean isOrg() {
        return super.getType() == 2;
    }

    public boolean isTeam() {
        return super.getType() == 1;
    }

    public boolean isOrgMember() {
        return super.getType() == 3;
    }

    /**
     * Only types 1 and 2 are excluded, so type 3 (org member), type 4 and any other value count as
     * personal.
     */
    public boolean isPersonal() {
        return !isTeam() && !isOrg();
    }

    public boolean isBot() {
        return this.getLoginType() == 100;
    }

    public String getTeamName() {
        return super.getProperty("team_name");
    }

    public UserTeam getTeam() {
        String groupId = super.getProperty("group");
        if (StringUtils.isEmpty(groupId)) {
            team = null;
        } else if (null == team || !StringUtils.equals(team.getId(), groupId)) {
            team = new UserTeam();
            team.setId(groupId);
            // The team's object id is the signed-in user's id from the SDK, not this member's
            // object id.
            team.setObjectId(mBinderSdk.getUserId());
        }
        return team;
    }

    @Override
    public String getOrgId() {
        // Type 4 reads org_id; every other type falls back to board_user_group_id.
        if (super.getType() == 4) {
            return super.getProperty("org_id");
        } else {
            return super.getProperty("board_user_group_id");
        }
    }

    public int getNotificationLevel() {
        return super.getPropertyIntValue("push_notification_level");
    }
}
