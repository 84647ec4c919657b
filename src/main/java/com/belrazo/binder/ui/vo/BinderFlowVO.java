/*
 * Maps a BinderFlow entity to and from this view object. The entity id becomes itemId, objectId
 * stays objectId, and toBinderFlow builds a new entity the reverse way.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

public class BinderFlowVO extends EntityVO {

    public static final String KEY = "BinderFlowVO";

    public void copyFrom(BinderFlow feed) {
        setObjectId(feed.getObjectId());
        setItemId(feed.getId());
    }

    public BinderFlow toBinderFlow() {

        BinderFlow feed = new BinderFlow();

        feed.setObjectId(getObjectId());
        feed.setId(getItemId());

        return feed;
    }

}
