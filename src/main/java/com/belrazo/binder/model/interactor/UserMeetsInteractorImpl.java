/*
 * Turns meeting operations into JsonRequest objects for the binder SDK and converts the
 * asynchronous responses into Interactor.Callback calls: onCompleted on SUCCESS, onError
 * otherwise. meetsById caches UserBinder objects by meet id. retrieveMeetList, subscription
 * listings and ADD pushes fill it, and DELETE pushes remove entries, so later results for the same
 * id reuse the cached object. subscribeMeets registers a listener under a fresh id, remembers that
 * id for cleanup, and then sends a subscribing request carrying the same id. The listener's
 * onExecute responses refresh the cache and report it to the caller. Its onResponse responses are
 * sorted into created, updated and deleted meets for the callback set with setOnUserMeetCallback.
 * The schedule and update overloads all funnel into two private request builders.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserMeetsInteractorImpl implements UserMeetsInteractor {

    private static final String logTag = UserMeetsInteractorImpl.class.getSimpleName();

    /**
     * Obtained once in the constructor and used for every request, listener registration and user
     * id lookup.
     */
    private MxBinderSdk binderSdk;

    /**
     * Optional listener for pushed changes; it can be set at any time and may be null.
     * handleMeetsUpdate still updates the cache when it is null.
     */
    private OnUserMeetCallback meetCallback;
    /**
     * Keyed by meet id. UPDATE pushes and handleScheduleMeetResponse never add to this map, and
     * cleanup does not clear it.
     */
    private Map<String, UserBinder> meetsById = new HashMap<>();

    /**
     * Each subscribeMeets call appends one id; cleanup unregisters all of them and empties the
     * list.
     */
    private List<String> subscriptionIds = new ArrayList<>();

    public UserMeetsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        unregisterSubscriptions();
    }

    @Override
    public void subscribeMeets(Interactor.Callback<Collection<UserBinder>> callback) {
        // Passing 0 and 0 passes the range check (0 > 0 is false) and adds no timestamp options,
        // so the subscription is not limited to a time range.
        subscribeMeets(0, 0, callback);
    }

    @Override
    public void setOnUserMeetCallback(OnUserMeetCallback callback) {
        this.meetCallback = callback;
    }

    @Override
    public void retrieveMeetList(final long startTime, final long endTime, final Interactor.Callback<Collection<UserBinder>> callback) {
        JsonRequest request = new JsonRequest("USER_LOAD_DURATION_MEETINGS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // Both bounds must be positive, otherwise neither is sent. For example startTime=1000 and
        // endTime=0 sends no range at all. No check is made here that startTime is not after
        // endTime.
        if (startTime > 0 && endTime > 0) {
            request.addDataItem("from_timestamp", startTime);
            request.addDataItem("to_timestamp", endTime);
        }
        Log.d(logTag, "retrieveMeetList(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<EntityBase> results = new ArrayList<>();
                    List<JsonResponseData> meetDatas = response.getDatas().datasWithKey("meets");
                    if (meetDatas != null) {
                        for (JsonResponseData data : meetDatas) {
                            String meetId = data.stringValueWithKey("id");
                            // Only the id and owner are taken from the response. A meet already in
                            // the cache keeps its identity and is updated in place.
                            UserBinder meet = meetsById.containsKey(meetId) ? meetsById.get(meetId) : new UserBinder();
                            meet.setId(meetId);
                            meet.setObjectId(binderSdk.getUserId());
                            results.add(meet);
                            // Results are also put into the shared cache, reusing any cached
                            // object with the same id.
                            meetsById.put(meetId, meet);
                        }
                    }
                    if (callback != null) {
                        // The raw cast is needed because results is declared as List<EntityBase>;
                        // every element added above is a UserBinder.
                        callback.onCompleted((Collection) results);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void acceptMeet(UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        Log.d(logTag, "acceptMeet()");
        // sendBinderRequest uses the meet's binder id, not its meet id. On success the callback
        // receives null rather than the meet.
        sendBinderRequest(meet, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "acceptBinder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void declineMeet(UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        Log.d(logTag, "declineMeet()");
        // Same flow as acceptMeet, with only the request type differing.
        sendBinderRequest(meet, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "declineBinder(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, final Interactor.Callback<UserBinder> callback) {
        // Fills the optional fields with null agenda and recording off, then passes through the
        // overload below, which adds a null originalBoardId and a null rrule.
        scheduleMeet(topic, startTime, endTime, null, false,callback);
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String agenda, boolean autoRecordingEnabled, final Interactor.Callback<UserBinder> callback) {
        scheduleMeet(topic, startTime, endTime, null, agenda, autoRecordingEnabled, callback);
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String originalBoardId, String agenda, boolean autoRecordingEnabled, final Interactor.Callback<UserBinder> callback) {
        // A null rrule means no "rrule" item is added to the request.
        sendScheduleMeetRequest(topic, startTime, endTime, originalBoardId, agenda, autoRecordingEnabled, null, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleScheduleMeetResponse(response, callback);
            }
        });
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String originalBoardId, String agenda, boolean autoRecordingEnabled, String rrule, final Interactor.Callback<UserBinder> callback) {
        sendScheduleMeetRequest(topic, startTime, endTime, originalBoardId, agenda, autoRecordingEnabled, rrule, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleScheduleMeetResponse(response, callback);
            }
        });
    }

    @Override
    public void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                           boolean autoRecordingEnabled, String rrule, Interactor.Callback<UserBinder> callback) {
        // A null originalBoardId is sent as an empty "original_board_id".
        updateMeet(meet, null, topic, startTime, endTime, agenda, autoRecordingEnabled, rrule, callback);
    }

    @Override
    public void updateMeet(final UserBinder meet, String originalBoardId, String topic, long startTime, long endTime, String agenda,
                           boolean autoRecordingEnabled, String rrule, final Interactor.Callback<UserBinder> callback) {
        sendUpdateMeetRequest(meet, originalBoardId, topic, startTime, endTime, agenda, autoRecordingEnabled, rrule, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(logTag, "updateMeet(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // The caller's meet object is returned unchanged; nothing from the
                        // response is copied into it.
                        callback.onCompleted(meet);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void subscribeMeets(long fromTimestamp, long endTimestamp, final Interactor.Callback<Collection<UserBinder>> callback) {
        // The check runs before anything is registered, so a throw leaves no listener or id
        // behind. Because endTimestamp=0 means "no end", fromTimestamp=100 with endTimestamp=0
        // also throws, since 100 > 0.
        if(fromTimestamp > endTimestamp)
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");

        final String subscriptionId = UUID.randomUUID().toString();
        // The id is stored before registration so that cleanup can find every listener this call
        // creates.
        subscriptionIds.add(subscriptionId);
        // The listener is registered under the id before the request carrying that id is sent.
        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleSubscribeMeetsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMeetsUpdate(response);
            }
        });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // Using the subscription id as the request id is what ties responses for this request to
        // the listener registered above.
        request.setRequestId(subscriptionId);
        request.setSubscribe(true);
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("property", "meets");
        if (fromTimestamp > 0 && endTimestamp > 0) {
            // Unlike retrieveMeetList, the range travels as option items rather than data items.
            // It is sent only when both bounds are positive.
            request.addOptionItem("from_timestamp", fromTimestamp);
            request.addOptionItem("to_timestamp", endTimestamp);
        }
        Log.d(logTag, "subscribeMeets(), request={}", request);
        // No response listener is passed here; all results come through the subscribe listener
        // registered under the request id.
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void deleteMeet(final UserBinder meet, final Interactor.Callback<UserBinder> callback) {
        JsonRequest request = new JsonRequest("DELETE_USERBOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The object id comes from the meet itself, which this class sets to the user id for the
        // meets it creates. This method leaves meetsById unchanged; entries are removed only by a
        // DELETE push in handleMeetsUpdate.
        request.setObjectId(meet.getObjectId());
        request.addDataItem("userboard_id", meet.getId());
        Log.d(logTag, "deleteMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String info) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void inviteToMeet(UserBinder meet, String message, InviteesVO vo, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        // Addressed by the meet's binder id. The request is marked silent when notifications are
        // switched off for that binder.
        request.setObjectId(meet.getBinderId());
        if(binderSdk.isSendNotificationOff(meet.getBinderId())){
            request.setSilent(true);
        }

        // vo must not be null. Its three lists are added as returned, with no empty or null check.
        List<String> emails = vo.getEmails();
        List<String> userIds = vo.getUserIds();
        List<String> teamIds = vo.getTeamIds();

        request.addDataItem("emails", emails);
        request.addDataItem("user_ids", userIds);
        request.addDataItem("team_ids", teamIds);

        Log.d(logTag, "inviteToMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * The type must be non-empty, and is checked before any request is built. The binder id is
     * sent both as the object id and as the "id" data item.
     */
    private <T> void sendBinderRequest(UserBinder meet, String type, MxBinderSdk.OnResponseListener listener) {
        Log.d(logTag, "sendRequest(), type={}", type);
        if (StringUtils.isEmpty(type))
            throw new IllegalArgumentException("<type> must not be empty");

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(requestId);
        request.setObjectId(meet.getBinderId());

        request.addDataItem("id", meet.getBinderId());

        Log.d(logTag, "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }

    private void sendScheduleMeetRequest(String topic, long startTime, long endTime,
                                          String originalBoardId, String agenda, boolean autoRecordingEnabled, String rrule, MxBinderSdk.OnResponseListener listener) {
        // Only zero times are rejected, not negative ones. A negative startTime passes this check
        // but is then left out by the guard below, so the request goes out without
        // "scheduled_start_time".
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0)
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");

        // No object id is set on this request, unlike the update, accept, decline, delete and
        // invite requests.
        JsonRequest request = new JsonRequest("SCHEDULE_MEET");
        request.setRequestId(UUID.randomUUID().toString());

        request.addDataItem("topic", topic);
        // Null and empty values are both normalised to "", so "original_board_id" and "agenda" are
        // always present.
        request.addDataItem("original_board_id", StringUtils.isEmpty(originalBoardId) ? "" : originalBoardId);
        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        request.addDataItem("is_flexible", true);
        if (startTime > 0)
            request.addDataItem("scheduled_start_time", startTime);
        if (endTime > 0)
            request.addDataItem("scheduled_end_time", endTime);

        // The recording flag is sent as the string "1" or "0", not as a boolean.
        request.addDataItem("auto_recording",autoRecordingEnabled ? "1":"0");

        if (!StringUtils.isEmpty(rrule))
            request.addDataItem("rrule", rrule);

        Log.d(logTag, "sendScheduleMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }

    private void sendUpdateMeetRequest(UserBinder meet, String originalBoardId, String topic, long startTime, long endTime,
                                        String agenda, boolean autoRecordingEnabled, String rrule, MxBinderSdk.OnResponseListener listener) {
        // Unlike sendScheduleMeetRequest, nothing is validated. Each field is included or left out
        // by its own rule below.
        JsonRequest request = new JsonRequest("UPDATE_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(meet.getBinderId());

        if(binderSdk.isSendNotificationOff(meet.getBinderId())){
            request.setSilent(true);
        }

        // Always sent, as "" when empty.
        request.addDataItem("original_board_id", StringUtils.isEmpty(originalBoardId) ? "" : originalBoardId);

        // An empty topic is left out, so the existing topic is not overwritten with a blank one.
        if (!StringUtils.isEmpty(topic)) {
            request.addDataItem("topic", topic);
        }

        request.addDataItem("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);

        if (startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }

        // Uses null-safe equality against the meet's current rrule. If both are null, or both hold
        // the same rule, nothing is sent. If they differ, the new value is sent even when it is
        // null.
        if(!StringUtils.equals(meet.getRRule(), rrule)) {
            request.addDataItem("rrule", rrule);
        }

        if (endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }
        // Unlike the other fields, the recording flag is always sent, so every update also sets
        // it.
        request.addDataItem("auto_recording",autoRecordingEnabled ? "1":"0");

        Log.d(logTag, "sendUpdateMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }

    private void handleScheduleMeetResponse(JsonResponse response, Interactor.Callback<UserBinder> callback) {
        Log.d(logTag, "scheduleMeet(), response={}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // The new meet is built only from the top-level "id" of the response. It is not put
            // into meetsById; it enters the cache only when an ADD push or a listing reports it.
            String meetId = response.getDatas().stringValueWithKey("id");
            final UserBinder meet = new UserBinder();
            meet.setId(meetId);
            meet.setObjectId(binderSdk.getUserId());
            if (callback != null) {
                callback.onCompleted(meet);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    private void handleSubscribeMeetsResponse(JsonResponse response,
                                              Interactor.Callback<Collection<UserBinder>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<JsonResponseData> meetDatas = response.getDatas().datasWithKey("meets");
            if (meetDatas != null) {
                for (JsonResponseData data : meetDatas) {
                    String meetId = data.stringValueWithKey("id");
                    UserBinder meet = meetsById.containsKey(meetId) ? meetsById.get(meetId) : new UserBinder();
                    meet.setId(meetId);
                    meet.setObjectId(binderSdk.getUserId());
                    meetsById.put(meetId, meet);
                }
            }
            if (callback != null) {
                // Hands over the map's live values view. It holds every cached meet, including
                // those from earlier listings and other subscriptions, and reflects later changes
                // to the map.
                callback.onCompleted(meetsById.values());
            }
        } else if (callback != null) {
            // Failures are reported with code 0 and the whole response text instead of the
            // response's own error code and description.
            callback.onError(0, response.toString());
        }
    }

    /**
     * Handles onResponse pushes; non-success responses are dropped without any callback. Entries
     * whose operation is not ADD, UPDATE or DELETE are skipped.
     */
    private void handleMeetsUpdate(JsonResponse response) {
        Log.d(logTag, "handleMeetsUpdate response = {}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<JsonResponseData> meetDatas = response.getDatas().datasWithKey("meets");
            if (meetDatas != null) {
                // The lists are created lazily; a list left null means no entry of that kind
                // arrived.
                List<UserBinder> createdMeets = null;
                List<UserBinder> updatedMeets = null;
                List<UserBinder> deletedMeets = null;
                for (JsonResponseData data : meetDatas) {
                    String meetId = data.stringValueWithKey("id");
                    String operation = data.stringValueWithKey("operation");

                    if ("ADD".equals(operation)) {
                        // ADD reuses a cached meet, or creates one and caches it.
                        UserBinder meet = meetsById.get(meetId);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(meetId);
                            meet.setObjectId(binderSdk.getUserId());
                            meetsById.put(meetId, meet);
                        }
                        if (createdMeets == null) {
                            createdMeets = new ArrayList<>();
                        }
                        createdMeets.add(meet);
                    } else if ("UPDATE".equals(operation)) {
                        // A meet that is not cached is built for the report only and is not added
                        // to meetsById.
                        UserBinder meet = meetsById.get(meetId);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(meetId);
                            meet.setObjectId(binderSdk.getUserId());
                        }
                        if (updatedMeets == null) {
                            updatedMeets = new ArrayList<>();
                        }
                        // Called on every updated meet, cached or newly built, before it is
                        // reported.
                        meet.clearCache();
                        updatedMeets.add(meet);

                    } else if ("DELETE".equals(operation)) {
                        // Removal and lookup happen in one step. An unknown id still yields a
                        // placeholder meet, so the deletion is reported either way.
                        UserBinder meet = meetsById.remove(meetId);
                        if (meet == null) {
                            meet = new UserBinder();
                            meet.setId(meetId);
                            meet.setObjectId(binderSdk.getUserId());
                        }
                        if (deletedMeets == null) {
                            deletedMeets = new ArrayList<>();
                        }
                        deletedMeets.add(meet);
                    }
                }

                // The three groups are delivered in the fixed order created, updated, deleted,
                // each only when non-empty.
                if (meetCallback != null) {
                    if (createdMeets != null && !createdMeets.isEmpty()) {
                        meetCallback.onMeetsCreated(createdMeets);
                    }
                    if (updatedMeets != null && !updatedMeets.isEmpty()) {
                        meetCallback.onMeetsUpdated(updatedMeets);
                    }
                    if (deletedMeets != null && !deletedMeets.isEmpty()) {
                        meetCallback.onMeetsDeleted(deletedMeets);
                    }
                }
            }
        }
    }

    private void unregisterSubscriptions() {
        // After the loop the list is cleared, so calling cleanup twice unregisters nothing the
        // second time. meetsById keeps its contents.
        if (subscriptionIds != null) {
            for (String subscriptionId : subscriptionIds) {
                binderSdk.unregisterSubscribeListener(subscriptionId);
            }
            subscriptionIds.clear();
        }
    }
}
