/*
 * Turns favorites replies from the server into cached BinderFeed objects and reports them to
 * listeners. Both handlers read the "favorites" array from a successful JsonResponse and look each
 * entry up by its "id" in the inherited mFeeds cache. A feed first seen in the full load is
 * therefore the same instance that later change pushes report. handleFavoritesResponse answers one
 * request through its callback, while handleFavoritesUpdate applies pushed ADD, UPDATE and DELETE
 * operations to the cache and notifies mOnFavoriteFeedCallback. New feeds are stamped with the
 * object id of the inherited mEntity.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderFavoritesInteractorImpl extends AbsFavoritesInteractor {
    private static final String LOG_TAG = BinderFavoritesInteractorImpl.class.getSimpleName();

    /**
     * Builds the result in server order and reuses a cached feed instead of recreating it, so an
     * id listed twice appears twice as the same instance. With a null response it only logs, and
     * the callback is not called. A non-success code goes to onError with the server's code and
     * description.
     */
    @Override
    protected void handleFavoritesResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }
        // load success
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Starts empty, so a success with no data or an empty favorites array still completes
            // with an empty list rather than null.
            List<BinderFeed> result = new ArrayList<BinderFeed>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> favorites = data.datasWithKey("favorites");
                if (favorites != null && !favorites.isEmpty()) {
                    for (JsonResponseData favoriteData : favorites) {
                        String favoriteId = favoriteData.stringValueWithKey("id");
                        BinderFeed favoriteFeed = mFeeds.get(favoriteId);
                        // On a cache miss the new feed is put in mFeeds before it is returned, so
                        // a later UPDATE or DELETE for this id finds it.
                        if (favoriteFeed == null) {
                            // create new feed
                            favoriteFeed = new BinderFeed();
                            favoriteFeed.setObjectId(mEntity.getObjectId());
                            favoriteFeed.setId(favoriteId);
                            mFeeds.put(favoriteId, favoriteFeed);
                        }
                        result.add(favoriteFeed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed changes and has no caller callback. A non-success response is dropped without
     * logging.
     */
    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }
        // load success
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // Each list is created lazily and stays null when no entry of its kind occurs; the
            // null-and-empty checks before notifying rely on this.
            List<BinderFeed> createdFavorites = null;
            List<BinderFeed> updatedFavorites = null;
            List<BinderFeed> deletedFavorites = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> favorites = data.datasWithKey("favorites");
                if (favorites != null && !favorites.isEmpty()) {
                    for (JsonResponseData favoriteData : favorites) {
                        String favoriteId = favoriteData.stringValueWithKey("id");
                        String operation = favoriteData.stringValueWithKey("operation");
                        // ADD reuses a cached feed if one exists, so a repeated ADD for the same
                        // id is reported as created again but does not replace the cached object.
                        if ("ADD".equals(operation)) {
                            BinderFeed favoriteFeed = mFeeds.get(favoriteId);
                            if (favoriteFeed == null) {
                                // create new feed
                                favoriteFeed = new BinderFeed();
                                favoriteFeed.setObjectId(mEntity.getObjectId());
                                favoriteFeed.setId(favoriteId);
                                mFeeds.put(favoriteId, favoriteFeed);
                            }
                            if (createdFavorites == null) {
                                createdFavorites = new ArrayList<BinderFeed>();
                            }
                            createdFavorites.add(favoriteFeed);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE only reports feeds already cached; an unknown id is ignored,
                            // not created. The cached object is listed as is, and no fields from
                            // the entry are copied into it.
                            BinderFeed favoriteFeed = mFeeds.get(favoriteId);
                            if (favoriteFeed != null) {
                                if (updatedFavorites == null) {
                                    updatedFavorites = new ArrayList<BinderFeed>();
                                }
                                updatedFavorites.add(favoriteFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both drops the feed from the cache and returns it, so
                            // deleting an unknown id yields nothing to report. Entries with any
                            // other operation value are skipped.
                            BinderFeed favoriteFeed = mFeeds.remove(favoriteId);
                            if (favoriteFeed != null) {
                                if (deletedFavorites == null) {
                                    deletedFavorites = new ArrayList<BinderFeed>();
                                }
                                deletedFavorites.add(favoriteFeed);
                            }
                        }
                    }
                }
            }
            // Listeners fire in the fixed order created, updated, deleted, each only for a
            // non-empty list. For example, entries {a, ADD} and {b, DELETE} with b cached give
            // onFavoriteFeedsCreated([a]), then onFavoriteFeedsDeleted([b]), and no update call.
            if (mOnFavoriteFeedCallback != null) {
                if (createdFavorites != null && !createdFavorites.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsCreated(createdFavorites);
                }
                if (updatedFavorites != null && !updatedFavorites.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updatedFavorites);
                }
                if (deletedFavorites != null && !deletedFavorites.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deletedFavorites);
                }
            }
        }
    }
}
