/*
 * Shared base for mention interactors, built like the favorites one but on the mentionmes
 * property. init stores the entity and callback, retrieveMentionFeeds fetches the list once, and
 * subscribe keeps a long-lived subscription whose initial and update replies go to the two
 * abstract handlers. removeMention sends USER_REMOVE_MENTIONME for one feed and reports success,
 * or the server's error code and description, through an optional callback. cleanup empties the
 * subclass maps and drops the subscription listener.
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

public abstract class AbsMentionsInteractor implements MentionsInteractor {
    private static final String TAG = "AbsMentionsInteractor";

    protected MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    protected Map<String, BinderFeed> mFeeds = new HashMap<>();
    protected Map<String, String> mInnerBinderMap = new HashMap<>();

    protected EntityBase mEntity;
    protected OnMentionFeedCallback mOnMentionMeFeedCallback;

    private String subscribeId;

    @Override
    public <T extends EntityBase> void init(T entity,
                                            OnMentionFeedCallback onMentionMeFeedCallback) {
        this.mEntity = entity;
        this.mOnMentionMeFeedCallback = onMentionMeFeedCallback;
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

    protected abstract void handleMentionsResponse(JsonResponse response,
                                                   final Callback<List<BinderFeed>> callback);

    @Override
    public void removeMention(BinderFeed feed, final Callback<Void> callback) {
        // A null feed is rejected with an exception; init must also have run, since mEntity
        // supplies the object id below.
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest req = new JsonRequest("USER_REMOVE_MENTIONME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("mention_board_id", feed.getObjectId());

        Log.i(TAG, "removeMention(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The callback is optional; when it is null the result is discarded.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        // Any code other than SUCCESS is reported through onError with the
                        // server's code and description.
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveMentionFeeds(final Callback<List<BinderFeed>> callback) {
        // Without init this returns silently, so the callback is never called.
        if (mEntity == null) {
            Log.w(TAG, "retrieveMentionFeeds(), no entity!");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mEntity.getObjectId());
        req.addDataItem("property", "mentionmes");

        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMentionsResponse(response, callback);
            }
        });
    }

    @Override
    public void subscribe(final Callback<List<BinderFeed>> callback) {
        // The one-argument form always asks for the initial feeds by passing true.
        subscribe(callback, true);
    }

    @Override
    public void subscribe(final Callback<List<BinderFeed>> callback, boolean assignFeeds) {
        if (mEntity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        // Removes the previous listener so each call leaves exactly one registered.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // Registered before sending so the listener is already in place when replies arrive;
        // onExecute replies go to handleMentionsResponse with the callback, and onResponse replies
        // go to handleMentionsUpdate.
        mBinderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleMentionsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMentionsUpdate(response);
            }
        });
        // The subscription id serves as both the request id and the listener key, which
        // unsubscribe relies on.
        req.setRequestId(subscribeId);
        req.setObjectId(mEntity.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "mentionmes");
        req.addOptionItem("is_initall_mentiones", assignFeeds);

        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    protected abstract void handleMentionsUpdate(JsonResponse response);

    /**
     * Local only: the listener is unregistered and the id cleared, with no request to the server.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            mBinderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
