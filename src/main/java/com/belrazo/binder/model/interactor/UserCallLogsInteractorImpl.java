/*
 * Keeps the signed-in user's call logs in step with the BinderSdk by sending JSON requests keyed
 * by the user's object id. init must run first to set the user and the event callback.
 * retrieveCallLogs does a one-shot list fetch. subscribeCallLogs registers a listener under a
 * fresh request id and sends a long request; its first result and later change events both update
 * the shared callLogs map. The list and change handlers reuse the UserCallLog already cached under
 * an id, so callers see the same instance across events. Create, update and delete requests report
 * through per-call callbacks, and cleanup drops the subscription, the cache and the event
 * callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {

    private static final String TAG = UserCallLogsInteractorImpl.class.getSimpleName();
    /**
     * Set by init. Every request reads its object id, and the methods that call checkUserValid
     * return silently while it is null.
     */
    private UserObject currentUser;
    /**
     * Receives pushed add, update and delete events from handleCallLogsUpdate; cleanup sets it to
     * null, after which pushed events are no longer reported.
     */
    private OnUserCallLogCallback callback;
    /**
     * Cache of call logs keyed by server id. The response handlers and clearLogs synchronize on
     * this map before reading or changing it.
     */
    private final Map<String, UserCallLog> callLogs = new HashMap<>();
    /**
     * Request id of the live subscription, which is also the key its listener is registered under;
     * null when not subscribed.
     */
    private String subscriptionId;
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void init(UserObject currentUser, OnUserCallLogCallback callback) {
        this.currentUser = currentUser;
        this.callback = callback;
    }

    @Override
    public void retrieveCallLogs(final Callback<List<UserCallLog>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("property", "call_logs");
        Log.i(TAG, "subscribeCallLogs: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                handleCallLogsResponse(response, callback);
            }
        });
    }

    @Override
    public void subscribeCallLogs(final Callback<List<UserCallLog>> callback) {
        // Without a user there is no object id to subscribe on, so nothing is sent and the
        // callback is never invoked.
        if (!checkUserValid()) {
            return;
        }
        // Drops any earlier listener first so only one subscription is registered at a time; a
        // second call replaces the first.
        unsubscribeCallLogs();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The same id is the listener key here and the request id below, which ties the listener
        // to this request; unsubscribeCallLogs later uses it to unregister.
        subscriptionId = UUID.randomUUID().toString();
        // Registering before sendLongRequest puts the listener in place before the request goes
        // out.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String errDesc) {
                // Handle the call logs got from BinderSdk.
                handleCallLogsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // Handle the call logs update event got from BinderSdk.
                handleCallLogsUpdate(response);
            }
        });
        req.setRequestId(subscriptionId);
        req.setObjectId(currentUser.getObjectId());
        req.setSubscribe(true); // Subscribe mode
        req.addDataItem("property", "call_logs");
        Log.i(TAG, "subscribeCallLogs: req={}", req);
        // The long request has no response listener of its own, so results reach this object only
        // through the subscribe listener registered above.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void deleteCallLog(final UserCallLog callLog, final Callback<Void> callback) {
        // A null log is logged and dropped, and the callback is not called.
        if (callLog == null) {
            Log.w(TAG, "deleteCallLog: <log> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("USER_DELETE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_log_id", callLog.getId());

        Log.i(TAG, "deleteCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // The outcome goes to the callback only if one was given. The local cache is not
                // touched here; a log leaves the cache only through a DELETE entry in
                // handleCallLogsUpdate or through cleanup.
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

    @Override
    public void clearLogs() {
        // Sends one delete request per cached log, with no callback. The map lock is held while
        // iterating, so the synchronized handlers cannot change the map mid-loop. The entries stay
        // cached until DELETE events arrive or cleanup runs.
        synchronized (callLogs) {
            Set<Map.Entry<String, UserCallLog>> callLogsSet = callLogs.entrySet();
            if (callLogsSet != null) {
                for (Map.Entry<String, UserCallLog> callLogEntry : callLogsSet) {
                    deleteCallLog(callLogEntry.getValue(), null);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // Unsubscribing first unregisters the listener, so no further subscription results are
        // routed to this object.
        unsubscribeCallLogs();
        callLogs.clear();
        callback = null;
    }

    @Override
    public void updateCallLog(final UserCallLog callLog, int callStatus, final Callback<Void> callback) {
        if (callLog == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }
        if (!checkUserValid()) {
            return;
        }
        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(callLog.getId());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_status", callStatus);
        req.addDataItem("call_client_type", 10);
        Log.i(TAG, "updateCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // The whole response is logged before it is checked.
                Log.i(TAG, "updateCallLog: response={}", response);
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

    /**
     * Same as the shorter overload, but also carries the meet binder id and session key. Each is
     * sent only when StringUtils.isEmpty reports it as not set to skip.
     */
    @Override
    public void updateCallLog(final UserCallLog callLog, int callStatus, String meetId, String meetBinderId, final Callback<Void> callback) {
        if (callLog == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }
        if (!checkUserValid()) {
            return;
        }
        // Builds the same request as the shorter overload, with the two optional meet fields added
        // between status and client type.
        JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(callLog.getId());
        req.setObjectId(currentUser.getObjectId());
        req.addDataItem("call_status", callStatus);
        if (!StringUtils.isEmpty(meetBinderId)) {
            req.addDataItem("board_id", meetBinderId);
        }
        if (!StringUtils.isEmpty(meetId)) {
            req.addDataItem("session_key", meetId);
        }
        req.addDataItem("call_client_type", 10);
        Log.i(TAG, "updateCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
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

    /**
     * Optional string fields are sent only when StringUtils.isEmpty does not flag them. Call type, status,
     * client type and peer client type are always sent.
     */
    @Override
    public void createCallLog(CallLogParam callLog, final Callback<UserCallLog> callback) {
        // A null parameter is logged and dropped, and the callback is not called.
        if (callLog == null) {
            Log.w(TAG, "createCallLog: <param> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        // callType, callStatus and clientType are copied from the parameter with no range checks.
        req.addDataItem("call_type", callLog.callType);
        req.addDataItem("call_status", callLog.callStatus);
        req.addDataItem("call_client_type", callLog.clientType);
        if (!StringUtils.isEmpty(callLog.meetBinderId)) {
            req.addDataItem("board_id", callLog.meetBinderId);
        }
        if (!StringUtils.isEmpty(callLog.meetId)) {
            req.addDataItem("session_key", callLog.meetId);
        }
        if (!StringUtils.isEmpty(callLog.peerUserId)) {
            req.addDataItem("peer_user_id", callLog.peerUserId);
        }
        // peer_client_type is sent even when peer_user_id has been left out.
        req.addDataItem("peer_client_type", callLog.peerClientType);
        if (!StringUtils.isEmpty(callLog.peerSipAddress)) {
            req.addDataItem("peer_sip_address", callLog.peerSipAddress);
        }

        Log.i(TAG, "createCallLog: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // A null response is only logged; the callback is not called in that case.
                if (response == null) {
                    Log.w(TAG, "onResponse: no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // If a success carries no data, the callback gets null rather than a log.
                    UserCallLog callLog = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String callLogId = datas.stringValueWithKey("call_log_id");
                        // NOTE: the UserCallLog created here is just a shell holding the id,
                        // it is not saved into #callLogs
                        callLog = new UserCallLog();
                        callLog.setObjectId(currentUser.getObjectId());
                        callLog.setId(callLogId);
                    }
                    if (callback != null) {
                        callback.onCompleted(callLog);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no subscription is active. Otherwise it unregisters the listener and
     * clears the id, so a repeat call also does nothing.
     */
    private void unsubscribeCallLogs() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * Logs and returns false when init has not supplied a user.
     */
    private boolean checkUserValid() {
        if (currentUser == null) {
            Log.w(TAG, "checkUserValid: current user object is null!");
            return false;
        }
        return true;
    }


    /**
     * Turns a call_logs list reply into UserCallLog objects in reply order, reusing cached
     * instances by id and caching new ones. Cached entries that are absent from the reply stay in
     * the cache. On success without data, the callback gets null instead of a list, and a null
     * response calls nothing. Example: reply ids [a, b] with a already cached gives the cached a
     * and a new b, and the cache gains b.
     */
    private void handleCallLogsResponse(JsonResponse response, final Callback<List<UserCallLog>> callback) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsResponse: no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCallLog> callLogList = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataList = datas.datasWithKey("call_logs");
                if (dataList != null) {
                    callLogList = new ArrayList<UserCallLog>();
                    synchronized (callLogs) {
                        for (JsonResponseData data : dataList) {
                            String logId = data.stringValueWithKey("id");
                            UserCallLog callLog = callLogs.get(logId);
                            if (callLog == null) {
                                callLog = new UserCallLog();
                                callLog.setId(logId);
                                // New entries take their object id from MyProfileInteractorImpl's
                                // current user, whereas the update handler uses currentUser.
                                callLog.setObjectId(MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId());
                                callLogs.put(logId, callLog);
                            }
                            callLogList.add(callLog);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(callLogList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies a batch of change entries to the cache and reports them, grouped, to the init
     * callback in the order created, updated, deleted. ADD reuses or creates an entry. UPDATE only
     * reports a log that is already cached and changes nothing in it. DELETE removes the log and
     * reports it. Unknown ids are dropped for UPDATE and DELETE, and unknown operations are
     * ignored. Example: [ADD x, UPDATE y (not cached), DELETE z (cached)] reports created [x] and
     * deleted [z], with no updated call.
     */
    private void handleCallLogsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsUpdate(), no response content!");
            return;
        }
        // The user is needed for the object id of entries created by ADD.
        if (!checkUserValid()) {
            return;
        }
        // A failure response produces no callback at all.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The lists are created lazily, so a group with no entries triggers no callback.
            List<UserCallLog> added = null, updated = null, deleted = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> dataList = datas.datasWithKey("call_logs");
                if (dataList != null) {
                    // This loop reads and writes callLogs under the lock used in the list
                    // handler and clearLogs.
                    synchronized (callLogs) {
                    for (JsonResponseData data : dataList) {
                        String logId = data.stringValueWithKey("id");
                        String op = data.stringValueWithKey("operation");
                        if ("ADD".equals(op)) {
                            UserCallLog callLog = callLogs.get(logId);
                            if (callLog == null) {
                                callLog = new UserCallLog();
                                callLog.setId(logId);
                                callLog.setObjectId(currentUser.getObjectId());
                                callLogs.put(logId, callLog);
                            }
                            if (added == null) {
                                added = new ArrayList<UserCallLog>();
                            }
                            added.add(callLog);
                        } else if ("UPDATE".equals(op)) {
                            UserCallLog callLog = callLogs.get(logId);
                            if (callLog != null) {
                                if (updated == null) {
                                    updated = new ArrayList<UserCallLog>();
                                }
                                updated.add(callLog);
                            }
                        } else if ("DELETE".equals(op)) {
                            UserCallLog callLog = callLogs.remove(logId);
                            if (callLog != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<UserCallLog>();
                                }
                                deleted.add(callLog);
                            }
                        }
                    }
                    }
                }
            }
            if (callback != null) {
                if (added != null && !added.isEmpty()) {
                    callback.onUserCallLogsCreated(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    callback.onUserCallLogsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    callback.onUserCallLogsDeleted(deleted);
                }
            }
        }
    }
}
