/*
 * Copies a BinderMember's objectId and id into objectId and itemId. toBinderMember reverses this
 * into a new BinderMember through the inherited getters.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

public class BinderMemberVO extends EntityVO {

    public static final String KEY = "BinderMemberVO";

    public void copyFrom(BinderMember member) {
        setObjectId(member.getObjectId());
        setItemId(member.getId());
    }

    public BinderMember toBinderMember() {

        BinderMember feed = new BinderMember();

        feed.setId(super.getItemId());
        feed.setObjectId(super.getObjectId());

        return feed;
    }

}
