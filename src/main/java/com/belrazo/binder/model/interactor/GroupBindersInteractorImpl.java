/*
 * Keeps a live, id-keyed set of group binders for one org by subscribing to the org's "boards"
 * property with a long request. init must run first, because it sets the org id, the change
 * listener and the SDK that every other method uses. subscribe drops any earlier subscription and
 * registers a listener under a new UUID that is also the request id. It then sends the request.
 * The initial list rebuilds the map and goes to the subscribe callback. Pushed changes update the
 * map and are reported to the listener given to init. cleanup unregisters the listener, and the
 * add and remove integration calls are one-off requests.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupBinder;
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

public class GroupBindersInteractorImpl implements GroupBindersInteractor {
    private static final String logTag = GroupBindersInteractorImpl.class.getSimpleName();

    /**
     * Owned by this instance: it is rebuilt from each full list result and changed by pushed ADD
     * and DELETE entries.
     */
    private final Map<String, GroupBinder> binders = new HashMap<String, GroupBinder>();
    private MxBinderSdk sdk;
    private OnGroupBinderCallback callback;
    private String orgId;
    /**
     * Null when no subscription is active; the same value is used as the listener key and as the
     * request id.
     */
    private String subscribeId;

    @Override
    public void cleanup() {
        // Does nothing when no subscription is active, because unsubscribeFeed checks subscribeId
        // first.
        unsubscribeFeed();
    }

    @Override
    public void init(String orgId, OnGroupBinderCallback callback) {
        // The org id is the object id for every request, so a null id is rejected at once; the
        // listener may be null, and pushes then only update the map.
        if (orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }
        this.orgId = orgId;
        this.callback = callback;
        this.sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void subscribe(final Interactor.Callback<List<GroupBinder>> callback) {
        // Keeps at most one subscription listener per instance; a second call to subscribe
        // replaces the first.
        unsubscribeFeed();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        // The listener is registered under subscribeId before the request is sent with that same
        // id, so it is already in place when the SDK dispatches for that id.
        sdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse res, String e) {
                // onResponse goes to the update handler, which reports to the listener given to
                // init, while onExecute uses the callback passed to subscribe.
                handleRetrieveListUpdates(res);
            }

            @Override
            public void onExecute(JsonResponse res, String e) {
                handleRetrieveListResponse(res, callback);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(orgId);
        req.setSubscribe(true);
        req.addDataItem("property", "boards");
        Log.i(logTag, "subscribe(), req={}", req);
        sdk.sendLongRequest(req);
    }

    @Override
    public void subscribeGroupBinder(GroupBinder group, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("add_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("integration_sequence", group.getIntegrationSequence());
        // If the callback is null, createResponseListener returns null and the request is sent
        // with no listener.
        sdk.sendRequest(req, createResponseListener(callback));
    }

    @Override
    public void unsubscribeGroupBinder(GroupBinder group, Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("remove_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("integration_sequence", group.getIntegrationSequence());
        sdk.sendRequest(req, createResponseListener(callback));
    }

    /**
     * A null response is logged and no callback is called. On success the map is cleared first, so
     * binders missing from the new list are forgotten and a new GroupBinder is created for every
     * id. A duplicate id in one list collapses to one entry. The callback gets a copy of the map's
     * values, in HashMap order.
     */
    private void handleRetrieveListResponse(JsonResponse res,
            Interactor.Callback<List<GroupBinder>> callback) {
        if (res == null) {
            Log.w(logTag, "handleRetrieveListResponse(), no response");
            return;
        }
        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            binders.clear();
            JsonResponseData data = res.getDatas();
            // A response without data is treated as an empty list.
            List<JsonResponseData> boards = data == null ? null : data.datasWithKey("boards");
            if (boards != null) {
                for (JsonResponseData item : boards) {
                    String id = item.stringValueWithKey("id");
                    GroupBinder groupBinder = binders.get(id);
                    if (groupBinder == null) {
                        groupBinder = new GroupBinder(sdk, orgId, id);
                        binders.put(id, groupBinder);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(new ArrayList<>(binders.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    private void handleRetrieveListUpdates(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handleRetrieveListUpdates(), no response");
            return;
        }
        if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = res.getDatas();
            if (data == null) {
                return;
            }
            // A push that carries "event" is handled only as events and returns early, so any
            // "boards" in the same push are not applied.
            if (data.hasKey("event")) {
                List<JsonResponseData> events = data.datasWithKey("event");
                if (events != null) {
                    for (JsonResponseData item : events) {
                        String eventName = item.stringValueWithKey("name");
                        if ("GROUP_BOARD_UPDATE".equals(eventName)) {
                            String bid = item.stringValueWithKey("group_board_id");
                            // May be null when the id is not in the map; it is passed to
                            // onLastFeedUpdated as is.
                            final GroupBinder binder = binders.get(bid);
                            if (callback != null) {
                                callback.onLastFeedUpdated(binder);
                            }
                        }
                    }
                }
                return;
            }

            // Changes are grouped so that each listener method is called at most once per push, in
            // the order created, updated, deleted, and only for non-empty lists.
            List<GroupBinder> added = new ArrayList<>();
            List<GroupBinder> updated = new ArrayList<>();
            List<GroupBinder> deleted = new ArrayList<>();

            List<JsonResponseData> boards = data.datasWithKey("boards");
            if (boards != null) {
                for (JsonResponseData item : boards) {
                    String bid = item.stringValueWithKey("id");
                    String operation = item.stringValueWithKey("operation");

                    // ADD reuses a known binder, UPDATE ignores unknown ids, DELETE reports only
                    // ids it removed, and any other operation is ignored. For example, ADD b1
                    // (new), UPDATE b2 (unknown) and DELETE b3 (known) give created [b1] and
                    // deleted [b3], with no update call.
                    if ("ADD".equals(operation)) {
                        GroupBinder binder = binders.get(bid);
                        if (binder == null) {
                            binder = new GroupBinder(sdk, orgId, bid);
                            binders.put(bid, binder);
                        }
                        added.add(binder);
                    } else if ("UPDATE".equals(operation)) {
                        GroupBinder binder = binders.get(bid);
                        if (binder != null) {
                            updated.add(binder);
                        }
                    } else if ("DELETE".equals(operation)) {
                        GroupBinder binder = binders.remove(bid);
                        if (binder != null) {
                            deleted.add(binder);
                        }
                    }
                }
            }
            if (callback != null) {
                if (!added.isEmpty()) {
                    callback.onGroupBindersCreated(added);
                }
                if (!updated.isEmpty()) {
                    callback.onGroupBindersUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    callback.onGroupBindersDeleted(deleted);
                }
            }
        }
    }

    private void unsubscribeFeed() {
        // StringUtils.isEmpty is true for both null and "", so either value counts as no
        // subscription.
        if (!StringUtils.isEmpty(subscribeId)) {
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    /**
     * Because the callback's type is Void, success is reported as onCompleted(null); a null
     * response is ignored and no callback is called.
     */
    private static MxBinderSdk.OnResponseListener createResponseListener(
            final Interactor.Callback<Void> callback) {
        MxBinderSdk.OnResponseListener listener = null;
        if (callback != null) {
            listener = new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse res, String requestId) {
                    if (res == null) {
                        return;
                    }
                    if (JsonResponse.ResponseCodeType.SUCCESS == res.getCodeType()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            };
        }
        return listener;
    }
}
