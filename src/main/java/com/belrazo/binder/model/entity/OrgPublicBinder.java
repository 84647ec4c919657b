/*
 * Models a binder published by an organization as a user binder whose object id is the org id. It
 * adds follow, ownership and unread checks, and sends an access-time update through the SDK whose
 * outcome goes to an optional callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

public class OrgPublicBinder extends UserBinder {

    public OrgPublicBinder(String objectId, String eid) {
        super(objectId, eid);
    }

    /**
     * Only the object id and id are copied, so any other state on the source binder is not carried
     * over.
     */
    public static OrgPublicBinder fromUserBinder(UserBinder binder) {
        return new OrgPublicBinder(binder.getObjectId(), binder.getId());
    }

    public String getOrgId() {
        return mObjectId;
    }

    public boolean hasUnreadFeeds() {
        boolean result = false;
        // Unread only when the last access time is earlier than the last feed time and the inner
        // binder's newest feed was not sent by the current user. For example, accessed at 100 with
        // a feed at 150 checks the feed sender. A missing inner binder or feed gives false.
        if(getLastAccessedTime() < getLastFeedTimestamp()) {
            BinderObject binder = getInnerBinder();
            if(binder != null) {
                BinderFeed lastFeed = binder.getLastFeed();
                if(lastFeed != null) {
                    result = !lastFeed.isSentFromMyself();
                }
            }
        }
        return result;
    }

    public boolean isFollowed() {
        return getPropertyBoolValue("is_follow");
    }

    @Override
    public boolean isOwner() {
        return getPropertyBoolValue("is_board_owner");
    }

    @Override
    public boolean isOrgPublicBinder() {
        return true;
    }

    @Override
    public void markAsRead(final Interactor.Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // The request targets the current user's object with this binder as the item, not the org
        // object held in mObjectId.
        request.setObjectId(mBinderSdk.getUserId());
        request.setItemId(getId());
        request.addDataItem("accessed_time", 0L);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // The callback may be null. Any code other than SUCCESS is passed on as the error
                // code and description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
