/*
 * Fills in the two response hooks of AbsFavoritesInteractor, using its inherited SDK, feed cache,
 * binder-to-feed map and change callback. Each favorite arrives as a binder id. Its feed id is
 * that binder's "last_feed" property, read from the SDK when the item is handled, and the cache
 * key is the binder id and feed id joined together. handleFavoritesResponse returns the feeds for
 * one full list. handleFavoritesUpdate applies ADD, UPDATE and DELETE items and reports them as
 * batches.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserFavoritesInteractorImpl extends AbsFavoritesInteractor {
    private static final String TAG = AbsFavoritesInteractor.class.getSimpleName();

    @Override
    protected void handleFavoritesResponse(JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> favoriteFeeds = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("favorites");
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData data : dataList) {
                        String binderId = data.stringValueWithKey("id");
                        // The key is a plain concatenation: binder "b1" with last feed "f9" gives
                        // "b1f9". If last_feed has changed since the entry was cached, a different
                        // key forms and a new BinderFeed is created.
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);
                            mFeeds.put(binderId + feedId, feed);
                            // Records which feed id was used for this binder, so that a later
                            // DELETE can rebuild the key without reading last_feed again. It is
                            // written only when a new entry is created.
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        // The result holds only the feeds in this reply, in reply order, reusing
                        // cached objects. Stale entries stay in mFeeds.
                        favoriteFeeds.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(favoriteFeeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleFavoritesUpdate(final JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        // A failed push is dropped without any callback.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> addedFavoriteFeeds = null;
            List<BinderFeed> updatedFavoriteFeeds = null;
            List<BinderFeed> deletedFavoriteFeeds = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataList = data.datasWithKey("favorites");
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData jsonData : dataList) {
                        String binderId = jsonData.stringValueWithKey("id");
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        String operation = jsonData.stringValueWithKey("operation");
                        // An ADD reuses an existing entry and still reports it as created. An
                        // UPDATE for an uncached key is skipped.
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = mFeeds.get(binderId + feedId);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                mFeeds.put(binderId + feedId, feed);
                                mInnerBinderMap.put(binderId, feedId);
                            }
                            if (addedFavoriteFeeds == null) {
                                addedFavoriteFeeds = new ArrayList<>();
                            }
                            addedFavoriteFeeds.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = mFeeds.get(binderId + feedId);
                            if (feed != null) {
                                if (updatedFavoriteFeeds == null) {
                                    updatedFavoriteFeeds = new ArrayList<>();
                                }
                                updatedFavoriteFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE uses the stored feed id rather than the freshly read one,
                            // because last_feed may have moved on. Binders with no stored id are
                            // ignored.
                            String feedId2 = mInnerBinderMap.remove(binderId);
                            if (feedId2 != null) {
                                BinderFeed feed = mFeeds.remove(binderId + feedId2);
                                if (feed != null) {
                                    if (deletedFavoriteFeeds == null) {
                                        deletedFavoriteFeeds = new ArrayList<>();
                                    }
                                    deletedFavoriteFeeds.add(feed);
                                }
                            }
                        }
                    }
                }
            }
            // Each non-empty batch is delivered once, always in the order created, updated,
            // deleted.
            if (mOnFavoriteFeedCallback != null) {
                if (addedFavoriteFeeds != null && !addedFavoriteFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsCreated(addedFavoriteFeeds);
                }
                if (updatedFavoriteFeeds != null && !updatedFavoriteFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsUpdated(updatedFavoriteFeeds);
                }
                if (deletedFavoriteFeeds != null && !deletedFavoriteFeeds.isEmpty()) {
                    mOnFavoriteFeedCallback.onFavoriteFeedsDeleted(deletedFavoriteFeeds);
                }
            }
        }
    }
}
