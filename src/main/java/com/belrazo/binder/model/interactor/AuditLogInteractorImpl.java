/*
 * Subscribes to the signed-in user's audit log through the SDK and turns each pushed entry into an
 * AuditLogEvent for the callback set by init. subscribe registers a listener and sends a long
 * SUBSCRIBE_USER_AUDIT_LOG request under one id. cleanup sends the matching unsubscribe request
 * and unregisters that listener under the same id. The subscription id is the shared state: it is
 * non-empty while subscribed, which makes a repeat subscribe a no-op, and cleanup does nothing
 * when no subscription exists.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AuditLogInteractorImpl implements AuditLogInteractor {
    private static final String TAG = "AuditLogInteractorImpl";

    private static AuditLogInteractorImpl instance = null;
    private MxBinderSdk binderSdk;
    private OnAuditLogCallback callback;
    private String subscribeId;

    /**
     * Creates the shared instance lazily, taking the lock only when none exists yet and checking
     * again inside it; the constructor is public, so other instances can also be made.
     */
    public static AuditLogInteractorImpl getInstance() {
        if (instance==null) {
            synchronized(MyProfileInteractorImpl.class){
                if(instance == null)
                    instance = new AuditLogInteractorImpl();
            }
        }
        return instance;
    }

    public AuditLogInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Does nothing unless a subscription is active.
        if (!StringUtils.isEmpty(subscribeId)) {
            // Sending unsubscribe request
            Log.i(TAG, "cleanup");
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_USER_AUDIT_LOG");
            req.setRequestId(subscribeId);
            req.setObjectId(binderSdk.getUserId());
            // Sent with no listener, so its reply is ignored; the id is then cleared so that
            // subscribe can start again.
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;

        }
    }

    @Override
    public void init(OnAuditLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Only one subscription exists at a time; a call made while subscribed is ignored.
        if (StringUtils.isEmpty(subscribeId)) {
            subscribeId = UUID.randomUUID().toString();
            JsonRequest req = new JsonRequest("SUBSCRIBE_USER_AUDIT_LOG");
            req.setRequestId(subscribeId);
            req.setObjectId(binderSdk.getUserId());
            binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
                // onExecute replies are ignored; only onResponse replies are parsed into events.
                @Override
                public void onExecute(JsonResponse response, String requestId) {

                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleAuditLog(response);
                }
            });
            Log.i(TAG, "subscribe: req={}", req);
            binderSdk.sendLongRequest(req);
        }
    }

    private void handleAuditLog(JsonResponse response) {
        // Replies that are not SUCCESS, and replies without an audit_log entry, produce no event.
        if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                JsonResponseData data = datas.dataWithKey("audit_log");
                if (data != null) {
                    Map<String, String> map = new HashMap<>();
                    int actionId = data.intValueWithKey("action_id");
                    String binderId = data.stringValueWithKey("board_id");
                    long feedId = data.longValueWithKey("feed_id");

                    JsonResponseData extraData = data.dataWithKey("extra_info");
                    if (extraData != null) {
                        List<String> keys = extraData.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                String value = extraData.stringValueWithKey(key);
                                // Empty extra-info values are dropped, so the map holds only keys
                                // with text; for example, {"a":"x","b":""} yields a map containing
                                // only a.
                                if (!StringUtils.isEmpty(value)) {
                                    map.put(key, value);
                                }
                            }
                        }
                    }

                    AuditLogEvent event = new AuditLogEvent();
                    event.actionId = actionId;
                    event.binderId = binderId;
                    event.feedId = feedId;
                    event.extraInfo = map;

                    // If init was not called, parsed events are discarded.
                    if (callback != null)
                        callback.onLogEvent(event);
                }
            }
        }
    }
}
