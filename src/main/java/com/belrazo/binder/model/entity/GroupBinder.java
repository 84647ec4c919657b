/*
 * Wraps a binder record that links to an inner binder, exposing its name, timestamps, subscription
 * flags and cover. Simple getters read properties of this item. getLastFeed reads from the inner
 * binder's object instead, and downloadCover runs one asynchronous cover_path request at a time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class GroupBinder extends EntityBase {

    /**
     * Guards downloadCover: it is true from the start of a request until a response reports the
     * request done.
     */
    private boolean coverDownloading = false;
    private BinderFeed lastFeed;

    public GroupBinder(MxBinderSdk mxBinderSdk, String objectId, String groupBinderId) {
        super(mxBinderSdk, objectId, groupBinderId);
    }

    /**
     * While a download is in flight, further calls return at once and their callbacks are never
     * invoked.
     */
    public void downloadCover(EntityBase.OnDownloadListener callback) {
        if (!coverDownloading) {
            coverDownloading = true;
            super.getPropertyValueAsync("cover_path", UUID.randomUUID().toString(), new DownloadAdapter("cover_path", callback) {
                @Override
                public void onResponse(JsonResponse jsonResponse, String requestId) {
                    super.onResponse(jsonResponse, requestId);

                    if (jsonResponse.isRequestDone()) {
                        coverDownloading = false;
                    }
                }
            });
        }
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getCoverPath() {
        return super.getProperty("cover_path");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getIntegrationSequence() {
        return super.getPropertyLongValue("group_board_sequence");
    }

    /**
     * Looks up last_feed on the inner binder object with an empty item id. The cached BinderFeed
     * is reused when its id matches, replaced when the id changes, and dropped when the id is null
     * or empty.
     */
    public BinderFeed getLastFeed() {
        String binderId = getInnerBinderId();
        String feedId = mBinderSdk.getPropertyStringValue(binderId, "", "last_feed");

        if (!StringUtils.isEmpty(feedId)) {
            if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), feedId)) {
                lastFeed = new BinderFeed();
                lastFeed.setId(feedId);
                lastFeed.setObjectId(binderId);
            }
        } else {
            lastFeed = null;
        }
        return lastFeed;
    }

    private String getInnerBinderId() {
        return super.getProperty("inner_board_id");
    }

    public long getLastUpdatedTime() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    /**
     * Any non-zero group_board_sequence counts as having an integration. Zero, which is also the
     * value read when there is no SDK, means none.
     */
    public boolean hasIntegration() {
        return getIntegrationSequence() != 0L;
    }

    public boolean isFreeSubscription() {
        return !super.getPropertyBoolValue("is_force_subscirbe");
    }

    public boolean isSubscribed() {
        return super.getPropertyBoolValue("has_subscribe");
    }

    @Override
    public String toString() {
        return GroupBinder.class.getSimpleName() + "{name='" + getName() + "'," +
                "binderId='" + getBinderId() + "',objectId='" + getId() + "'}";
    }
}
