/*
 * Follows who joins and leaves a meeting by sending one long-lived SUBSCRIBE_MEET_JOIN_STATUS
 * request for the binder's session key and turning each pushed response into OnMeetStatusCallback
 * calls. init must run before subscribe, because subscribe and the push listener read the binder
 * stored there. The subscription's random id is kept in subscribeRequestId, where it keys the push
 * listener, tags the request and is reused by unsubscribe. unsubscribe sends the matching
 * UNSUBSCRIBE request, drops the listener and clears the id, and cleanup simply calls unsubscribe.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MeetStatusInteractorImpl implements MeetStatusInteractor {
    private static final String LOG_TAG = MeetStatusInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Null until subscribe runs and again after unsubscribe, so a non-empty value means a
     * subscription is open. A second subscribe overwrites it, and only the latest id is then
     * available to unsubscribe.
     */
    private String subscribeRequestId;
    /**
     * May be null. Every listener call below checks it first, so pushes that arrive with no
     * listener set are dropped.
     */
    private OnMeetStatusCallback statusCallback;
    private UserBinder binder;

    public MeetStatusInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(UserBinder binder, OnMeetStatusCallback listener) {
        this.binder = binder;
        this.statusCallback = listener;
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        subscribeRequestId = UUID.randomUUID().toString();
        req.setRequestId(subscribeRequestId);
        req.addDataItem("meet_key", binder.getSessionKey());
        Log.i(LOG_TAG, "subscribe(), req={}", req);
        // The listener is registered under the same id that tags the request, which lets
        // unsubscribe remove it with that id alone.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String topic) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    final JsonResponseData view = response.getDatas();
                    if (view != null) {
                        // A push can carry both a roster list and an event list. Each list is
                        // handled on its own within the same response, rosters first.
                        List<JsonResponseData> list = view.datasWithKey("rosters");
                        if (list != null) {
                            for (JsonResponseData item : list) {
                                String rosterId = item.stringValueWithKey("id");
                                String op = item.stringValueWithKey("operation");
                                // A SessionRoster is built for every entry from the binder id and
                                // the roster id. Entries whose operation is neither ADD nor DELETE
                                // produce no callback.
                                SessionRoster roster = new SessionRoster(binderSdk, binder.getBinderId(), rosterId);
                                if ("ADD".equals(op)) {
                                    if (statusCallback != null) {
                                        statusCallback.onUserRosterEnter(roster);
                                    }
                                } else if ("DELETE".equals(op)) {
                                    if (statusCallback != null) {
                                        statusCallback.onUserRosterLeft(roster);
                                    }
                                }
                            }
                        }
                        // Events are matched by their "name" string, and names other than the
                        // three below are ignored.
                        List<JsonResponseData> eventList = view.datasWithKey("event");
                        if (eventList != null) {
                            for (JsonResponseData item : eventList) {
                                String event = item.stringValueWithKey("name");
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(event)) {
                                    if (statusCallback != null) {
                                        statusCallback.onUserNotJoin();
                                    }
                                } else if ("MEET_ENDED".equals(event)) {
                                    if (statusCallback != null) {
                                        statusCallback.onMeetEnded();
                                    }
                                } else if ("MEET_STATUS_USER_DID_DECLINED".equals(event)) {
                                    if (statusCallback != null) {
                                        statusCallback.onUserDeclined();
                                    }
                                }
                            }
                        }
                    }
                } else if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && statusCallback != null) {
                    statusCallback.onSubscribeMeetFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onExecute(JsonResponse response, String topic) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.ERROR && statusCallback != null) {
                    statusCallback.onSubscribeMeetFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        // Sent without a listener argument, so results are handled by the subscribe listener
        // registered above.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // Does nothing when no subscription is open, so a second unsubscribe or cleanup sends no
        // request.
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            // Reuses the subscription's own request id so the unsubscribe names the same
            // subscription. sendRequest gets a null listener, so its reply is not handled.
            req.setRequestId(subscribeRequestId);
            req.addDataItem("meet_key", binder.getSessionKey());
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            // Clearing the id marks the subscription as closed, which is what makes a repeated
            // unsubscribe skip.
            subscribeRequestId = null;
        }
    }
}
