/*
 * Caches the current user's flows by id, using an SDK taken from SdkFactory when the object is
 * built. subscribe registers a listener and sends a subscribing list request. The initial list
 * goes through handleUserFlowsResponse to the caller's callback, while later pushes go through
 * handleUserFlowsUpdated to the callback set by init. access and dismiss each send a one-shot
 * request and report success as onCompleted(null) or failure through onError. Without init, pushes
 * still update the map but nobody is notified, and cleanup removes the subscription listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserFlowsInteractorImpl implements UserFlowsInteractor {
    private static final String TAG = UserFlowsInteractorImpl.class.getSimpleName();
    private String subscribeId;
    /**
     * Entries are reused when an id returns, so callers always hold the same UserFlow object per
     * id.
     */
    private Map<String, UserFlow> flows = new HashMap<>();
    private final MxBinderSdk binderSdk;
    private OnUserFlowCallback userFlowCallback;

    public UserFlowsInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(OnUserFlowCallback userFlowCallback) {
        this.userFlowCallback = userFlowCallback;
    }

    @Override
    public void cleanup() {
        unsubscribeFlows();
    }

    @Override
    public void subscribe(Interactor.Callback<List<UserFlow>> callback) {
        subscribe(false, callback);
    }

    @Override
    public void subscribe(boolean isTodo, final Interactor.Callback<List<UserFlow>> callback) {
        Log.i(TAG, "subscribe");
        // Drops any earlier subscription, so only one listener stays registered.
        unsubscribeFlows();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // onExecute carries the full list and onResponse carries later changes. The subscription
        // id doubles as the request id so that replies are routed to this listener.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String requestId) {
                handleUserFlowsResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleUserFlowsUpdated(resp);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "user_flows");
        // The "is_todo" filter is added only on request, narrowing the subscribed list.
        if (isTodo) {
            req.addFilter("is_todo");
        }
        Log.i(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    private void unsubscribeFlows() {
        // Clearing the id makes repeated cleanup calls skip this block.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void access(UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "access: flow={}", flow);
        // A null flow is reported locally as error 404 and no request is sent.
        if (flow == null) {
            Log.w(TAG, "access: <flow> must not be null!");
            if (callback != null) {
                callback.onError(404, "No flow object");
            }
            return;
        }
        JsonRequest req = new JsonRequest("ACCESS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        // The flow id is sent as the item id here, whereas dismiss sends it as the "flow_id" data
        // item.
        req.setItemId(flow.getId());
        req.setObjectId(binderSdk.getUserId());

        Log.i(TAG, "access: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse resp, String requestId) {
                // The result type is Void, so success is reported as onCompleted(null).
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void dismiss(UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "dismiss: flow={}", flow);
        if (flow == null) {
            Log.w(TAG, "dismiss: <flow> must not be null!");
            if (callback != null) {
                callback.onError(404, "No flow object");
            }
            return;
        }
        JsonRequest req = new JsonRequest("DISMISS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Targets the current user's object and names the flow in the data.
        req.addDataItem("flow_id", flow.getId());

        Log.i(TAG, "dismiss: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse resp, String requestId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Returns only the flows in this reply, in reply order, creating cache entries for new ids.
     * Ids missing from the reply are not removed from the cache. A null reply is logged and the
     * callback is never called.
     */
    private void handleUserFlowsResponse(final JsonResponse response, final Interactor.Callback<List<UserFlow>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserFlow> userFlowDataList = new ArrayList<>();
            JsonResponseData respData = response.getDatas();
            if (respData != null) {
                List<JsonResponseData> dataList = respData.datasWithKey("user_flows");
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData data : dataList) {
                        String userFlowId = data.stringValueWithKey("id");
                        UserFlow flow = flows.get(userFlowId);
                        if (flow == null) {
                            flow = new UserFlow();
                            flow.setObjectId(binderSdk.getUserId());
                            flow.setId(userFlowId);
                            flows.put(userFlowId, flow);
                        }
                        userFlowDataList.add(flow);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(userFlowDataList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies each pushed item to the cache and sends each non-empty batch once, always in the
     * order created, updated, deleted. Failed or null replies are dropped silently, and unknown
     * operations are ignored. For example, ADD x, UPDATE y (cached) and DELETE z (cached) yield
     * three calls, each carrying one flow.
     */
    private void handleUserFlowsUpdated(final JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserFlow> addedFlows = null;
            List<UserFlow> updatedFlows = null;
            List<UserFlow> deletedFlows = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataList = data.datasWithKey("user_flows");
                if (dataList != null && !dataList.isEmpty()) {
                    for (JsonResponseData jsonData : dataList) {
                        String userFlowId = jsonData.stringValueWithKey("id");
                        String operation = jsonData.stringValueWithKey("operation");
                        // An ADD for an id already cached reuses that entry and still reports it
                        // as created.
                        if ("ADD".equals(operation)) {
                            UserFlow flow = flows.get(userFlowId);
                            if (flow == null) {
                                flow = new UserFlow();
                                flow.setObjectId(binderSdk.getUserId());
                                flow.setId(userFlowId);
                                flows.put(userFlowId, flow);
                            }
                            if (addedFlows == null) {
                                addedFlows = new ArrayList<>();
                            }
                            addedFlows.add(flow);
                        } else if ("UPDATE".equals(operation)) {
                            UserFlow flow = flows.get(userFlowId);
                            // An UPDATE for an unknown id is skipped. The cached object is
                            // returned unchanged.
                            if (flow != null) {
                                if (updatedFlows == null) {
                                    updatedFlows = new ArrayList<>();
                                }
                                updatedFlows.add(flow);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove returns the dropped entry, so listeners get the same object
                            // they saw before. Unknown ids produce nothing.
                            UserFlow flow = flows.remove(userFlowId);
                            if (flow != null) {
                                if (deletedFlows == null) {
                                    deletedFlows = new ArrayList<>();
                                }
                                deletedFlows.add(flow);
                            }
                        }
                    }
                }
            }
            if (userFlowCallback != null) {
                if (addedFlows != null && !addedFlows.isEmpty()) {
                    userFlowCallback.onUserFlowsCreated(addedFlows);
                }
                if (updatedFlows != null && !updatedFlows.isEmpty()) {
                    userFlowCallback.onUserFlowsUpdated(updatedFlows);
                }
                if (deletedFlows != null && !deletedFlows.isEmpty()) {
                    userFlowCallback.onUserFlowsDeleted(deletedFlows);
                }
            }
        }
    }
}
