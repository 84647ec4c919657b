/*
 * Contract for fetching, removing and subscribing to the mention feeds of one entity, which init
 * binds together with a listener for created, updated and deleted feed batches; request results
 * arrive through Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface MentionsInteractor extends Interactor {
    <T extends EntityBase> void init(T binder, OnMentionFeedCallback mentionFeedCallback);

    void cleanup();

    void retrieveMentionFeeds(Callback<List<BinderFeed>> callback);

    void removeMention(BinderFeed mention, Callback<Void> callback);

    void subscribe(Callback<List<BinderFeed>> callback);

    void subscribe(Callback<List<BinderFeed>> callback, boolean removeCachedData);

    public interface OnMentionFeedCallback {
        void onMentionFeedsCreated(List<BinderFeed> mentionFeeds);
        void onMentionFeedsUpdated(List<BinderFeed> mentionFeeds);
        void onMentionFeedsDeleted(List<BinderFeed> mentionFeeds);
    };
}
