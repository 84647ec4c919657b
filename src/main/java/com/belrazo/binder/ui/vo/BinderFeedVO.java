/*
 * Converts between a BinderFeed entity and this view object, mapping the entity's id to itemId and
 * its objectId to objectId in both directions.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

public class BinderFeedVO extends EntityVO {
    public static final String KEY = "BinderFeedVO";

    public void copyFrom(BinderFeed feed) {
        setObjectId(feed.getObjectId());
        setItemId(feed.getId());
    }

    public BinderFeed toBinderFeed() {
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(getObjectId());
        feed.setId(getItemId());
        return feed;
    }
}
