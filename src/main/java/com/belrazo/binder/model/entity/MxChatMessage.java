/*
 * Exposes a chat message as a property-backed entity: creation time and text come from stored
 * properties. The sender is resolved by sending a roster lookup for this comment and caching the
 * resulting roster object in a field.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.Participant;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxChatMessage extends EntityBase implements ChatMessage {
    private Participant sender;

    public MxChatMessage(MxBinderSdk binderSdk, String objectId, String id) {
        super(binderSdk, objectId, id);
    }

    @Override
    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    @Override
    public String getMessage() {
        // With no SDK attached, an empty string is returned instead of reading the text property.
        return mBinderSdk == null ? "" : getProperty("text");
    }

    @Override
    public Participant getSender() {
        // The request is keyed by this message's id and scoped to its object. The returned value
        // is whatever sender holds once sendRequest returns, so it reflects this response only if
        // the listener has already run.
        final JsonRequest request = new JsonRequest("GET_COMMENT_ROSTER");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.addDataItem("comment_id", mId);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    String rosterId = datas.stringValueWithKey("roster_id");
                    // The cached roster is replaced only when none exists or its id differs from
                    // roster_id, so repeated lookups of one sender keep the same instance. A
                    // failed request clears it.
                    if (sender == null || !StringUtils.equals(((SessionRoster)sender).getId(), rosterId)) {
                        sender = new SessionRoster(mBinderSdk, mObjectId, rosterId);
                    }
                } else {
                    sender = null;
                }
            }
        });

        return sender;
    }
}
