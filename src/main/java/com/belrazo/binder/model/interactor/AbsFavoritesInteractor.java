/*
 * Shared base for favorites interactors. init stores the entity and feed callback,
 * retrieveFavoriteFeeds runs a one-off RETRIEVE_LIST of the entity's favorites, and subscribe
 * opens a long-lived subscription to the same list. Subclasses parse list results in
 * handleFavoritesResponse and subscription updates in handleFavoritesUpdate, and can use the two
 * maps, which cleanup empties before dropping the subscription. init must come before retrieve or
 * subscribe; otherwise they log a warning and return without calling the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsFavoritesInteractor implements FavoritesInteractor {
    private static final String TAG = "AbsFavoritesInteractor";

    protected MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    protected Map<String, BinderFeed> mFeeds = new HashMap<>();
    protected Map<String, String> mInnerBinderMap = new HashMap<>();

    protected EntityBase mEntity;
    protected OnFavoriteFeedCallback mOnFavoriteFeedCallback;

    /**
     * Holds the request id of the current subscription, which is also the key of its registered
     * listener; it is null when not subscribed.
     */
    private String subscribeId;

    @Override
    public <T extends EntityBase> void init(T entity,
                                            OnFavoriteFeedCallback onFavoriteFeedCallback) {
        this.mEntity = entity;
        this.mOnFavoriteFeedCallback = onFavoriteFeedCallback;
    }

    @Override
    public void cleanup() {
        if (mFeeds != null) {
            mFeeds.clear();
        }
        if (mInnerBinderMap != null) {
            mInnerBinderMap.clear();
        }
        unsubscribe();
    }

    protected abstract void handleFavoritesResponse(JsonResponse response,
                                                    final Callback<List<BinderFeed>> callback);

    @Override
    public void unfavoriteFeed(BinderFeed feed, final Callback<Void> callback) {
        Log.i(TAG, "unfavoriteFeed()");
        // Delegates to a fresh BinderFeedsInteractorImpl with the favorite flag set to false; the
        // feed maps here are not touched.
        new BinderFeedsInteractorImpl().setFavorite(feed, false, callback);
    }

    @Override
    public void retrieveFavoriteFeeds(final Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "retrieveFavoriteFeeds(), no entity!");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "favorites");

        Log.i(TAG, "retrieveFavoriteFeeds(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFavoritesResponse(response, callback);
            }
        });
    }

    @Override
    public void subscribe(final Callback<List<BinderFeed>> callback) {
        if (mEntity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        // Drops any earlier subscription listener first, so repeated calls keep a single
        // registered listener.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // Registered before the request is sent so the listener is in place when replies arrive;
        // onExecute replies go to the list handler with the callback, and onResponse replies go to
        // the update handler.
        mBinderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleFavoritesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFavoritesUpdate(response);
            }
        });
        // The same id serves as the request id and the listener key, which is how unsubscribe
        // finds the listener.
        req.setRequestId(subscribeId);
        req.setObjectId(mEntity.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "favorites");

        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    protected abstract void handleFavoritesUpdate(JsonResponse response);

    /**
     * Only unregisters the local listener and clears the id; no request is sent to the server.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
