/*
 * Turns server data about mentions of the current user into BinderFeed objects and keeps one
 * shared instance per feed id in the inherited mFeeds cache. handleMentionsResponse builds the
 * full list for a one-off request and answers through the given callback. handleMentionsUpdate
 * applies pushed ADD, UPDATE and DELETE operations to the same cache and reports each non-empty
 * group to the inherited mOnMentionMeFeedCallback. Both read the "mentionmes" array and stamp new
 * feeds with the object id of the inherited mEntity, so a feed made by one path is reused by the
 * other.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BinderMentionsInteractorImpl extends AbsMentionsInteractor {
    private final static String LOG_TAG = "BinderMentionsInteractorImpl";

    @Override
    protected void handleMentionsResponse(JsonResponse resp, Callback<List<BinderFeed>> cb) {
        // A null response is only logged; cb is not called in that case.
        if (resp == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // On success the callback always gets a list, empty when the data or the "mentionmes"
            // array is missing or empty.
            List<BinderFeed> results = new ArrayList<>();

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> mentions = data.datasWithKey("mentionmes");
                if (mentions != null && !mentions.isEmpty()) {
                    for (JsonResponseData m : mentions) {
                        String uid = m.stringValueWithKey("id");

                        // Looking in the cache first keeps one instance per id: if an id repeats
                        // in the array or was cached earlier, that same object is added to results
                        // again.
                        BinderFeed feed = mFeeds.get(uid);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(mEntity.getObjectId());
                            feed.setId(uid);
                            ((Map) mFeeds).put(uid, feed);
                        }

                        results.add(feed);
                    }
                }
            }

            if (cb != null) {
                cb.onCompleted(results);
            }
        } else {
            // Failures pass the server's error code and description straight to the callback.
            if (cb != null) {
                cb.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    @Override
    protected void handleMentionsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(LOG_TAG, "no response");
            return;
        }

        // Non-success responses are dropped here with no log and no callback.
        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // These lists are allocated only when an entry of their kind appears, so a null list
            // means nothing of that kind happened.
            List<BinderFeed> createdFeeds = null;
            List<BinderFeed> updatedFeeds = null;
            List<BinderFeed> deletedFeeds = null;

            JsonResponseData data = resp.getDatas();
            if (data != null) {
                List<JsonResponseData> mentions = data.datasWithKey("mentionmes");
                if (mentions != null && !mentions.isEmpty()) {
                    for (JsonResponseData m : mentions) {
                        String uid = m.stringValueWithKey("id");
                        String op = m.stringValueWithKey("operation");

                        // ADD reuses a cached feed if one exists, so an id that is already cached
                        // is still reported as created, with the existing instance.
                        if ("ADD".equals(op)) {
                            BinderFeed feed = mFeeds.get(uid);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(mEntity.getObjectId());
                                feed.setId(uid);
                                ((Map) mFeeds).put(uid, feed);
                            }

                            if (createdFeeds == null) {
                                createdFeeds = new ArrayList<>();
                            }
                            createdFeeds.add(feed);
                        } else if ("UPDATE".equals(op)) {
                            // UPDATE for an id not in the cache is skipped; for a known id the
                            // cached instance is reported unchanged, since no fields are set here.
                            BinderFeed feed = mFeeds.get(uid);
                            if (feed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<>();
                                }
                                updatedFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(op)) {
                            // Removing from the cache also decides reporting: an unknown id yields
                            // null and is skipped, and an operation other than ADD, UPDATE or
                            // DELETE matches no branch at all.
                            BinderFeed feed = mFeeds.remove(uid);
                            if (feed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(feed);
                            }
                        }
                    }
                }
            }

            // The cache has already been changed by this point, so with no listener set the
            // changes still take effect; with one, groups are reported in the order created,
            // updated, deleted.
            if (mOnMentionMeFeedCallback != null) {
                if (createdFeeds != null && !createdFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(createdFeeds);
                }

                if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedFeeds);
                }

                if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedFeeds);
                }
            }
        }
    }
}
