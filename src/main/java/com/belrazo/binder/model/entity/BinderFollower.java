package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.g_2;

/**
 * Entity wrapper whose getters read live properties by key; linked objects are cached and rebuilt
 * only when the stored id changes.
 */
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
        // An empty actor id clears the cache and returns null, so callers must handle null.
        if (g_2.i(actorId)) {
            actor = null;
        } else if (null == actor || !g_2.f(actor.getId(), actorId)) {
            actor = new UserObject(mObjectId, actorId);
        }
        return actor;
    }

    public BinderFlow getFlow() {
        String followId = super.getProperty("current_flow");
        if (g_2.i(followId)) {
            flow = null;
        } else if (null == flow || !g_2.f(flow.getId(), followId)) {
            flow = new BinderFlow();
            flow.setId(followId);
            flow.setObjectId(mObjectId);
        }
        return flow;
    }
}
