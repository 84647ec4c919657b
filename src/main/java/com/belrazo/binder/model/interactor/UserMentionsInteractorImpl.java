/*
 * Handles the responses for the user's "mentionmes" list, building BinderFeed objects from the
 * inherited SDK handle and caches. Each entry gives a binder id, and the feed id is read at
 * handling time from that binder's "last_feed" property. Feeds are cached in mFeeds under the
 * binder id followed directly by the feed id. mInnerBinderMap remembers which feed id was used for
 * each binder, so a DELETE can rebuild the key after last_feed has changed. handleMentionsResponse
 * returns the list to a callback. handleMentionsUpdate sorts pushed entries into created, updated
 * and deleted feeds for mOnMentionMeFeedCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserMentionsInteractorImpl extends AbsMentionsInteractor {

    private static final String logTag = UserMentionsInteractorImpl.class.getSimpleName();

    @Override
    protected void handleMentionsResponse(JsonResponse response, final Interactor.Callback<List<BinderFeed>> callback) {
        // A null response is only logged; the callback receives neither completion nor error.
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> mentions = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> mentionDatas = data.datasWithKey("mentionmes");
                if (mentionDatas != null && !mentionDatas.isEmpty()) {
                    for (JsonResponseData mentionData : mentionDatas) {
                        String binderId = mentionData.stringValueWithKey("id");
                        // The key is the plain concatenation of the two ids. For example, binder
                        // "b1" with feed "f9" is stored as "b1f9".
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        BinderFeed feed = mFeeds.get(binderId + feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setObjectId(binderId);
                            feed.setId(feedId);
                            mFeeds.put(binderId + feedId, feed);
                            // The binder-to-feed mapping is written only when a feed is newly
                            // created. A feed found in the cache leaves the existing mapping as it
                            // is.
                            mInnerBinderMap.put(binderId, feedId);
                        }
                        // Two entries with the same binder id put the same cached feed into the
                        // list twice.
                        mentions.add(feed);
                    }
                }
            }

            if (callback != null) {
                // A success with no data, or with no "mentionmes" entries, still completes with an
                // empty list.
                callback.onCompleted(mentions);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @Override
    protected void handleMentionsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            List<BinderFeed> createdMentions = null;
            List<BinderFeed> updatedMentions = null;
            List<BinderFeed> deletedMentions = null;

            if (data != null) {
                List<JsonResponseData> mentionDatas = data.datasWithKey("mentionmes");
                if (mentionDatas != null && !mentionDatas.isEmpty()) {
                    for (JsonResponseData mentionData : mentionDatas) {
                        String binderId = mentionData.stringValueWithKey("id");
                        // Read for every operation, DELETE included; there it is used only when
                        // the cached feed is missing.
                        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");
                        String operation = mentionData.stringValueWithKey("operation");
                        BinderFeed feed = null;
                        if ("ADD".equals(operation)) {
                            feed = mFeeds.get(binderId + feedId);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                mFeeds.put(binderId + feedId, feed);
                                mInnerBinderMap.put(binderId, feedId);
                            }
                            if (createdMentions == null) {
                                createdMentions = new ArrayList<>();
                            }
                            createdMentions.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // Unlike an UPDATE in the meets handler, an uncached feed here is also
                            // added to both maps.
                            feed = mFeeds.get(binderId + feedId);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                mFeeds.put(binderId + feedId, feed);
                                mInnerBinderMap.put(binderId, feedId);
                            }
                            if (updatedMentions == null) {
                                updatedMentions = new ArrayList<>();
                            }
                            updatedMentions.add(feed);
                        } else if ("DELETE".equals(operation)) {
                            // The feed id remembered at insertion is used rather than the current
                            // last_feed, because the mFeeds key was built from the remembered id.
                            String _feedId = mInnerBinderMap.remove(binderId);

                            // A binder with no remembered feed id is skipped and not reported as
                            // deleted.
                            if (StringUtils.isEmpty(_feedId))
                                continue;
                            feed = mFeeds.remove(binderId + _feedId);
                            // When the mapping existed but mFeeds had no feed under that key, a
                            // feed is built from the current last_feed and stored in both maps
                            // before it is reported as deleted.
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setObjectId(binderId);
                                feed.setId(feedId);
                                mFeeds.put(binderId + feedId, feed);
                                mInnerBinderMap.put(binderId, feedId);
                            }
                            if (deletedMentions == null) {
                                deletedMentions = new ArrayList<>();
                            }
                            deletedMentions.add(feed);
                        }
                    }
                }
            }

            // Non-success responses reach none of these calls. The groups go out in the order
            // created, updated, deleted, each only when non-empty, and the caches are updated even
            // when no listener is set.
            if (mOnMentionMeFeedCallback != null) {
                if (createdMentions != null && !createdMentions.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsCreated(createdMentions);
                }
                if (updatedMentions != null && !updatedMentions.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsUpdated(updatedMentions);
                }
                if (deletedMentions != null && !deletedMentions.isEmpty()) {
                    mOnMentionMeFeedCallback.onMentionFeedsDeleted(deletedMentions);
                }
            }
        }
    }
}
