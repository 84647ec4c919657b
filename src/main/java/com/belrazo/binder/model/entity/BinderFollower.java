/*
 * Reads a follower's bookmark flag, access time, actor and current flow from stored properties.
 * Actor and flow are cached wrappers that are rebuilt only when the stored id changes.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderFollower extends EntityBase {

    private BinderFlow flow;
    private UserObject actor;

    public boolean isBookmarked() {
        return super.getPropertyBoolValue("is_bookmarked");
    }

    public long getAccessTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public UserObject getActor() {
        String actorId = super.getProperty("actor");
        if (StringUtils.isEmpty(actorId)) {
            actor = null;
        } else if (null == actor || !StringUtils.equals(actor.getId(), actorId)) {
            actor = new UserObject(mObjectId, actorId);
        }
        return actor;
    }

    public BinderFlow getFlow() {
        String followId = super.getProperty("current_flow");
        if (StringUtils.isEmpty(followId)) {
            flow = null;
        } else if (null == flow || !StringUtils.equals(flow.getId(), followId)) {
            flow = new BinderFlow();
            flow.setId(followId);
            flow.setObjectId(mObjectId);
        }
        return flow;
    }
}
