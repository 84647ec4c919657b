/*
 * Converts a user object between its UI value form and the UserObject entity, pairing the entity's
 * id with itemId and copying objectId unchanged.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

public class UserObjectVO extends EntityVO {

    public static final String KEY = "UserObjectVO";

    public void copyFrom(UserObject object) {
        setObjectId(object.getObjectId());
        setItemId(object.getId());
    }

    public UserObject toUserObject() {
        UserObject o = new UserObject();
        o.setId(this.getItemId());
        o.setObjectId(this.getObjectId());
        return o;
    }
}
