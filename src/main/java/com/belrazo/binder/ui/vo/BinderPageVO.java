/*
 * Converts between a BinderPage entity and this view object in both directions. objectId is copied
 * directly and the entity id is mapped to itemId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

public class BinderPageVO extends EntityVO {

    public static final String KEY = "BinderPageVO";

    public void copyFrom(BinderPage feed) {
        setObjectId(feed.getObjectId());
        setItemId(feed.getId());
    }

    public BinderPage toBinderPage() {

        BinderPage feed = new BinderPage();

        feed.setObjectId(getObjectId());
        feed.setId(getItemId());

        return feed;
    }

}
