package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * The latest article of a subscription app: its board's last feed.
 */
public class SubscriptionArticle {
    private final BinderFeed feed;

    public SubscriptionArticle(BinderFeed feed) {
        this.feed = feed;
    }

    public long getTimestamp() {
        return feed.getTimestamp();
    }
}
