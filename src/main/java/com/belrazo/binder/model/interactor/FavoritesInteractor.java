/*
 * Declares favorites operations over binder feeds: init takes a model and a change callback,
 * retrieval and subscription deliver feed lists through Callback, and unfavoriteFeed removes one
 * feed.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface FavoritesInteractor extends Interactor {

    /**
     * Receives created, updated and deleted feed batches as separate calls.
     */
    interface OnFavoriteFeedCallback {

        void onFavoriteFeedsCreated(List<BinderFeed> feeds);

        void onFavoriteFeedsUpdated(List<BinderFeed> feeds);

        void onFavoriteFeedsDeleted(List<BinderFeed> feeds);
    }

    void cleanup();

    public <T extends EntityBase> void init(T model, OnFavoriteFeedCallback callback);

    void subscribe(final Callback<List<BinderFeed>> callback);

    void retrieveFavoriteFeeds(final Callback<List<BinderFeed>> callback);

    void unfavoriteFeed(BinderFeed feed, Callback<Void> callback);
}
