/*
 * Moves a user category's ids between the UI value object and the UserCategory entity: the
 * entity's id maps to itemId, and objectId passes straight through.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

public class UserCategoryVO extends EntityVO {

    public static final String KEY = "UserCategoryVO";

    public void copyFrom(UserCategory cat) {
        setObjectId(cat.getObjectId());
        setItemId(cat.getId());
    }

    public UserCategory toUserCategory() {
        UserCategory cat = new UserCategory();
        cat.setObjectId(this.getObjectId());
        cat.setId(this.getItemId());
        return cat;
    }
}
