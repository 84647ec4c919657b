/*
 * Holds a user binder's ids for the UI and converts both ways with the UserBinder entity: the
 * entity's id becomes itemId and objectId is copied unchanged.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

public class UserBinderVO extends EntityVO {

    public static final String KEY = "UserBinderVO";

    public UserBinderVO() {}

    /**
     * Argument order is object id, then item id.
     */
    public UserBinderVO(String objId, String itemId) {
        setObjectId(objId);
        setItemId(itemId);
    }

    public void copyFrom(UserBinder binder) {
        setObjectId(binder.getObjectId());
        setItemId(binder.getId());
    }

    public UserBinder toUserBinder() {
        UserBinder binder = new UserBinder();
        binder.setObjectId(this.getObjectId());
        binder.setId(this.getItemId());
        return binder;
    }
}
