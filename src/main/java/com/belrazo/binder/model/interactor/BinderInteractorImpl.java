/*
 * Drives one binder through the binder SDK: most public calls build a JsonRequest addressed to the
 * binder's object id, send it, and map the response onto a Callback as onCompleted or onError.
 * Five subscriptions keep live state: SUBSCRIBE_BOARD for the board and subscribing RETRIEVE_LIST
 * requests for members, tags, waiting users and transactions. Each registers a listener under the
 * same UUID it uses as its request id. The first response of a list subscription arrives in
 * onExecute and fills an id-keyed map; later ones arrive in onResponse, apply ADD, UPDATE and
 * DELETE operations to that map, and report batches to the callbacks set through init,
 * setOnRoomUserCallback and setOnTransactionCallback. load stores the binder id and then starts
 * the board subscription, board state moves through binderState, and cleanup removes all five
 * subscriptions.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.binder.model.Constants.BinderState;
import com.belrazo.binder.model.Constants.WaitingStatus;
import com.belrazo.binder.model.SdkErrors;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.OnResponseListener;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance works on the single binder held in binder, and its maps and subscribe ids belong
 * to that instance alone; subscribeCount is static and therefore shared by every instance in the
 * process.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private static final String TAG = "BinderInteractorImpl";

    /**
     * SDK handle taken from SdkFactory in the constructor; every request, property read and
     * listener registration in this class goes through it, and SessionRoster objects built here
     * receive it too.
     */
    private MxBinderSdk binderSdk;
    /**
     * Static, so it counts across all instances: subscribeBinder adds one for each SUBSCRIBE_BOARD
     * request it sends and unsubscribeBinder subtracts one for each UNSUBSCRIBE_BOARD request it
     * sends. The value is only logged.
     */
    private static int subscribeCount;

    /**
     * Receives board-level notifications: load success and failure, up-to-date changes, member
     * ADD/UPDATE/DELETE batches, typing, enter and delete events. Set by init and cleared by
     * cleanup; every use checks it for null first, so a null value just silences these
     * notifications.
     */
    private OnBinderCallback binderCallback;
    /**
     * Receives waiting-user batches from handleWaitingUsersUpdate. It is set only by
     * setOnRoomUserCallback, not by init, and cleanup resets it to null.
     */
    private OnRoomUserCallback roomUserCallback;
    /**
     * Receives tag batches from handleTagsUpdate. Only the two-argument init sets it, so after the
     * one-argument init tag updates still change tagMap but nobody is told.
     */
    private OnBinderTagCallback tagCallback;
    /**
     * Receives transaction batches from handleTransUpdates; it is set only through
     * setOnTransactionCallback, and cleanup leaves it in place.
     */
    private OnTransactionCallback transactionCallback;

    /**
     * Request id of the SUBSCRIBE_BOARD subscription and key of its registered listener; null when
     * no board subscription exists. subscribeBinder reuses it when it is already set, and
     * unsubscribeBinder resets it to null.
     */
    private String binderSubscribeId;
    /**
     * Each of these ids is both the request id sent with a subscribing RETRIEVE_LIST and the key
     * under which its listener is registered, which is how responses for that request reach the
     * right handler; null means no listener is registered for that list.
     */
    private String membersSubscribeId;
    private String tagsSubscribeId;
    private String roomUsersSubscribeId;
    private String transactionsSubscribeId;

    /**
     * Last state taken from SUBSCRIBE_BOARD responses; null before the first response and after
     * cleanup. isLoadSuccess reads it, and handleBinderSubscribeResponse compares its old value to
     * choose between onBinderLoadSuccess(true) and onBinderUpToDate.
     */
    private BinderState binderState;

    /**
     * The binder that every request targets through getObjectId. Only the constructor assigns it,
     * and it replaces null with an empty BinderObject, so later methods can read its object id.
     */
    private BinderObject binder;

    // Map for members
    private Map<String, BinderMember> memberMap;
    // Map for session roster
    private Map<String, SessionRoster> rosterMap;
    // Map for binder transactions
    private Map<String, BinderTransaction> transactionMap;
    // Map for tags
    private Map<String, BinderTag> tagMap = new HashMap<>();

    /**
     * Starts from an empty BinderObject; its object id is filled in later by load.
     */
    public BinderInteractorImpl() {
        this(new BinderObject());
    }

    /**
     * A null binder is replaced with a new BinderObject so later calls can read its object id. The
     * three maps start empty here; tagMap is created at its declaration.
     */
    public BinderInteractorImpl(BinderObject binder) {
        this.binderSdk = SdkFactory.getBinderSdk();
        this.binder = binder;
        if (binder == null) {
            this.binder = new BinderObject();
        }
        this.memberMap = new HashMap<String, BinderMember>();
        this.rosterMap = new HashMap<String, SessionRoster>();
        this.transactionMap = new HashMap<String, BinderTransaction>();
    }

    /**
     * Same as init(binderCallback, null): tag updates are still applied to tagMap, but no tag
     * callback is notified.
     */
    @Override
    public void init(final OnBinderCallback binderCallback) {
        init(binderCallback, null);
    }

    /**
     * Only stores the two callbacks and sends no request. Calling it again replaces both, so
     * passing null for tagCallback turns tag notifications off.
     */
    @Override
    public void init(final OnBinderCallback binderCallback, final OnBinderTagCallback tagCallback) {
        this.binderCallback = binderCallback;
        this.tagCallback = tagCallback;
    }

    /**
     * Drops all five subscriptions. Only the board one also sends UNSUBSCRIBE_BOARD to the server;
     * the others just unregister their listeners. The maps are not cleared. Resetting binderState
     * to null makes isLoadSuccess false and makes the next UPTODATE report
     * onBinderLoadSuccess(true).
     */
    @Override
    public void cleanup() {
        unsubscribeBinder();
        unsubscribeMembers();
        unsubscribeTags();
        unsubscribeRoomUsers();
        unsubscribeTransactions();
        this.binderState = null;
        this.binderCallback = null;
        this.roomUserCallback = null;
    }

    /**
     * A null or empty id fails at once with error 404 and sends nothing. Otherwise the id is
     * stored in binder before subscribing, because subscribeBinder reads the object id from there.
     */
    @Override
    public void load(final String binderId, final Callback<BinderState> callback) {
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }
        binder.setObjectId(binderId);
        subscribeBinder(callback);
    }

    /**
     * Loads by the UserBinder's binder id. The id itself is not checked for emptiness here, unlike
     * the string overload; only a null UserBinder fails with 404.
     */
    @Override
    public void load(UserBinder binder, final Callback<BinderState> callback) {
        if (binder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }
        this.binder.setObjectId(binder.getBinderId());
        subscribeBinder(callback);
    }

    /**
     * Builds a BinderResource for each non-empty id in the meet_record_all_resources property and
     * returns the first whose sequence equals clipSequence. It returns null when none match or the
     * property is absent. Example: ids [r1, r2] with sequences 3 and 5 and clipSequence 5 return
     * the resource for r2.
     */
    @Override
    public BinderResource getMeetRecordResource(long clipSequence) {
        List<String> resourceIds =
                binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "",
                        "meet_record_all_resources");
        if (null != resourceIds) {
            for (String resourceId : resourceIds) {
                if (StringUtils.isEmpty(resourceId)) {
                    continue;
                }

                BinderResource resource = new BinderResource();
                resource.setId(resourceId);
                resource.setObjectId(this.binder.getObjectId());

                if (resource.getSequence() == clipSequence) {
                    return resource;
                }
            }
        }
        return null;
    }

    /**
     * Reads a single resource id from meet_record_resource. The result is null when that property
     * is empty or absent, otherwise a resource carrying that id and this binder's object id.
     */
    @Override
    public BinderResource getMeetRecordResource() {
        String meetRecordResourceId =
                binderSdk.getPropertyStringValue(binder.getObjectId(), "", "meet_record_resource");
        BinderResource resource = null;
        if (!StringUtils.isEmpty(meetRecordResourceId)) {
            resource = new BinderResource();
            resource.setId(meetRecordResourceId);
            resource.setObjectId(this.binder.getObjectId());
        }

        return resource;
    }

    /**
     * Same scan as getMeetRecordResource(long) without the sequence filter: every non-empty id
     * becomes a resource, in property order. It returns an empty list, not null, when the property
     * is missing.
     */
    @Override
    public List<BinderResource> getAllMeetRecordResources() {

        List<BinderResource> resources = new ArrayList<BinderResource>();
        List<String> resourceIds =
                binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "",
                        "meet_record_all_resources");
        if (null != resourceIds) {
            for (String resourceId : resourceIds) {
                if (StringUtils.isEmpty(resourceId)) {
                    continue;
                }

                BinderResource resource = new BinderResource();
                resource.setId(resourceId);
                resource.setObjectId(this.binder.getObjectId());
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * True only for READY and UPTODATE. MEET_UPTODATE, NONE and null (before the first response or
     * after cleanup) all give false.
     */
    @Override
    public boolean isLoadSuccess() {
        return this.binderState == BinderState.READY || this.binderState == BinderState.UPTODATE;
    }

    /**
     * Read from the binder's auto_recording property on every call; nothing is cached in this
     * class.
     */
    @Override
    public boolean isMeetAutoRecordingEnabled() {
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "auto_recording");
    }

    @Override
    public boolean isOwnerDelegateEnabled() {
        // Read on every call from the same property name that setOwnerDelegateEnabled sends as its
        // data key.
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "is_owner_delegate_enabled");
    }

    @Override
    public BinderObject getBinder() {
        return this.binder;
    }

    /**
     * binder is assigned only in the constructor and is never null, so in practice this returns
     * the binder's own UserBinder.
     */
    @Override
    public UserBinder getUserBinder() {
        if (binder == null) {
            return null;
        }
        return binder.getUserBinder();
    }

    @Override
    public String getBinderEmail() {
        return binder.getEmailAddress();
    }

    /**
     * Write access means any access type of 200 or more. For example, 200 or 300 gives true and
     * 100 gives false.
     */
    @Override
    public boolean canWrite() {
        int accessType = binder.getAccessType();

        return (accessType >= 200);
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        // The flag is kept per binder id by the SDK. sendInvites, both sendInvite overloads and
        // updateThumbnail read it back and mark their requests silent when it is on.
        binderSdk.setSendNotificationOff(binder.getObjectId(), off);
    }

    @Override
    public boolean isSendNotificationOff() {
        return binderSdk.isSendNotificationOff(binder.getObjectId());
    }

    /*
     * API:: Create tags from the given key/value pairs.
     */
    @Override
    public void createTags(final Map<String, String> tags, final Callback<Void> callback) {
        // Sends BOARD_CREATE_TAG with one {key, value} object for each entry that has both a
        // non-empty key and a non-empty value. Example: {a=1, b=""} sends only [{key: a, value:
        // 1}]. With null or no usable tags, the request still goes out, just without a tags item.
        // A JSONException stops the loop, and the tags built before it are still sent.
        final JsonRequest request = new JsonRequest("BOARD_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        if (null != tags) {
            List<JSONObject> jsonTags = new ArrayList<>();
            Set<Entry<String, String>> entries = tags.entrySet();
            try {
                for (Entry<String, String> entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!StringUtils.isNotEmpty(key) || !StringUtils.isNotEmpty(value)) {
                        continue;
                    }
                    JSONObject jsonTag = new JSONObject();
                    jsonTag.put("key", key);
                    jsonTag.put("value", value);
                    jsonTags.add(jsonTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!jsonTags.isEmpty()) {
                request.addDataItem("tags", jsonTags);
            }
        }
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "createTags(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Completion carries null because the response body is not read. A failure passes
                // the server's error code and description straight through.
                if (response.isRequestSuccess()) {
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
    public void createUniqueTags(final Map<String, String> tags, final Callback<Void> callback) {
        // Same body as createTags except for the command BOARD_CREATE_OR_UPDATE_TAG. The key and
        // value filtering, JSONException handling and callback mapping are identical.
        final JsonRequest request = new JsonRequest("BOARD_CREATE_OR_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        if (null != tags) {
            List<JSONObject> jsonTags = new ArrayList<>();
            Set<Entry<String, String>> entries = tags.entrySet();
            try {
                for (Entry<String, String> entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!StringUtils.isNotEmpty(key) || !StringUtils.isNotEmpty(value)) {
                        continue;
                    }
                    JSONObject jsonTag = new JSONObject();
                    jsonTag.put("key", key);
                    jsonTag.put("value", value);
                    jsonTags.add(jsonTag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!jsonTags.isEmpty()) {
                request.addDataItem("tags", jsonTags);
            }
        }
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "createUniqueTags(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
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

    /*
     * API:: Unsubscribe the tags.
     */
    private void unsubscribeTags() {
        // Only unregisters the local listener and clears the id. No request is sent to the server,
        // and tagMap keeps its entries.
        if (!StringUtils.isEmpty(this.tagsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(this.tagsSubscribeId);
            this.tagsSubscribeId = null;
        }
    }

    /*
     * API:: Subscribe the tags.
     */
    @Override
    public void subscribeTags() {
        // Replaces any existing tag subscription: the old listener is unregistered first, then a
        // new one is registered under a fresh UUID that is also the request id. The initial list
        // arrives through onExecute and fills tagMap without notifying tagCallback; later changes
        // arrive through onResponse and are reported.
        if (binder == null) {
            Log.w(TAG, "subscribeTags: <mBinder> cannot be null!");
            return;
        }

        this.unsubscribeTags();

        MxBinderSdk.OnSubscribeListener subscribeListener = new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleTagsResponse(response);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTagsUpdate(response);
            }
        };

        // Registering before sendLongRequest puts the listener in place before any response with
        // this id can come back.
        this.tagsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(this.tagsSubscribeId, subscribeListener);

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // setSubscribe(true) marks this RETRIEVE_LIST as a subscription. Its responses go to the
        // listener registered under the request id, since no per-request listener is passed to
        // sendLongRequest.
        request.setSubscribe(true);

        request.setRequestId(tagsSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.addDataItem("property", "tags");

        Log.i(TAG, "subscribeTags: req={}", request);
        binderSdk.sendLongRequest(request);

    }

    /*
     * API:: Handle the response of "RETRIEVE_LIST" command. It will create all the tags.
     */
    private void handleTagsResponse(JsonResponse response) {
        // Adds a BinderTag for every item in the tags list of a successful response, keyed by id.
        // Because the map is not cleared, an existing entry with the same id is replaced by a new
        // object, and entries missing from the list are kept. Failures and empty responses change
        // nothing and notify no one.
        if (null == response) {
            Log.w(TAG, "handleTagsResponse: no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData content = response.getDatas();

            if (content == null) {
                /* No data, just return */
                return;
            }

            List<JsonResponseData> tagItems = content.datasWithKey("tags");
            if (null != tagItems) {
                for (JsonResponseData tagItem : tagItems) {
                    String id = tagItem.stringValueWithKey("id");

                    BinderTag tag = new BinderTag();
                    tag.setId(id);
                    tag.setObjectId(this.binder.getObjectId());
                    tagMap.put(id, tag);
                }
            }
        }
    }

    /*
     * API:: Handle the update of "RETRIEVE_LIST" command. It will add, update and delete the tags
     * according to operations.
     */
    private void handleTagsUpdate(JsonResponse response) {
        // Applies each tag operation to tagMap and groups the affected tags. ADD reuses a known
        // tag or creates one, and reports it even if the id was already present. UPDATE reports
        // only known ids, DELETE removes and reports only known ids, and other operations are
        // ignored. Example: [ADD t1, UPDATE t9 (unknown), DELETE t2 (known)] gives created [t1],
        // updated [] and deleted [t2].
        if (null == response) {
            Log.w(TAG, "handleTagsUpdate: no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            JsonResponseData content = response.getDatas();

            if (content == null) {
                /* No data, just return */
                return;
            }

            List<JsonResponseData> tagItems = content.datasWithKey("tags");
            if (null != tagItems) {
                List<BinderTag> createdTags = new ArrayList<BinderTag>();
                List<BinderTag> updatedTags = new ArrayList<BinderTag>();
                List<BinderTag> deletedTagss = new ArrayList<BinderTag>();

                for (JsonResponseData tagItem : tagItems) {
                    String id = tagItem.stringValueWithKey("id");
                    String operation = tagItem.stringValueWithKey("operation");
                    BinderTag tag;

                    if ("ADD".equals(operation)) {
                        tag = tagMap.get(id);
                        if (tag == null) {
                            tag = new BinderTag();
                            tag.setId(id);
                            tag.setObjectId(this.binder.getObjectId());
                            tagMap.put(id, tag);
                        }
                        createdTags.add(tag);
                    } else if ("UPDATE".equals(operation)) {
                        tag = tagMap.get(id);
                        if (tag != null) {
                            updatedTags.add(tag);
                        }
                    } else if ("DELETE".equals(operation)) {
                        tag = tagMap.remove(id);
                        if (tag != null) {
                            deletedTagss.add(tag);
                        }
                    }
                }

                // Batches are delivered in the order created, updated, deleted, and empty batches
                // are skipped. Without a tagCallback the map still changes, but nothing is
                // reported.
                if (tagCallback != null) {
                    if (!createdTags.isEmpty()) {
                        tagCallback.onBinderTagsCreated(createdTags);
                    }

                    if (!updatedTags.isEmpty()) {
                        tagCallback.onBinderTagsUpdated(updatedTags);
                    }

                    if (!deletedTagss.isEmpty()) {
                        tagCallback.onBinderTagsDeleted(deletedTagss);
                    }
                }
            }
        }
    }

    /*
     * API:: Email the public view url of the binder.
     */
    @Override
    public void emailPublicViewUrl(List<String> emailAddresses, String message,
            final Callback<Void> callback) {
        // Needs at least one address: a null or empty list logs a warning and returns without
        // calling callback. The message is optional and is left out when empty.
        if (null == emailAddresses || emailAddresses.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("EMAIL_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("emails", emailAddresses);
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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

    /*
     * API:: Email the public view url of the resource.
     */
    @Override
    public void emailPublicViewUrl(BinderResource resource, List<String> emailAddresses,
            String message, final Callback<Void> callback) {
        // Same as the binder variant, but it sends EMAIL_RESOURCE_PUBLIC_URL with the resource id.
        // A null resource or an empty address list returns without calling callback.
        if (null == resource) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
            return;
        }

        if (null == emailAddresses || emailAddresses.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        final JsonRequest req = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("emails", emailAddresses);
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * A null member throws IllegalArgumentException instead of reporting through callback. The
     * member id goes in the request's item id, and the new access type goes in the data.
     */
    @Override
    public void changeMemberRole(BinderMember member, int accessType, final Callback<Void> callback) {
        if (null == member) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        final JsonRequest req = new JsonRequest("BOARD_UPDATE_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(member.getId());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("access_type", accessType);

        Log.i(TAG, "changeMemberRole(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * member must be non-null, because its id is read while the request is built. Unlike
     * changeMemberRole, the id goes in the data as user_id rather than as the item id.
     */
    @Override
    public void removeMember(BinderMember member, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_EXPEL_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("user_id", member.getId());

        Log.i(TAG, "removeMember(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * True unless the current user appears in the binder as owner or delegate. A missing self
     * entry counts as neither, so it returns true.
     */
    private boolean isNotOwnerOrDelegate() {
        BinderMember myself = null;
        boolean isOwner = false;
        boolean isDelegate = false;
        if (binder != null) {
            myself = binder.getMyselfInBinder();
            isOwner = myself != null && myself.isOwner();
            isDelegate = myself != null && myself.isDelegate();
        }

        boolean isOwnerOrDelegate = isOwner || isDelegate;

        return !isOwnerOrDelegate;
    }

    @Override
    public void inviteMembers(final InviteesVO vo, final int accessType, final String message,
            final boolean emailOff, final Callback<Void> callback) {
        // directly defaults to false.
        this.inviteMembers(vo, accessType, message, emailOff, false /* directly */, callback);
    }

    /**
     * Owners and delegates always send one batched BOARD_INVITE. Anyone else first asks
     * fetchOwnerCap for the owner org's capabilities. When has_board_owner_delegate is true, the
     * invitees go out one per request through sendSeparatedInvites; otherwise they go as one
     * batch. A fetch error falls back to the batch, including the immediate 404 when the binder
     * has no owner or the owner has no org id.
     */
    @Override
    public void inviteMembers(final InviteesVO vo, final int accessType, final String message,
            final boolean emailOff, final boolean directly, final Callback<Void> callback) {
        if (isNotOwnerOrDelegate()) {
            fetchOwnerCap(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> ownerCap) {
                    Log.i(TAG, "fetchOwnerCap: completed");
                    // When the capability map lacks the key, which includes an empty map from a
                    // response with no group_cap data, the batch path is used.
                    if (ownerCap != null && ownerCap.containsKey("has_board_owner_delegate")) {
                        // fetchOrgCap stores this key as a Boolean from boolValueWithKey, so the
                        // unboxing cast holds for maps it produced.
                        boolean bHasBoardOwnerDelegate =
                                (boolean) ownerCap.get("has_board_owner_delegate");
                        Log.i(TAG, "fetchOwnerCap: value={}", bHasBoardOwnerDelegate);
                        if (bHasBoardOwnerDelegate) {
                            sendSeparatedInvites(vo, accessType, message, emailOff, directly,
                                    callback);
                        } else {
                            sendInvites(vo, accessType, message, emailOff, directly, callback);
                        }
                    } else {
                        sendInvites(vo, accessType, message, emailOff, directly, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMessage);
                    sendInvites(vo, accessType, message, emailOff, directly, callback);
                }
            });
        } else {
            sendInvites(vo, accessType, message, emailOff, directly, callback);
        }
    }

    /**
     * Sends one BOARD_INVITE per invitee through the ten-argument sendInvite, in the order emails,
     * user ids, unique ids, team ids, then cross-org unique ids. The same callback is handed to
     * every request, so it can be called once per response. Example: two emails and one user id
     * send three requests and can produce three onCompleted calls. vo must be non-null.
     */
    private void sendSeparatedInvites(final InviteesVO vo, final int accessType,
            final String message, final boolean emailOff, final boolean directly,
            final Callback<Void> callback) {
        Log.i(TAG, "sendSeparatedInvites()");

        List<String> emails = vo.getEmails();
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                sendInvite(Arrays.asList(email), null /* user ids */, null /* unique ids */,
                        null /* team ids */, null /* cross org ids */, accessType, message,
                        emailOff, directly, callback);
            }
        }

        List<String> userIds = vo.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            for (String userId : userIds) {
                sendInvite(null /* emails */, Arrays.asList(userId), null /* unique ids */,
                        null /* team ids */, null /* cross org ids */, accessType, message,
                        emailOff, directly, callback);
            }
        }

        List<String> uniqueIds = vo.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            for (String uniqueId : uniqueIds) {
                sendInvite(null /* emails */, null /* user ids */, Arrays.asList(uniqueId),
                        null /* team ids */, null /* cross org ids */, accessType, message,
                        emailOff, directly, callback);
            }
        }

        List<String> teamIds = vo.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            for (String teamId : teamIds) {
                sendInvite(null /* emails */, null /* user ids */, null /* unique ids */,
                        Arrays.asList(teamId), null /* cross org ids */, accessType, message,
                        emailOff, directly, callback);
            }
        }

        // Cross-org invitees are split down to single unique ids. Example: {orgA=[u1, u2],
        // orgB=[u3]} sends three requests, each carrying a one-element list such as [{org_id:
        // orgA, unique_ids: [u1]}]. An org with a null or empty list sends nothing.
        Map<String, List<String>> orgIds = vo.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            final Set<String> keys = orgIds.keySet();
            for (String eachOrgId : keys) {
                List<String> uniqueIdList = orgIds.get(eachOrgId);
                if (uniqueIdList != null && !uniqueIdList.isEmpty()) {
                    for (String eachUniqueId : uniqueIdList) {
                        List<Map<String, Object>> crossOrgIds = new ArrayList<Map<String, Object>>();
                        Map<String, Object> idMap = new HashMap<>();
                        idMap.put("org_id", eachOrgId);
                        idMap.put("unique_ids", Arrays.asList(eachUniqueId));
                        crossOrgIds.add(idMap);

                        sendInvite(null /* emails */, null /* user ids */, null /* unique ids */,
                                null /* team ids */, crossOrgIds, accessType,
                                message, emailOff, directly, callback);
                    }
                }
            }
        }
    }

    /**
     * Builds one BOARD_INVITE holding all invitee groups of vo. Groups that are null or empty are
     * left out, so an empty vo still sends a request with only the access type and options. The
     * callback is called once, for that single response.
     */
    private void sendInvites(final InviteesVO vo, final int accessType, final String message,
            final boolean emailOff, final boolean directly, final Callback<Void> callback) {
        Log.i(TAG, "sendInvites()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Marks the request silent when notifications were switched off for this binder through
        // setSendNotificationOff.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("access_type", accessType);

        List<String> emails = vo.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }

        List<String> userIds = vo.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }

        List<String> uniqueIds = vo.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        List<String> teamIds = vo.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }

        // Builds one {org_id, unique_ids} map per org key and passes each org's list through
        // unchanged. Example: {orgA=[u1, u2]} becomes [{org_id: orgA, unique_ids: [u1, u2]}].
        Map<String, List<String>> orgIds = vo.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> crossOrgIds = new ArrayList<>();

            Set<String> orgIdSet = orgIds.keySet();
            for (String orgId : orgIdSet) {
                Map<String, Object> idMap = new HashMap<>();
                idMap.put("org_id", orgId);
                idMap.put("unique_ids", orgIds.get(orgId));
                crossOrgIds.add(idMap);
            }

            // Below Android KitKat the list is sent as a JSON string made by JsonHelper.stringify;
            // from KitKat on, the list of maps is handed to the request directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgIds));
            } else {
                req.addDataItem("cross_org_unique_ids", crossOrgIds);
            }
        }

        // email_off and invite_directly are added as options rather than data items, and they are
        // sent even when false.
        req.addOptionItem("email_off", emailOff);

        req.addOptionItem("invite_directly", directly);

        Log.i(TAG, "sendInvites(), request={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Public form of the batch invite, taking each invitee group as a separate list. Cross-org ids
     * must already be in the {org_id, unique_ids} map form, and each null or empty list is
     * omitted. sendSeparatedInvites calls this once per invitee.
     */
    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds,
            List<String> teamIds, List<Map<String, Object>> crossOrgUniqueIds, int accessType,
            String message, boolean emailOff, boolean directly, final Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("access_type", accessType);

        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }

        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }

        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgUniqueIds));
            } else {
                req.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }
        }

        req.addOptionItem("email_off", emailOff);

        req.addOptionItem("invite_directly", directly);

        Log.i(TAG, "sendInvite(), request={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Identical to the ten-argument sendInvite apart from the extra is_meet option, which is
     * always sent, whether true or false.
     */
    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds,
            List<String> teamIds, List<Map<String, Object>> crossOrgUniqueIds, int accessType,
            String message, boolean emailOff, boolean directly, boolean isMeet,
            final Callback<Void> callback) {
        Log.i(TAG, "sendInvite()");

        JsonRequest req = new JsonRequest("BOARD_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        req.addDataItem("access_type", accessType);

        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }

        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }

        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }

        if (crossOrgUniqueIds != null && !crossOrgUniqueIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgUniqueIds));
            } else {
                req.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }
        }

        req.addOptionItem("email_off", emailOff);

        req.addOptionItem("invite_directly", directly);

        req.addOptionItem("is_meet", isMeet);

        Log.i(TAG, "sendInvite(), request={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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

    /*
     * Unsubscribe the room users.
     */
    private void unsubscribeRoomUsers() {
        // Local unregister only, like the tag version; rosterMap keeps its entries and the server
        // is not told.
        if (!StringUtils.isEmpty(this.roomUsersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(this.roomUsersSubscribeId);
            this.roomUsersSubscribeId = null;
        }
    }

    /*
     * API:: Subscribe the room users.
     */
    @Override
    public void subscribeRoomUsers(final Callback<List<SessionRoster>> callback) {
        // Replaces any existing waiting-user subscription. The callback passed here receives the
        // initial list once, through onExecute. Later ADD, UPDATE and DELETE changes go to
        // roomUserCallback instead, so setOnRoomUserCallback is needed to hear about them.
        this.unsubscribeRoomUsers();

        MxBinderSdk.OnSubscribeListener subscribeListener = new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleWaitingUsersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleWaitingUsersUpdate(response);
            }
        };

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        this.roomUsersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(roomUsersSubscribeId, subscribeListener);

        request.setRequestId(roomUsersSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "waiting_users");

        Log.i(TAG, "subscribeRoomUsers(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /*
     * API:: Handle the response of "RETRIEVE_LIST" command. It will create all the waiting users.
     */
    private void handleWaitingUsersResponse(JsonResponse response,
            final Callback<List<SessionRoster>> callback) {
        // On success, every waiting-user id not yet in rosterMap gets a SessionRoster built from
        // the SDK, the binder id and the user id. The callback receives a copy of all rosterMap
        // values, in HashMap order. Because the map is not cleared, that copy includes rosters
        // from earlier responses.
        if (null == response) {
            Log.w(TAG, "handleWaitingUsersResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<JsonResponseData> waitingUsers = content.datasWithKey("waiting_users");
            if (null != waitingUsers) {
                for (JsonResponseData waitingUser : waitingUsers) {
                    String id = waitingUser.stringValueWithKey("id");

                    SessionRoster roster = rosterMap.get(id);
                    if (roster == null) {
                        roster = new SessionRoster(binderSdk, binder.getObjectId(), id);
                        rosterMap.put(id, roster);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<SessionRoster>(rosterMap.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /*
     * API:: Handle the update of "RETRIEVE_LIST" command. It will add, update and delete the binder
     * waiting users according to operations.
     */
    private void handleWaitingUsersUpdate(JsonResponse response) {
        // Same ADD, UPDATE and DELETE rules as the tag updates, applied to rosterMap, with batches
        // sent to roomUserCallback in created, updated, deleted order. Example: [ADD w1 (already
        // known), DELETE w2 (unknown)] reports created [w1] and no deletion.
        if (null == response) {
            Log.w(TAG, "handleWaitingUsersUpdate(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<SessionRoster> updatedRosters = new ArrayList<SessionRoster>();
            List<SessionRoster> createdRosters = new ArrayList<SessionRoster>();
            List<SessionRoster> deletedRosters = new ArrayList<SessionRoster>();
            List<JsonResponseData> waitingUsers = content.datasWithKey("waiting_users");
            if (null != waitingUsers) {
                for (JsonResponseData waitingUser : waitingUsers) {
                    String id = waitingUser.stringValueWithKey("id");
                    String operation = waitingUser.stringValueWithKey("operation");
                    SessionRoster roster;
                    if ("ADD".equals(operation)) {
                        roster = rosterMap.get(id);
                        if (roster == null) {
                            roster = new SessionRoster(binderSdk, binder.getObjectId(), id);
                            rosterMap.put(id, roster);
                        }
                        createdRosters.add(roster);
                    } else if ("UPDATE".equals(operation)) {
                        roster = rosterMap.get(id);
                        if (roster != null) {
                            updatedRosters.add(roster);
                        }
                    } else if ("DELETE".equals(operation)) {
                        roster = rosterMap.remove(id);
                        if (roster != null) {
                            deletedRosters.add(roster);
                        }
                    }
                }
            }

            if (roomUserCallback != null) {
                if (!createdRosters.isEmpty()) {
                    roomUserCallback.onRoomUsersCreated(createdRosters);
                }
                if (!updatedRosters.isEmpty()) {
                    roomUserCallback.onRoomUsersUpdated(updatedRosters);
                }
                if (!deletedRosters.isEmpty()) {
                    roomUserCallback.onRoomUsersDeleted(deletedRosters);
                }
            }
        }
    }

    /**
     * # Binder Members Interface
     */
    /*
     * API:: Unsubscribe the members.
     */
    private void unsubscribeMembers() {
        // Unregisters the members listener without telling the server, and keeps memberMap as it
        // is.
        if (!StringUtils.isEmpty(this.membersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(this.membersSubscribeId);
            this.membersSubscribeId = null;
        }
    }

    /*
     * API:: Subscribe the members.
     */
    @Override
    public void subscribeMembers(final Callback<List<BinderMember>> callback) {
        // Subscribes without the login-type-100 filter, so every member is kept; retrieveMembers
        // defaults the other way.
        this.subscribeMembers(false, callback);
    }

    /*
     * API:: Subscribe the members.
     */
    @Override
    public void subscribeMembers(final boolean skipLoginType100, final Callback<List<BinderMember>> callback) {
        // Replaces any existing members subscription. The initial list from onExecute rebuilds
        // memberMap and goes to callback; later changes from onResponse go to binderCallback. The
        // listener captures skipLoginType100, and the value applies to both paths.
        this.unsubscribeMembers();

        MxBinderSdk.OnSubscribeListener subscribeListener = new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersUpdate(response, skipLoginType100);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, skipLoginType100);
            }
        };

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        membersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(membersSubscribeId, subscribeListener);

        request.setRequestId(this.membersSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "users");

        Log.i(TAG, "subscribeMembers(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /*
     * API:: Retrieve all the members, but not subscribe to the updates.
     */
    @Override
    public void retrieveMembers(final boolean skipLoginType100, final Callback<List<BinderMember>> callback) {
        // One-shot RETRIEVE_LIST through sendRequest; no listener is registered. The response
        // still runs handleMembersResponse, so memberMap is cleared and rebuilt here too, and an
        // active members subscription works on the same map.
        if (binder == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("property", "users");
        Log.i(TAG, "retrieveMembers(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleMembersResponse(response, callback, skipLoginType100);
            }
        });
    }

    /*
     * API:: Retrieve all the members, but not subscribe to the updates.
     */
    @Override
    public void retrieveMembers(final Callback<List<BinderMember>> callback) {
        // Defaults to skipping members whose login type is 100.
        this.retrieveMembers(true /* skip login Type 100 */, callback);
    }

    /*
     * API:: Handle the response of "RETRIEVE_LIST" command. It will create all the members.
     */
    private void handleMembersResponse(JsonResponse response,
            final Callback<List<BinderMember>> callback, boolean skipLoginType100) {
        // memberMap is cleared before rebuilding, so after a success it holds only the ids in this
        // response, and a duplicate id within one list keeps the first member. With
        // skipLoginType100, a member whose login type reads 100 is left out of both the map and
        // the result. Example: users [m1, m2, m1] with m2 at login type 100 and skipping on give
        // [m1]. On failure the map is not touched.
        if (null == response) {
            Log.w(TAG, "handleMembersResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<JsonResponseData> users = content.datasWithKey("users");
            memberMap.clear();
            if (null != users) {
                for (JsonResponseData user : users) {
                    String id = user.stringValueWithKey("id");

                    BinderMember member = memberMap.get(id);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(id);
                        member.setObjectId(binder.getObjectId());
                        // The filter runs before put, so a skipped member never enters memberMap,
                        // and later UPDATE operations for that id find nothing to report.
                        if (skipLoginType100 && (member.getLoginType() == 100)) {
                            continue;
                        }
                        memberMap.put(id, member);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<BinderMember>(memberMap.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /*
     * API:: Handle the update of "RETRIEVE_LIST" command. It will add, update and delete the group
     * members according to operations.
     */
    private void handleMembersUpdate(JsonResponse response, boolean skipLoginType100) {
        // ADD stores a new member unless it is filtered out, and reports it unless it is filtered
        // out; an ADD for a known id reports the existing object. UPDATE reports only known
        // members that pass the filter. DELETE removes and reports any known member, with no
        // login-type check. Example with skipping on: ADD m3 with login type 100 leaves the map
        // unchanged and reports nothing.
        if (null == response) {
            Log.w(TAG, "handleMembersUpdate(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<BinderMember> updatedMembers = new ArrayList<BinderMember>();
            List<BinderMember> createdMembers = new ArrayList<BinderMember>();
            List<BinderMember> deletedMembers = new ArrayList<BinderMember>();
            List<JsonResponseData> users = content.datasWithKey("users");
            if (null != users) {
                for (JsonResponseData user : users) {
                    String id = user.stringValueWithKey("id");
                    String operation = user.stringValueWithKey("operation");
                    BinderMember member;

                    if ("ADD".equals(operation)) {
                        member = memberMap.get(id);
                        if (member == null) {
                            member = new BinderMember();
                            member.setId(id);
                            member.setObjectId(binder.getObjectId());
                            // For a new member, this test and the continue below check the same
                            // login type, so a filtered ADD is neither stored nor reported. For a
                            // known member only the continue applies, so a stored member with
                            // login type 100 is not reported as created.
                            if (!skipLoginType100 || (member.getLoginType() != 100)) {
                                memberMap.put(id, member);
                            }
                        }
                        if (skipLoginType100 && (member.getLoginType() == 100)) {
                            continue;
                        }
                        createdMembers.add(member);
                    } else if ("UPDATE".equals(operation)) {
                        member = memberMap.get(id);
                        if (member != null && (!skipLoginType100 || (member.getLoginType() != 100))) {
                            updatedMembers.add(member);
                        }
                    } else if ("DELETE".equals(operation)) {
                        member = memberMap.remove(id);
                        if (member != null) {
                            deletedMembers.add(member);
                        }
                    }
                }
            }

            // Member batches go to binderCallback, the same callback that receives board events,
            // in created, updated, deleted order; empty batches are skipped.
            if (binderCallback != null) {
                if (!createdMembers.isEmpty()) {
                    binderCallback.onBinderMembersCreated(createdMembers);
                }

                if (!updatedMembers.isEmpty()) {
                    binderCallback.onBinderMembersUpdated(updatedMembers);
                }

                if (!deletedMembers.isEmpty()) {
                    binderCallback.onBinderMembersDeleted(deletedMembers);
                }
            }
        }
    }

    /*
     * API:: Subscribe the binder.
     */
    private void subscribeBinder(final Callback<BinderState> callback) {

        // A listener is registered only when no subscription id exists. A repeated load reuses
        // that id and listener, so the callback captured by the first call is the one that keeps
        // being notified. The SUBSCRIBE_BOARD request itself is sent on every call, with the
        // current object id.
        if (StringUtils.isEmpty(binderSubscribeId)) {
            MxBinderSdk.OnSubscribeListener listener = new MxBinderSdk.OnSubscribeListener() {

                @Override
                public void onExecute(JsonResponse response, String requestId) {
                    // Initial and follow-up responses share one handler, so a state or event is
                    // handled the same way whichever path delivers it.
                    handleBinderSubscribeResponse(response, callback);
                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleBinderSubscribeResponse(response, callback);
                }
            };

            binderSubscribeId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(binderSubscribeId, listener);
        }

        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD");
        req.setObjectId(binder.getObjectId());
        req.setRequestId(binderSubscribeId);
        req.setSubscribe(true);

        Log.i(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);

        // Counted once per SUBSCRIBE_BOARD sent, including repeat calls that reuse an existing id.
        subscribeCount++;

        Log.i(TAG, "subscribe(), mSubscribeCount={}", subscribeCount);
    }

    /*
     * Unsubscribe the binder.
     */
    private void unsubscribeBinder() {
        // Does nothing without a subscription id. Otherwise it sends UNSUBSCRIBE_BOARD under a new
        // request id with no response listener, so the result of that call is not observed, and
        // then unregisters the local listener and clears the id.
        if (!StringUtils.isEmpty(binderSubscribeId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD");
            req.setObjectId(binder.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(req, null);

            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", binderSubscribeId);
            binderSdk.unregisterSubscribeListener(binderSubscribeId);
            binderSubscribeId = null;

            subscribeCount--;

            Log.i(TAG, "unsubscribe(), mSubscribeCount={}", subscribeCount);
        }
    }

    /**
     * Turns each SUBSCRIBE_BOARD response into binderState and callbacks. READY sets the state and
     * calls onBinderLoadSuccess(false) without completing callback. UPTODATE calls
     * onBinderLoadSuccess(true) if the previous state was null or NONE, otherwise
     * onBinderUpToDate, and then completes callback. Example: READY followed by UPTODATE gives
     * onBinderLoadSuccess(false), then onBinderUpToDate and onCompleted(UPTODATE).
     * MEET_STATE_UPTODATE only sets the state and completes callback.
     */
    private void handleBinderSubscribeResponse(JsonResponse response,
            final Callback<BinderState> callback) {
        ResponseCodeType codeType = response.getCodeType();
        Log.i(TAG, "onSubscribeResponse(), code={}", codeType);

        JsonResponseData content = response.getDatas();
        // Any code other than ERROR takes this branch, not only SUCCESS.
        if (codeType != ResponseCodeType.ERROR) {
            if (content != null) {
                String state = content.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                } else if ("BOARD_STATE_UPTODATE".equals(state)) {
                    // The old state is compared before it is overwritten; that comparison tells a
                    // first load apart from a later refresh.
                    BinderState newBinderState = BinderState.UPTODATE;
                    Log.i(TAG, "onSubscribeResponse: mState={}", binderState);
                    if (binderCallback != null) {
                        if (binderState == null || binderState == BinderState.NONE) {
                            binderCallback.onBinderLoadSuccess(true);
                        } else {
                            binderCallback.onBinderUpToDate();
                        }
                    }

                    binderState = newBinderState;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                } else if ("MEET_STATE_UPTODATE".equals(state)) {
                    binderState = BinderState.MEET_UPTODATE;
                    if (callback != null) {
                        callback.onCompleted(binderState);
                    }
                }

                // Events come in the same payload, so they are processed for every non-error
                // response with content, whatever its state value.
                handleEvents(response);
            }
        } else {
            // An error response can still carry a READY state, which is applied and reported
            // before the error. With no content at all, the state drops to NONE, so the next
            // UPTODATE counts as a fresh load.
            if (content != null) {
                String state = content.stringValueWithKey("state");
                if ("BOARD_STATE_READY".equals(state)) {
                    binderState = BinderState.READY;
                    if (binderCallback != null) {
                        binderCallback.onBinderLoadSuccess(false);
                    }
                }
            } else {
                binderState = BinderState.NONE;
            }

            // Load failures and up-to-date failures, including disconnection, go to different
            // binderCallback methods. Other error codes reach only callback.
            int errorCode = response.getErrorCode();
            if (errorCode == SdkErrors.BINDER_ERROR_LOAD_FAILED) {
                if (binderCallback != null) {
                    binderCallback.onBinderLoadFailed(response.getErrorCode(),
                            response.getErrorDescription());
                }
            } else if (errorCode == SdkErrors.BINDER_ERROR_UPTODATE_FAILED || errorCode == SdkErrors.CONNECTION_ERROR_DISCONNECTED) {
                if (binderCallback != null) {
                    binderCallback.onBinderUpToDateFailed(response.getErrorCode(),
                            response.getErrorDescription());
                }
            }

            // callback.onError runs for every error response, after any binderCallback
            // notification above.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * # Binder Interface
     */
    /*
     * API:: Handle the updates of binder.
     */
    private void handleEvents(JsonResponse response) {
        // Walks the event list in the response and forwards the known event names to
        // binderCallback. Unknown names are ignored, and with no binderCallback nothing is done at
        // all.
        if (null == response) {
            Log.w(TAG, "handleEvents(), no response content!");
            return;
        }

        JsonResponseData content = response.getDatas();
        if (content == null || !content.hasKey("event")) {
            return;
        }

        List<JsonResponseData> events = content.datasWithKey("event");
        if (null == events) {
            return;
        }

        for (JsonResponseData event : events) {
            String name = event.stringValueWithKey("name");
            if ("BOARD_THUMBNAIL_UPDATED".equals(name)) {
                if (binderCallback != null) {
                    binderCallback.onBinderThumbnailUpdated();
                }

            } else if ("BOARD_NAME_UPDATED".equals(name) || "BOARD_UPDATED".equals(name)) {
                // A rename and a general board update are both reported through the same
                // onBinderUpdated.
                if (binderCallback != null) {
                    binderCallback.onBinderUpdated();
                }

            } else if ("BOARD_USER_IS_TYPING".equals(name)) {
                if (binderCallback != null) {
                    // A typing member missing from memberMap is created and stored, so later
                    // events for that id reuse the same object. This store happens only when
                    // binderCallback is set.
                    String memberId = event.stringValueWithKey("boarduser_id");
                    long timestamp = event.longValueWithKey("timestamp");
                    BinderMember member = memberMap.get(memberId);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(memberId);
                        member.setObjectId(binder.getObjectId());
                        memberMap.put(memberId, member);
                    }

                    binderCallback.onBinderMemberTyping(member, timestamp);
                }

            } else if ("BOARD_DELETED".equals(name)) {
                // Deletion only notifies; the subscriptions and maps stay in place until cleanup.
                if (binderCallback != null) {
                    binderCallback.onBinderDeleted();
                }

            } else if ("BOARD_USER_ENTER_BOARD".equals(name)) {
                if (binderCallback != null) {
                    String memberId = event.stringValueWithKey("boarduser_id");
                    BinderMember member = memberMap.get(memberId);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(memberId);
                        member.setObjectId(binder.getObjectId());
                        memberMap.put(memberId, member);
                    }

                    // The enter event reuses ReadStatus to carry the member and the event
                    // timestamp. exacttime is not set here, unlike in fetchFeedStatus.
                    ReadStatus status = new ReadStatus();
                    status.member = member;
                    status.timestamp = event.longValueWithKey("timestamp");

                    binderCallback.onUserEnterBinder(status);
                }
            }
        }
    }

    /**
     * # Transactions
     */
    /*
     * API:: Unsubscribe the transactions.
     */
    private void unsubscribeTransactions() {
        // Local unregister only; transactionMap keeps its entries.
        if (!StringUtils.isEmpty(this.transactionsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(this.transactionsSubscribeId);
            this.transactionsSubscribeId = null;
        }
    }

    /**
     * Adds a fresh BinderTransaction for every id in a successful response, replacing any object
     * already stored for that id. It then completes callback with a copy of all map values,
     * earlier ones included.
     */
    private void handleTransResponse(JsonResponse response,
            final Callback<List<BinderTransaction>> callback) {
        if (null == response) {
            Log.w(TAG, "handleTransResponse(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<JsonResponseData> transactions = content.datasWithKey("transactions");
            if (null != transactions) {
                for (JsonResponseData transaction : transactions) {
                    String id = transaction.stringValueWithKey("id");
                    BinderTransaction trans = new BinderTransaction();
                    trans.setId(id);
                    trans.setObjectId(binder.getObjectId());
                    transactionMap.put(id, trans);
                }
            }

            if (callback != null) {
                callback.onCompleted(new ArrayList<BinderTransaction>(transactionMap.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD, UPDATE and DELETE rules as the other update handlers, applied to transactionMap
     * and reported to transactionCallback in created, updated, deleted order.
     */
    private void handleTransUpdates(JsonResponse response) {
        if (null == response) {
            Log.w(TAG, "handleTransUpdates(), no response");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData content = response.getDatas();
            List<BinderTransaction> updatedTransactions = new ArrayList<BinderTransaction>();
            List<BinderTransaction> createdTransactions = new ArrayList<BinderTransaction>();
            List<BinderTransaction> deletedTransactions = new ArrayList<BinderTransaction>();
            List<JsonResponseData> transactions = content.datasWithKey("transactions");
            if (null != transactions) {
                for (JsonResponseData transaction : transactions) {
                    String id = transaction.stringValueWithKey("id");
                    String operation = transaction.stringValueWithKey("operation");
                    BinderTransaction trans;

                    if ("ADD".equals(operation)) {
                        trans = transactionMap.get(id);
                        if (trans == null) {
                            trans = new BinderTransaction();
                            trans.setId(id);
                            trans.setObjectId(binder.getObjectId());
                            transactionMap.put(id, trans);
                        }
                        createdTransactions.add(trans);
                    } else if ("UPDATE".equals(operation)) {
                        trans = transactionMap.get(id);
                        if (trans != null) {
                            updatedTransactions.add(trans);
                        }
                    } else if ("DELETE".equals(operation)) {
                        trans = transactionMap.remove(id);
                        if (trans != null) {
                            deletedTransactions.add(trans);
                        }
                    }
                }
            }

            if (transactionCallback != null) {
                if (!createdTransactions.isEmpty()) {
                    transactionCallback.onBinderTransactionsCreated(createdTransactions);
                }

                if (!updatedTransactions.isEmpty()) {
                    transactionCallback.onBinderTransactionsUpdated(updatedTransactions);
                }

                if (!deletedTransactions.isEmpty()) {
                    transactionCallback.onBinderTransactionsDeleted(deletedTransactions);
                }
            }
        }
    }

    /**
     * Registers a transactions listener under a new UUID and sends a subscribing RETRIEVE_LIST for
     * the transactions property. The initial list reaches callback; later changes reach the
     * callback set through setOnTransactionCallback.
     */
    @Override
    public void subscribeTransactions(final Callback<List<BinderTransaction>> callback) {
        MxBinderSdk.OnSubscribeListener subscribeListener = new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTransUpdates(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleTransResponse(response, callback);
            }
        };

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        transactionsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(transactionsSubscribeId, subscribeListener);

        request.setRequestId(this.transactionsSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "transactions");

        Log.i(TAG, "subscribeTransactions(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void setOnTransactionCallback(OnTransactionCallback callback) {
        transactionCallback = callback;
    }

    /* Room User operations */
    @Override
    public void setOnRoomUserCallback(OnRoomUserCallback callback) {
        // Needed to hear waiting-user changes after subscribeRoomUsers; cleanup resets it to null.
        this.roomUserCallback = callback;
    }

    /**
     * The name is optional and is omitted when empty. Completion carries null rather than the new
     * roster.
     */
    @Override
    public void createRoomUser(String name, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }

        Log.i(TAG, "createRoomUser: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * roster must be non-null, because its id is read while the request is built; that single id
     * is sent under waiting_users.
     */
    @Override
    public void leaveWaitingRoom(SessionRoster roster, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("waiting_users", roster.getId());

        Log.i(TAG, "leaveWaitingRoom: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * A null feed fails with 404. On success, each entry under members becomes a ReadStatus
     * holding a new BinderMember for boarduser_id, the timestamp and the is_exact_time flag. A
     * response without members completes with an empty list.
     */
    @Override
    public void fetchFeedStatus(BinderFeed feed, final Callback<List<ReadStatus>> callback) {
        if (feed == null) {
            Log.w(TAG, "fetchFeedStatus: no feed object");
            if (callback != null) {
                callback.onError(404, "no feed object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("FEED_GET_READ_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.setItemId(feed.getId());

        Log.i(TAG, "fetchFeedStatus: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<ReadStatus> statusList = new ArrayList<>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> membersData = datas.datasWithKey("members");
                        if (membersData != null && membersData.size() > 0) {
                            for (int i = 0; i < membersData.size(); i++) {
                                BinderMember member = new BinderMember();
                                member.setId(membersData.get(i).stringValueWithKey("boarduser_id"));
                                member.setObjectId(binder.getObjectId());
                                ReadStatus readStatus = new ReadStatus();
                                readStatus.member = member;
                                // The timestamp arrives as a string and is parsed with
                                // Long.parseLong, which throws NumberFormatException for a missing
                                // or non-numeric value.
                                readStatus.timestamp =
                                        Long.parseLong(membersData.get(i).stringValueWithKey(
                                                "timestamp"));
                                readStatus.exacttime =
                                        membersData.get(i).boolValueWithKey("is_exact_time");
                                statusList.add(readStatus);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(statusList);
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
     * # to-do
     */
    @Override
    public void createTodo(String title, String content, List<String> mentionedUserIds,
            final Callback<BinderFlow> callback) {
        // Only the title is required. Empty content is left out of the request instead of being sent
        // blank.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        // The to-do is created as a PURE_FLOW_REQUEST_CREATE. Mentioned user ids are sent only
        // when the list is non-empty.
        JsonRequest req = new JsonRequest("PURE_FLOW_REQUEST_CREATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", title);
        if (!StringUtils.isEmpty(content)) {
            req.addDataItem("note", content);
        }

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createTodo(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The result is a BinderFlow for flow_id whenever the response has data, even if
                // that id is empty; a response without data completes with null.
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    BinderFlow flow = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String todoId = datas.stringValueWithKey("flow_id");
                        flow = new BinderFlow();
                        flow.setId(todoId);
                        flow.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(flow);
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
     * A null destination logs and returns without calling callback. flow must be non-null, because
     * its id is read directly. The copy goes from this binder to the destination's binder id.
     */
    @Override
    public void copyTodo(BinderFlow flow, UserBinder destBinder, final Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REQUEST_COPY_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("flow_id", flow.getId());
        req.addDataItem("to_board_id", destBinder.getBinderId());

        Log.i(TAG, "copyTodo(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * A null flow fails with 404. The flow id goes in the data as item_id rather than through
     * setItemId.
     */
    @Override
    public void deleteTodo(final BinderFlow flow, final Callback<Void> callback) {
        if (flow == null) {
            Log.w(TAG, "deleteTodo: cannot delete null to-do!");
            if (callback != null) {
                callback.onError(404, "no to-do object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("PURE_FLOW_REQUEST_DELETE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("item_id", flow.getId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "deleteTodo(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Copies into an existing binder; the destination folder is optional and is sent only when
     * given. A missing resource or destination returns without calling callback.
     */
    @Override
    public void copyResource(BinderResource resource, UserBinder destBinder, BinderFolder folder,
            final Callback<Void> callback) {
        if (resource == null || destBinder == null) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("to_board_id", destBinder.getBinderId());
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        Log.i(TAG, "copyResource(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Copies into a new binder created under destBinderName. An empty name or a null resource
     * returns without calling callback.
     */
    @Override
    public void copyResource(BinderResource resource, String destBinderName,
            final Callback<Void> callback) {
        if (resource == null || StringUtils.isEmpty(destBinderName)) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());
        req.addDataItem("to_new_board_name", destBinderName);

        Log.i(TAG, "copyResource(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * The request targets the current user's object id and carries the source binder id in the
     * data. On success, callback gets a UserBinder with the returned id and the user id as its
     * object id, or null when the response has no data. An empty name returns without calling
     * callback.
     */
    @Override
    public void duplicateBinder(String newName, final Callback<UserBinder> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DUPLICATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("name", newName);
        req.addDataItem("id", binder.getObjectId());

        Log.i(TAG, "duplicateBinder(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    UserBinder userBinder = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String userBinderId = datas.stringValueWithKey("id");
                        userBinder = new UserBinder();
                        userBinder.setId(userBinderId);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(userBinder);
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
     * cover_path is always added, even when path is null; cover_name is added only when non-empty.
     * The request is silent when notifications are off for this binder.
     */
    @Override
    public void updateThumbnail(String path, String coverName, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_COVER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("cover_path", path);
        if (!StringUtils.isEmpty(coverName)) {
            req.addDataItem("cover_name", coverName);
        }

        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void mute(boolean mute, final Callback<Void> callback) {
        Log.i(TAG, "mute()");
        String requestId = UUID.randomUUID().toString();

        // The flag picks the command: true sends MUTE_BOARD and false sends UNMUTE_BOARD.
        String msgType =
                mute ? "MUTE_BOARD" : "UNMUTE_BOARD";

        JsonRequest request = new JsonRequest(msgType);
        request.setRequestId(requestId);

        request.setObjectId(binder.getObjectId());
        // The request carries the binder's object id as its object id and the binder's getId value
        // as its item id.
        request.setItemId(binder.getId());

        Log.i(TAG, "mute(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "mute(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void fetchEntityBySequence(final String entityType, long seq,
            final Callback<EntityBase> callback) {
        JsonRequest req = new JsonRequest("QUERY_OBJECT_BY_SEQUENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("type", entityType);
        req.addDataItem("sequence", seq);

        Log.i(TAG, "fetchEntityBySequence: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    EntityBase entity = null;
                    JsonResponseData content = response.getDatas();
                    if (content != null) {
                        String entityId = content.stringValueWithKey("item_id");
                        if (!TextUtils.isEmpty(entityId)) {
                            if ("feed".equals(entityType)) {
                                entity = new BinderFeed();
                            } else if ("page".equals(entityType)) {
                                entity = new BinderPage();
                            } else if ("todo".equals(entityType)) {
                                String todoType =
                                        binderSdk.getPropertyStringValue(binder.getObjectId(),
                                                entityId, "todo_type");
                                entity = TodoFactory.newTodo(todoType);
                            } else if ("flow".equals(entityType)) {
                                entity = new BinderFlow();
                            }

                            if (entity != null) {
                                entity.setId(entityId);
                                entity.setObjectId(binder.getObjectId());
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(entity);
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
     * A null resource returns without calling callback. On success, all three URLs are taken from
     * the response, and any of them may be null.
     */
    @Override
    public void fetchPublicViewUrl(BinderResource resource,
            final OnRequestPublicViewUrlCallback callback) {
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
            return;
        }

        final JsonRequest req = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("resource_id", resource.getId());

        Log.i(TAG, "fetchPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    String url = null;
                    String previewUrl = null;
                    String downloadUrl = null;
                    if (datas != null) {
                        url = datas.stringValueWithKey("url");
                        previewUrl = datas.stringValueWithKey("picture_url");
                        downloadUrl = datas.stringValueWithKey("download_url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, previewUrl, downloadUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        final JsonRequest req = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "fetchMeetRecordingPublicViewUrl(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Only the url field is read; the preview and download URLs are passed as null.
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    String url = null;
                    if (null != datas) {
                        url = datas.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(url, null, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null entity fails with 404. The result is a BinderFlow only when flow_id is non-empty, so
     * onCompleted(null) means the response named no flow.
     */
    @Override
    public void fetchFlow(final EntityBase entity, final Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: entity={}", entity);
        if (entity == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("item_id", entity.getId());

        binderSdk.sendRequest(req, new OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    BinderFlow flow = null;
                    if (data != null) {
                        String flowId = data.stringValueWithKey("flow_id");
                        if (!StringUtils.isEmpty(flowId)) {
                            flow = new BinderFlow();
                            flow.setId(flowId);
                            flow.setObjectId(binder.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(flow);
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
    public void updateSignatureFile(BinderFile file, String fileName, String orderNumber,
            final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // name and order_number are each sent only when non-empty, so a call with both empty sends
        // a request with no data items.
        if (!StringUtils.isEmpty(fileName)) {
            req.addDataItem("name", fileName);
        }
        if (!StringUtils.isEmpty(orderNumber)) {
            req.addDataItem("order_number", orderNumber);
        }

        Log.i(TAG, "updateSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void updateDescription(String description, final Callback<Void> callback) {
        // A null description becomes an empty string, so it is sent as empty rather than omitted.
        description = (description == null) ? "" : description;

        String requestId = UUID.randomUUID().toString();

        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setObjectId(binder.getObjectId());
        request.setRequestId(requestId);
        request.addDataItem("description", description);

        Log.i(TAG, "updateDescription(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteBinder(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();

        // The binder id travels as object_id in the data; no object id is set on the request
        // itself.
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(requestId);

        request.addDataItem("object_id", binder.getObjectId());

        Log.i(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameBinder(String name, final Callback<Void> callback) {
        // Same UPDATE_BOARD command as updateDescription, differing only in the data key. A null
        // name is sent as an empty string.
        JsonRequest req = new JsonRequest("UPDATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", name == null ? "" : name);

        Log.i(TAG, "renameBinder(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void setMemberAsDelegate(BinderMember member, boolean makeOwnerDelegate,
            final Callback<Void> callback) {
        // A null member logs and returns without calling callback, unlike setMemberAsOwner, which
        // throws. The boolean both grants and removes delegate status.
        if (member == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_SET_OWNER_DELEGATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(member.getId());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("is_owner_delegate", makeOwnerDelegate);

        Log.i(TAG, "setMemberAsDelegate(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void setMemberAsOwner(BinderMember member, final Callback<Void> callback) {
        // A null member throws IllegalArgumentException; the member id is sent in the data as
        // boarduser_id.
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_SET_OWNER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("boarduser_id", member.getId());

        Log.i(TAG, "setMemberAsOwner(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void setOwnerDelegateEnabled(boolean enable, final Callback<Void> callback) {
        final JsonRequest req = new JsonRequest("BOARD_SET_OWNER_DELEGATE_OPTION");
        req.setRequestId(UUID.randomUUID().toString());
        // The data key matches the property name that isOwnerDelegateEnabled reads.
        req.addDataItem("is_owner_delegate_enabled", enable);
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "setOwnerDelegateEnabled(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void sendTypingIndication(final Callback<Void> callback) {
        // Carries only the binder's object id and no data.
        JsonRequest req = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "sendTypingIndication(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
     * Resolves the binder owner's org id and passes it to fetchOrgCap. A missing owner or an empty
     * org id fails with 404 right away, and inviteMembers treats that like any other error.
     */
    @Override
    public void fetchOwnerCap(final Callback<Map<String, Object>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        BinderMember owner = binder.getOwner();
        if (owner == null || StringUtils.isEmpty(owner.getOrgId())) {
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
            return;
        }
        fetchOrgCap(owner.getOrgId(), callback);
    }

    /**
     * The capabilities of one org, as fetchOwnerCap gives them for a binder owner's org.
     */
    public void fetchOrgCap(String orgId, final Callback<Map<String, Object>> callback) {
        // Builds a new result map on each call. When the response has group_cap, the map holds
        // five Boolean flags, three BinderMemberPrivileges built from the long privilege values,
        // and a tags map if tags are present and non-empty. Without group_cap the callback still
        // completes, with an empty map.
        final Map<String, Object> capMap = new HashMap<String, Object>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("GET_ORG_GROUP_CAP");
        req.setRequestId(requestId);

        // The request is addressed to the current user's object id, and the org goes in the data
        // as group_id.
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("group_id", orgId);

        Log.i(TAG, "fetchOrgCap: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        data = data.dataWithKey("group_cap");
                        if (data != null) {
                            capMap.put("has_branding", data.boolValueWithKey("has_branding"));
                            capMap.put("has_board_owner_delegate",
                                    data.boolValueWithKey("has_board_owner_delegate"));
                            capMap.put("is_board_delegate_option_enabled",
                                    data.boolValueWithKey("is_board_delegate_option_enabled"));
                            capMap.put("hide_belrazo_logo",
                                    data.boolValueWithKey("hide_belrazo_logo"));
                            capMap.put("has_sip", data.boolValueWithKey("has_sip"));

                            BinderMemberPrivileges boPrivileges =
                                    new BinderMemberPrivileges(data
                                            .longValueWithKey("board_owner_privileges"));
                            capMap.put("board_owner_privileges", boPrivileges);

                            BinderMemberPrivileges bePrivileges =
                                    new BinderMemberPrivileges(data
                                            .longValueWithKey("board_editor_privileges"));
                            capMap.put("board_editor_privileges", bePrivileges);

                            BinderMemberPrivileges bvPrivileges =
                                    new BinderMemberPrivileges(data
                                            .longValueWithKey("board_viewer_privileges"));
                            capMap.put("board_viewer_privileges", bvPrivileges);

                            // tags arrives as the text of a JSON object and is flattened to string
                            // values with optString. Example: {"a":"1","b":2} becomes {a=1, b=2}.
                            // A parse failure is only printed, and the other capabilities are
                            // still delivered.
                            String allTags = data.stringValueWithKey("tags");
                            if (!StringUtils.isEmpty(allTags)) {
                                try {
                                    Map<String, String> tags = new HashMap<>();
                                    JSONObject jsonTags = new JSONObject(allTags);
                                    @SuppressWarnings("unchecked")
                                    Iterator<String> iterator = jsonTags.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        tags.put(key, jsonTags.optString(key));
                                    }
                                    if (!tags.isEmpty()) {
                                        capMap.put("tags", tags);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(capMap);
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
    public void setRoomUserStatus(SessionRoster roster, WaitingStatus status,
            final Callback<Void> callback) {
        // A null status returns without calling callback. roster must be non-null, because its id
        // becomes the item id. The status is sent as its enum constant name.
        if (status == null) {
            Log.w(TAG, "setRoomUserStatus: <status> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_WAITING_USER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(roster.getId());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("waiting_user_status", status.name());

        Log.i(TAG, "setRoomUserStatus: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void createSignatureFile(BinderFile file, boolean copyAnnotations,
            final Callback<SignatureFile> callback) {
        // A null file returns without calling callback, and copy_annotations is sent as given. On
        // success, callback gets a SignatureFile for signature_id, or null when the response has
        // no data.
        if (file == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("original_file", file.getId());
        req.addDataItem("copy_annotations", copyAnnotations);

        Log.i(TAG, "createSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    SignatureFile signFile = null;
                    JsonResponseData content = response.getDatas();
                    if (content != null) {
                        signFile = new SignatureFile();
                        signFile.setId(content.stringValueWithKey("signature_id"));
                        signFile.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(signFile);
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
    public void deleteSignatureFile(BinderFile signatureFile, final Callback<Void> callback) {
        // A null file returns without calling callback; the file's id is sent in the data as
        // signature_id.
        if (signatureFile == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("signature_id", signatureFile.getId());

        Log.i(TAG, "deleteSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void reorderSignees(List<BinderSignee> signees, BinderFile signatureFile,
            final Callback<Void> callback) {
        // Signee ids are sent in list order, and that order becomes the new order. Example: [s2,
        // s1] sends [s2, s1]. Empty signees or a null file return without calling callback.
        if (signees == null || signees.isEmpty()) {
            Log.w(TAG, "reorderSignees: <signees> cannot be empty!");
            return;
        }

        if (signatureFile == null) {
            Log.w(TAG, "reorderSignees: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("REORDER_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signatureFile.getId());
        req.setObjectId(binder.getObjectId());
        List<String> signeeIds = new ArrayList<>();
        for (BinderSignee signee : signees) {
            signeeIds.add(signee.getId());
        }
        req.addDataItem("signees", signeeIds);

        Log.i(TAG, "reorderSignees: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void finalizeSignatureFile(BinderFile signatureFile, final Callback<Void> callback) {
        // Sends START_SIGNATURE with the file id as item id; a null file returns without calling
        // callback.
        if (signatureFile == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("START_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signatureFile.getId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "finalizeSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void fetchBots(final Callback<List<Bot>> callback) {
        // A null binder fails with 404. Each entry under bots becomes a Bot with name and url, and
        // a response without bots completes with an empty list.
        if (binder == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_GET_BOTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "fetchBots: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<Bot> bots = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> allBots = data.datasWithKey("bots");
                        if (allBots != null) {
                            for (JsonResponseData bot : allBots) {
                                Bot b = new Bot();
                                b.setName(bot.stringValueWithKey("name"));
                                b.setUrl(bot.stringValueWithKey("url"));
                                bots.add(b);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(bots);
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
    public void submitSignatureFile(BinderFile signatureFile, final Callback<Void> callback) {
        // A null file returns without calling callback; the file id is sent as the item id.
        if (signatureFile == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signatureFile.getId());
        req.setObjectId(binder.getObjectId());

        Log.i(TAG, "submitSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void decryptFile(BinderFile file, String password, final Callback<Void> callback) {
        // A null file fails with 404. When a password is given, it is sent Base64-encoded from its
        // UTF-8 bytes under hashed_password; an empty password sends the request without it.
        if (file == null) {
            Log.w(TAG, "decryptFile: no file!");
            if (callback != null) {
                callback.onError(404, "no file object.");
            }
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REQUEST_UPDATE_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.setItemId(file.getId());
        if (!StringUtils.isEmpty(password)) {
            try {
                String hashPwd = new String(Base64.encode(password.getBytes("utf-8"), Base64.DEFAULT), "utf-8");
                req.addDataItem("hashed_password", hashPwd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The request carries the encoded password, so it is not logged.
        Log.i(TAG, "decryptFile()");
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
    public void declineSignatureFile(BinderFile signatureFile, String reason,
            final Callback<Void> callback) {
        // The reason is optional and is sent as message; a null file returns without calling
        // callback.
        if (signatureFile == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DECLINE_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signatureFile.getId());
        req.setObjectId(binder.getObjectId());
        if (!StringUtils.isEmpty(reason)) {
            req.addDataItem("message", reason);
        }

        Log.i(TAG, "declineSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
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
