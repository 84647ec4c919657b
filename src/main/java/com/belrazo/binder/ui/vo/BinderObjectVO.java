/*
 * Holds a binder object's ids, including an innerObjectId, and converts to and from a BinderObject
 * entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;

public class BinderObjectVO extends EntityVO {

    public static final String KEY = "BinderObjectVO";
    private String innerObjectId;

    public void copyFrom(BinderObject feed) {
        setObjectId(feed.getObjectId());
        setItemId(feed.getId());
        // innerObjectId receives the same value as objectId here; toBinderObject does not copy it
        // back to the entity.
        setInnerObjectId(feed.getObjectId());
    }

    public String getInnerObjectId() {
        return innerObjectId;
    }

    public void setInnerObjectId(String innerObjectId) {
        this.innerObjectId = innerObjectId;
    }

    public BinderObject toBinderObject() {
        BinderObject feed = new BinderObject();
        feed.setObjectId(getObjectId());
        feed.setId(getItemId());
        return feed;
    }

}
