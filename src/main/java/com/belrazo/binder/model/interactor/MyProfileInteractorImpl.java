/*
 * Keeps one shared object that follows the signed-in user's profile. It opens two long-lived SDK
 * subscriptions, one for user events and one for the user's tags, and turns what they push into
 * calls on registered OnMyProfileCallback listeners, while keeping a local map of tag ids. Most
 * other methods build a JsonRequest with a fresh UUID request id, usually addressed to the current
 * user id, send it, and map the response code onto the caller's Interactor.Callback. Profile reads
 * go through getCurrentUser, which rebuilds its Me object whenever the SDK's user id changes.
 * subscribe opens the subscriptions and is run from the constructor and from every getInstance
 * call; release closes them and clears the shared instance, so the next getInstance builds a fresh
 * object.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    private static final String TAG = MyProfileInteractorImpl.class.getSimpleName();

    /**
     * Double-checked locking in getInstance relies on volatile, so a thread that sees a non-null
     * value also sees the fully constructed object.
     */
    private static volatile MyProfileInteractor instance;
    /**
     * Lazily built by getCurrentUser and replaced when the SDK reports a different user id.
     * downloadUserInitials and downloadUserSignature read this field directly, so it can still be
     * null there.
     */
    private Me currentUser;

    private MxBinderSdk binderSdk;
    /**
     * Request ids of the long subscriptions opened by subscribeUser and subscribeTags.
     * unsubscribeAll sends a cancel for each one and then empties the list.
     */
    private List<String> subscribeRequestIds;
    /**
     * Guarded by this object's monitor. add, remove, release and every notify loop lock it, so
     * iteration and changes do not overlap across threads.
     */
    private List<OnMyProfileCallback> profileCallbacks;
    /**
     * Tag objects keyed by tag id. LinkedHashMap keeps arrival order, so getTags and
     * getUCDeviceIdentifier see tags in the order loadTags and handleTagUpdates inserted them.
     */
    private HashMap<String, MxTag> tagsById;
    /**
     * Maps a meet key to the request id used to subscribe to it. subscribeMeetRoom reuses an
     * existing id for the same key, and unsubscribeMeetRoom needs it to cancel.
     */
    private Map<String, String> meetRoomRequestIds;
    /**
     * Set by subscribe and cleared by unsubscribeAll. It stops repeated getInstance calls from
     * opening duplicate user and tag subscriptions.
     */
    private boolean subscribed;
    /**
     * Callbacks from createOrg and acceptOrgInvitation whose request succeeded before the user had
     * an org id. The next SUBCRIBE_ORG_CHANGED event completes each non-null one with null and
     * empties the list.
     */
    private List<Interactor.Callback<Void>> pendingOrgCallbacks = new ArrayList<>();
    /**
     * Starts at NONE and only moves forward through notifyUserUpgrading and
     * notifyUserUpgradeCompleted. Nothing in this class sets it back.
     */
    private DataUpgradeStatus dataUpgradeStatus = DataUpgradeStatus.NONE;

    /**
     * Private so that getInstance is the only way to construct one.
     */
    private MyProfileInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", binderSdk.getUserId());
        profileCallbacks = new ArrayList<>();
        subscribeRequestIds = new ArrayList<>();
        tagsById = new LinkedHashMap<>();
        meetRoomRequestIds = new HashMap<>();
        // If the SDK has no user id yet, subscribe only logs, and a later getInstance call tries
        // again because subscribed is still false.
        this.subscribe();
    }

    private void notifyUserUpgradeCompleted() {
        // The status is written before listeners run, so a listener that calls
        // getDataUpgradeStatus from onUserUpgradeCompleted already sees UPGRADE_COMPLETED.
        dataUpgradeStatus = DataUpgradeStatus.UPGRADE_COMPLETED;
        // The monitor is reentrant. A listener that adds or removes callbacks from inside this
        // loop would change the ArrayList while it is being iterated, and its iterator rejects
        // that with ConcurrentModificationException. The same holds for every notify loop in this
        // class.
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onUserUpgradeCompleted();
            }
        }
    }

    /**
     * Reached only for an EMAIL_VERIFY_CHANGED event whose is_verified flag is true. A change back
     * to unverified produces no callback.
     */
    private void notifyEmailVerified() {
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onEmailVerified();
            }
        }
    }

    private void notifyOrgUpToDate() {
        Log.d(TAG, "203.0.113.22");
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onOrgUpToDate();
            }
        }
    }

    /**
     * Fired for every USER_LOCAL_UPDATED event. No payload is passed, so listeners re-read the
     * profile through the getters.
     */
    private void notifyProfileUpdated() {
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onProfileUpdated();
            }
        }
    }

    private void notifyUserUpgrading() {
        // Set before the loop for the same reason as in notifyUserUpgradeCompleted: listeners can
        // query the status and get UPGRADING.
        dataUpgradeStatus = DataUpgradeStatus.UPGRADING;
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onUserUpgrading();
            }
        }
    }

    /**
     * Opens a long-lived subscription on the user object. Every pushed event goes to
     * handleUserUpdated, and the initial onExecute reply is ignored.
     */
    private void subscribeUser() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER");
        String id = UUID.randomUUID().toString();
        // The listener is registered under the id before the request is sent, so any response
        // addressed to that id already has somewhere to go.
        binderSdk.registerSubscribeListener(id, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleUserUpdated(response);
            }

            @Override
            public void onExecute(JsonResponse reponse, String id) {
            }
        });
        req.setRequestId(id);
        // Marks the request as a subscription, and sendLongRequest keeps it open. The id is then
        // recorded so that unsubscribeAll can cancel it.
        req.setSubscribe(true);
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
        subscribeRequestIds.add(id);
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class object. The
     * outer null check lets later calls skip the lock.
     */
    public static MyProfileInteractor getInstance() {
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (instance == null) {
                    instance = new MyProfileInteractorImpl();
                }
            }
        }
        // Runs on every call, outside the lock. The subscribed flag makes it a no-op once
        // subscriptions are open, and it retries when the user id was empty before.
        instance.subscribe();
        return instance;
    }

    /**
     * Handles each push on the user subscription. Null or failed responses are dropped, and each
     * entry under "event" is dispatched by its name; names not listed here are ignored.
     */
    private void handleUserUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }
        if (response.isRequestSuccess()) {
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> events = data.datasWithKey("event");
                if (events != null) {
                    for (JsonResponseData eventData : events) {
                        String eventName = eventData.stringValueWithKey("name");
                        if ("EMAIL_VERIFY_CHANGED".equals(eventName)) {
                            boolean isVerified = eventData.boolValueWithKey("is_verified");
                            if (isVerified) {
                                notifyEmailVerified();
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(eventName)) {
                            notifyProfileUpdated();
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(eventName)) {
                            // Listeners hear onUserOrgUpdated only when is_successed is true. The
                            // parked org callbacks below run either way and always receive
                            // onCompleted, never onError.
                            boolean successed = eventData.boolValueWithKey("is_successed");
                            if (successed) {
                                synchronized (this) {
                                    for (OnMyProfileCallback callback : profileCallbacks) {
                                        callback.onUserOrgUpdated();
                                    }
                                }
                            }
                            if (pendingOrgCallbacks.size() > 0) {
                                for (Interactor.Callback<Void> callback : pendingOrgCallbacks) {
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }
                                // Cleared after the loop so that each parked callback fires
                                // exactly once, even if more org-changed events arrive later.
                                pendingOrgCallbacks.clear();
                            }
                        } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(eventName)) {
                            // The room is rebuilt from the user's personal_room property. If that
                            // property is empty, getPersonalRoom returns null and the event is
                            // ignored.
                            UserBinder personalRoom = getPersonalRoom();
                            if (personalRoom != null) {
                                // Unsubscribe meet room
                                unsubscribeMeetRoom(personalRoom.getSessionKey());
                                // Success forwards the room's board object to all listeners
                                // through notifyMeetRoomUpdated. Failure is only logged, so
                                // listeners are not told.
                                subscribeMeetRoom(personalRoom.getSessionKey(), new Interactor.Callback<BinderObject>() {
                                    protected void relayMeetRoomUpdate(BinderObject binder) {
                                        notifyMeetRoomUpdated(binder);
                                    }

                                    @Override
                                    public void onCompleted(BinderObject space) {
                                        relayMeetRoomUpdate(space);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, message);
                                    }
                                });
                            }
                        } else if ("USER_UPGRADING".equals(eventName)) {
                            notifyUserUpgrading();
                        } else if ("USER_UPGRADE_COMPLETE".equals(eventName)) {
                            notifyUserUpgradeCompleted();
                        } else if ("ORG_UPTODATE".equals(eventName)) {
                            notifyOrgUpToDate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribes to the "tags" list on the user object. The first onExecute reply fills the map
     * through loadTags, and later onResponse pushes are applied as changes through
     * handleTagUpdates. Failed replies are ignored in both paths.
     */
    private void subscribeTags() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        String id = UUID.randomUUID().toString();
        request.setRequestId(id);
        request.setObjectId(binderSdk.getUserId());
        request.setSubscribe(true);
        request.addDataItem("property", "tags");
        binderSdk.registerSubscribeListener(id, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    handleTagUpdates(response.getDatas());
                }
            }

            @Override
            public void onExecute(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    loadTags(response.getDatas());
                }
            }

        });
        // The id is recorded before sending, so unsubscribeAll can cancel this subscription
        // alongside the user subscription.
        subscribeRequestIds.add(id);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public synchronized void release() {
        Log.d(TAG, "release");
        profileCallbacks.clear();
        unsubscribeAll();
        UserBinder personalRoom = getPersonalRoom();
        if (personalRoom != null) {
            unsubscribeMeetRoom(personalRoom.getSessionKey());
        }
        // Clearing the shared reference makes the next getInstance build a new object with empty
        // tag, callback and request-id state. Code still holding this old object keeps using it.
        instance = null;
    }

    @Override
    public synchronized void addMyProfileCallback(OnMyProfileCallback callback) {
        // contains uses equals, so a listener registered twice is stored once and receives each
        // event only once.
        if (!profileCallbacks.contains(callback)) {
            profileCallbacks.add(callback);
        }
    }

    @Override
    public synchronized void removeMyProfileCallback(OnMyProfileCallback callback) {
        // Removing a listener that was never added leaves the list unchanged.
        profileCallbacks.remove(callback);
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phoneNumber,
            final Interactor.Callback<Void> callback) {
        // UPDATE_ME carries only the fields added to it. Here that is name and phone; null values
        // are passed to addDataItem as they are.
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("phone_number", phoneNumber);
        Log.d(TAG, "updateUserInfo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String id) {
                // SUCCESS leads to onCompleted(null). Any other code type leads to onError with
                // the server's code and description. A null callback means the outcome is simply
                // dropped. The other request methods below map responses the same way.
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
    public void updateJobTitle(String title, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Same UPDATE_ME request as updateUserInfo but with only the title field, so the other
        // profile fields are not sent.
        req.addDataItem("title", title);
        Log.d(TAG, "updateJobTitle(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String id) {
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
    public void updateUserEmail(String email, final Interactor.Callback<Void> callback) {
        // StringUtils.isEmpty is true for both null and "". Either one throws before any request
        // is built, so the callback is never called.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        JsonRequest req = new JsonRequest("UPDATE_ME_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("email", email);
        Log.d(TAG, "updateUserEmail(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void updateUserSignature(String filePath, final Interactor.Callback<Void> callback) {
        // Unlike updateUserEmail, an empty path is logged and the method returns without throwing
        // and without calling the callback.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("signature", filePath);
        Log.d(TAG, "updateUserSignature(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void updateUserInitials(String filePath, final Interactor.Callback<Void> callback) {
        // An empty path is logged and the method returns without calling the callback, the same as
        // updateUserSignature.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserInitials: <filePath> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("initials", filePath);
        Log.d(TAG, "updateUserInitials(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void updateUserProfilePicture(String thumbnailPath, String thumbnail2xPath,
            String thumbnail4xPath, final Interactor.Callback<Void> callback) {
        // No path is checked here. All three sizes are sent as given, including null.
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("thumbnail_path", thumbnailPath);
        req.addDataItem("thumbnail2x_path", thumbnail2xPath);
        req.addDataItem("thumbnail4x_path", thumbnail4xPath);
        Log.d(TAG, "updateUserProfilePicture(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void clearUserSignature(final Interactor.Callback<Void> callback) {
        // A USER_DELETE_SINGATURE request is sent first with no callback, so its outcome is never
        // seen. The caller's callback reflects only the UPDATE_ME_CLEAR_SIGNATURE reply. Nothing
        // here makes the second request wait for the first.
        deleteSignature(null);
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserSignature(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void clearUserInitials(final Interactor.Callback<Void> callback) {
        // No data items are sent; the request type alone tells the server what to clear on the
        // current user.
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_INITIALS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserInitials(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void clearUserProfilePicture(final Interactor.Callback<Void> callback) {
        // Same shape as clearUserInitials, using the thumbnail clear request.
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "clearUserProfilePicture(), req={}", req);
        MxBinderSdk.OnResponseListener listener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
        };
        binderSdk.sendRequest(req, listener);
    }

    @Override
    public void resendEmailConfirmation(final Interactor.Callback<Void> callback) {
        // Asks the server to send the verification mail again. When the user later verifies, the
        // subscription delivers EMAIL_VERIFY_CHANGED, which leads to notifyEmailVerified.
        JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "resendEmailConfirmation(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
    public Me getCurrentUser() {
        // Rebuilds the user when none is cached or when the SDK's id changed, for example after
        // another account signs in. StringUtils.equals treats two nulls as equal, so a null id on
        // both sides keeps the cached object.
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), binderSdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new Me();
            // Only the object id is set here. Every profile getter in this class reads through
            // this Me object.
            currentUser.setObjectId(binderSdk.getUserId());
        }
        return currentUser;
    }

    @Override
    public DataUpgradeStatus getDataUpgradeStatus() {
        return dataUpgradeStatus;
    }

    @Override
    public boolean hasDelegate() {
        // Reads a boolean property on the org object with an empty item id. Users without an org
        // id always get false without asking the SDK.
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            return binderSdk.getPropertyBoolValue(orgId, "", "org_has_board_owner_delegate");
        }
        return false;
    }

    @Override
    public boolean hasUnreadVoiceMail() {
        return getCurrentUser().hasUnreadVoiceMail();
    }

    @Override
    public int getUnreadVoiceMailCount() {
        return getCurrentUser().getUnreadVoiceMailCount();
    }

    @Override
    public int getUserLevelType() {
        return getCurrentUser().getLevelType();
    }

    @Override
    public void changePassword(String oldPassword, String newPassword,
            final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CHANGE_PASSWORD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("old_password", oldPassword);
        req.addDataItem("new_password", newPassword);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
    public boolean hasSIPCall() {
        String orgId = getOrgId();
        if (StringUtils.isNotEmpty(orgId)) {
            // Same org property lookup as hasDelegate, using org_has_sip. Users without an org
            // always get false.
            return binderSdk.getPropertyBoolValue(orgId, "", "org_has_sip");
        }
        return false;
    }

    @Override
    public boolean isSIPConfigured() {
        // Both parts must hold: a non-empty SIP configuration on the user and the org's SIP flag.
        // For example, a configuration present with org_has_sip false gives false.
        String sipConfig = getSIPConfiguration();
        if (StringUtils.isEmpty(sipConfig)) {
            return false;
        }
        return hasSIPCall();
    }

    @Override
    public boolean isSIPVoiceMailConfigured() {
        if (!isSIPConfigured()) {
            return false;
        }
        String voicemail = null;
        try {
            // The configuration is parsed as a JSON object. optString returns "" for a missing
            // key, so {"SipVoicemail":"1234"} gives true and {} gives false. Malformed JSON prints
            // the stack trace and gives false.
            JSONObject jsonObj = new JSONObject(getSIPConfiguration());
            voicemail = jsonObj.optString("SipVoicemail");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return !StringUtils.isEmpty(voicemail);
    }

    @Override
    public boolean isSipRegistered() {
        return getCurrentUser().isSipRegistered();
    }

    @Override
    public String getSIPConfiguration() {
        return getCurrentUser().getSIPConfiguration();
    }

    @Override
    public String getSipRegistrationMessage() {
        return getCurrentUser().getSipRegistrationMessage();
    }

    @Override
    public void subscribe() {
        Log.d(TAG, "subscribe: mIsSubscribed={}", subscribed);
        // Subscriptions open only when a user id exists and none are open yet. The else branch is
        // taken both when the id is empty and when already subscribed.
        if (!StringUtils.isEmpty(binderSdk.getUserId()) && !subscribed) {
            // The flag is set before sending, so a second call made while these requests are going
            // out does not subscribe again.
            subscribed = true;
            subscribeUser();
            subscribeTags();
        } else {
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    /**
     * Cancels every recorded subscription, including the tags one, with an UNSUBSCRIBE_USER
     * request whose reply is ignored. Each listener is then unregistered so late pushes are not
     * delivered.
     */
    private void unsubscribeAll() {
        Log.d(TAG, "unsubscribe");
        // Reset first so that a later subscribe call on this object opens the subscriptions again.
        subscribed = false;
        for (String reqId : subscribeRequestIds) {
            if (StringUtils.isNotEmpty(reqId)) {
                JsonRequest unsubReq = new JsonRequest("UNSUBSCRIBE_USER");
                unsubReq.setRequestId(reqId);
                binderSdk.sendRequest(unsubReq, null);
                binderSdk.unregisterSubscribeListener(reqId);
            }
        }
        // Emptied so that a later subscribe starts a fresh list and no id is cancelled twice.
        subscribeRequestIds.clear();
    }

    @Override
    public String getOrgId() {
        // The org getters below all read the current Me object, so after a user switch they
        // reflect the new user.
        return getCurrentUser().getOrgId();
    }

    @Override
    public String getOrgName() {
        return getCurrentUser().getOrgName();
    }

    @Override
    public String getOrgType() {
        return getCurrentUser().getOrgType();
    }

    @Override
    public boolean isOrgInvited() {
        return getCurrentUser().isOrgInvited();
    }

    @Override
    public boolean isOrgMember() {
        return getCurrentUser().isOrgMember();
    }

    @Override
    public boolean isOrgOwner() {
        return getCurrentUser().isOrgOwner();
    }

    @Override
    public String getOrgAlias() {
        // Returns null for users without an org id. Otherwise it returns the org object's "alias"
        // property.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
        } else {
            return binderSdk.getPropertyStringValue(orgId, "", "alias");
        }
        return null;
    }

    @Override
    public void inviteOrgMembers(InviteesVO invitees, final Interactor.Callback<Void> callback) {
        // A null invitee object is logged and returns without calling the callback.
        if (invitees == null) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("GROUP_ADD_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        // The object id is set only for org users. Otherwise the request goes out with no object
        // id. getOrgId runs twice, and each time it goes through getCurrentUser.
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        // Emails and user ids are each added only when non-null. If both are null, the request
        // carries no invitees.
        if (invitees.getEmails() != null) {
            req.addDataItem("emails", invitees.getEmails());
        }
        if (invitees.getUserIds() != null) {
            req.addDataItem("user_ids", invitees.getUserIds());
        }
        Log.d(TAG, "inviteOrgMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String id) {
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
    public void createOrg(String name, String planCode, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CREATE_GROUP");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", name);
        req.addDataItem("plan_code", planCode);
        Log.d(TAG, "createOrg(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The org id can still be empty right after success because it arrives later
                    // through the user subscription. In that case the callback is parked until the
                    // SUBCRIBE_ORG_CHANGED event; a null callback may be parked and is skipped
                    // then.
                    if (!StringUtils.isEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        pendingOrgCallbacks.add(callback);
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
    public void acceptOrgInvitation(String groupId, final Interactor.Callback<Void> callback) {
        // An empty group id is logged and returns without calling the callback.
        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("GROUP_ACCEPT");
        req.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.addDataItem("id", groupId);
        Log.d(TAG, "acceptOrgInvitation(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Same deferral as createOrg: completion waits for the org-changed event when
                    // no org id is visible yet.
                    if (StringUtils.isNotEmpty(getOrgId())) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        pendingOrgCallbacks.add(callback);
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
    public void declineOrgInvitation(String groupId, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(groupId)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("GROUP_DECLINE");
        req.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getOrgId())) {
            req.setObjectId(getOrgId());
        }
        req.addDataItem("id", groupId);
        Log.d(TAG, "declineOrgInvitation(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
                // Declining changes no membership, so unlike createOrg and acceptOrgInvitation the
                // callback completes right away.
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
    public void sendFeedback(String subject, String message, final Interactor.Callback<Void> callback) {
        // Both subject and message must be non-empty. Otherwise the method returns without calling
        // the callback.
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("USER_SEND_FEEDBACK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("subject", subject);
        req.addDataItem("message", message);
        Log.d(TAG, "sendFeedback(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
    public void sendBusinessProInfo(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "sendBusinessProInfo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String reqId) {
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
    public int logout(final Interactor.Callback<Void> callback) {
        // LOGOUT carries no object id. The method always returns 0 at once, and the real outcome
        // arrives only through the callback.
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("LOGOUT");
        req.setRequestId(reqId);
        Log.d(TAG, "logout(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "logout(), response={}", response);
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
        return 0;
    }

    @Override
    public int logoutWithNotification(final Interactor.Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        // Same flow as logout with a different request type. Its log lines use the "logout()"
        // label, so the two share log text.
        JsonRequest req = new JsonRequest("LOGOUT_WITH_NOFITICATION");
        req.setRequestId(reqId);
        Log.d(TAG, "logout(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "logout(), response={}", response);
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
        return 0;
    }

    @Override
    public void sendUCCallFeed(String senderId, String receiverId, String boardId, long startTime,
            long endTime, int type, final Interactor.Callback<Void> callback) {
        // Records a call entry on the current user. The caller's type is sent as the status field,
        // and the times are sent as given without checks.
        JsonRequest req = new JsonRequest("USER_CREATE_BOARD_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("from_user_id", senderId);
        req.addDataItem("to_user_id", receiverId);
        req.addDataItem("board_id", boardId);
        req.addDataItem("start_time", startTime);
        req.addDataItem("end_time", endTime);
        req.addDataItem("status", type);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
    public String getUCDeviceIdentifier() {
        // Linear scan in insertion order, returning the value of the first tag whose key matches,
        // or null if none does. An empty map, for example before the tag subscription's first
        // reply, always gives null.
        for (MxTag tag : tagsById.values()) {
            if ("MXSoftPhoneRegisteredDeviceIdentifier".equals(tag.getKey())) {
                Log.w(TAG, "Current device tag is " + tag.getValue());
                return tag.getValue();
            }
        }
        return null;
    }

    @Override
    public void createUserTag(String key, String tagValue, final Interactor.Callback<Void> callback) {
        // Unlike most validators in this class, this one reports invalid input through
        // onError(400) before returning, so callers always get an answer.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        JsonRequest request = new JsonRequest("USER_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The tag is sent as a one-element list of JSON objects under "tags". If building the
        // object throws, the stack trace is printed and the request is sent without tags.
        List<Object> tags = new ArrayList<Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("value", tagValue);

            tags.add(json);
            request.addDataItem("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void updateUserTag(MxTag tag, String tagValue, final Interactor.Callback<Void> callback) {
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        JsonRequest request = new JsonRequest("USER_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The tag's own id goes in as the item id. The key is taken from the existing tag, so only
        // the value changes.
        request.setItemId(tag.getId());
        request.addDataItem("key", tag.getKey());
        request.addDataItem("value", tagValue);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void deleteUserTag(MxTag tag, final Interactor.Callback<Void> callback) {
        // A null tag is reported through onError(400) and no request is sent.
        if (tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        JsonRequest request = new JsonRequest("USER_DELETE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The tag id travels as the usertag_id data item, not as the item id that updateUserTag
        // uses.
        request.addDataItem("usertag_id", tag.getId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
    public void createSignature(String content, Interactor.Callback<Void> callback) {
        // Throws for null or empty content before any request is built, like updateUserEmail.
        if (StringUtils.isEmpty(content)) {
            throw new IllegalArgumentException("createSignature(), <data> must not be empty!");
        }
        JsonRequest request = new JsonRequest("USER_CREATE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("content", content);
        Log.d(TAG, "createSignature(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void updateSignature(String newData, Interactor.Callback<Void> callback) {
        // Same rule as createSignature: empty data throws instead of calling the callback.
        if (StringUtils.isEmpty(newData)) {
            throw new IllegalArgumentException("updateSignature(), <newData> must not be empty!");
        }
        JsonRequest request = new JsonRequest("USER_UPDATE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("content", newData);
        Log.d(TAG, "updateSignature(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void deleteSignature(Interactor.Callback<Void> callback) {
        // Also called by clearUserSignature with a null callback, so every use of callback below
        // is guarded.
        JsonRequest request = new JsonRequest("USER_DELETE_SINGATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
     * Fills the map from the subscription's first reply. Entries with an empty id are skipped. A
     * repeated id replaces the earlier tag, and entries already in the map are kept, since the map
     * is never cleared here.
     */
    private void loadTags(JsonResponseData data) {
        if (data == null) {
            return;
        }
        List<JsonResponseData> tagDatas = data.datasWithKey("tags");
        for (JsonResponseData tagData : tagDatas) {
            String tagId = tagData.stringValueWithKey("id");
            if (!TextUtils.isEmpty(tagId)) {
                MxTag tag = new MxTag();
                tag.setId(tagId);
                // Only the id and owning user id are set on each tag built here.
                tag.setObjectId(binderSdk.getUserId());
                tagsById.put(tagId, tag);
            }

        }
    }

    /**
     * Applies pushed tag changes by operation. DELETE removes the id. ADD inserts only when the id
     * is absent, so a repeated ADD keeps the existing object. UPDATE passes the existing object to
     * listeners without changing it. Unknown operations, unknown ids on UPDATE, and empty ids are
     * ignored.
     */
    private void handleTagUpdates(JsonResponseData data) {
        if (data == null) {
            return;
        }
        List<JsonResponseData> tagDatas = data.datasWithKey("tags");
        for (JsonResponseData tagData : tagDatas) {
            String tagId = tagData.stringValueWithKey("id");
            String opera = tagData.stringValueWithKey("operation");
            if (!TextUtils.isEmpty(tagId)) {
                if ("DELETE".equals(opera)) {
                    MxTag tag = tagsById.get(tagId);
                    if (tag != null) {
                        tagsById.remove(tagId);
                    }
                } else if ("ADD".equals(opera)) {
                    MxTag tag = tagsById.get(tagId);
                    if (tag == null) {
                        tag = new MxTag();
                        tag.setObjectId(binderSdk.getUserId());
                        tag.setId(tagId);
                        tagsById.put(tagId, tag);
                    }
                } else if ("UPDATE".equals(opera)) {
                    final MxTag tag = tagsById.get(tagId);
                    if (tag != null) {
                        Log.d(TAG,
                                "Tag update and current decice tag key is " + tag.getKey()
                                        + "tag value is " + tag.getValue());
                        // Listeners are notified under the same monitor as the other notify loops.
                        // The tag is final so the loop can pass the same object to every listener.
                        synchronized (this) {
                            for (OnMyProfileCallback callback : profileCallbacks) {
                                callback.onTagUpdated(tag);
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public List<MxTag> getTags() {
        // A new list is returned, so callers can change it without touching the map. The MxTag
        // objects inside are still shared with the map.
        return new ArrayList<MxTag>(tagsById.values());
    }

    @Override
    public void setEmailNotificationEnabled(boolean enabled, final Interactor.Callback<Void> callback) {
        // Like the two notification-level setters below, this sends UPDATE_ME with a single field,
        // so other profile fields are left out of the request.
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem(
                "enable_notification_emails", enabled);
        Log.d(TAG, "setEmailNotificationEnabled: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void setBinderNotificationLevel(int level, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // The level is sent as given; no range check is made here.
        req.addDataItem("board_notification_level", level);
        Log.d(TAG, "setBinderNotificationLevel: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public void setMeetNotificationLevel(int level, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Same as setBinderNotificationLevel but for the session notification field.
        req.addDataItem("session_notification_level", level);
        Log.d(TAG, "setMeetNotificationLevel: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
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
    public String getOrgUserAlias() {
        // Reads the user's alias within the org from a property of the user object, unlike
        // getOrgAlias, which reads the org object.
        return binderSdk.getPropertyStringValue(binderSdk.getUserId(), "", "org_member_alias");
    }
    
    @Override
    public String getOriginalPersonalUrl() {
        UserBinder room = getPersonalRoom();
        String roomUrl = room != null ? room.getMeetUrl() : null;
        if (!TextUtils.isEmpty(roomUrl)) {
            String orgAlias = getOrgAlias();
            String alias = getOrgUserAlias();
            // The URL must contain a slash. Without one, lastIndexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException.
            String prefix = roomUrl.substring(0, roomUrl.lastIndexOf("/"));
            if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(alias)) {
                roomUrl = String.format("%s/room/%s/%s", prefix, orgAlias, alias);
            }
        }
        return roomUrl;
    }

    @Override
    public String getPersonalUrl() {
        UserBinder room = getPersonalRoom();
        String roomUrl = room != null ? room.getMeetUrl() : null;
        String domain = null;
        String personalUrl = null;
        if (roomUrl != null) {
            if (roomUrl.indexOf("www") != -1) {
                domain = roomUrl.substring(roomUrl.indexOf("www") + 4,
                        roomUrl.lastIndexOf("/"));
                personalUrl = roomUrl.substring(roomUrl.indexOf("www") + 4);
            } else if (roomUrl.indexOf("://") != -1) {
                domain = roomUrl.substring(roomUrl.indexOf("://") + 3,
                        roomUrl.lastIndexOf("/"));
                personalUrl = roomUrl.substring(roomUrl.indexOf("://") + 3);
            }
        }
        
        // With no room, or a URL with neither "www" nor "://", no domain is found and an empty
        // string is returned, never null.
        if (StringUtils.isEmpty(domain)) {
            return "";
        }
        
        String orgAlias = getOrgAlias();
        String alias = getOrgUserAlias();
        Log.d(TAG, "getPersonalUrl: domain={}, roomUrl={}, orgAlias={}, orgUserAlias={}",
                domain, personalUrl, orgAlias, alias);
        // With both aliases the result is "host.com/room/org1/user1". Otherwise the scheme-less
        // URL, such as "host.com/abc", is returned.
        if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(alias)) {
            return String.format("%s/room/%s/%s", domain, orgAlias, alias);
        } else {
            return personalUrl;
        }
    }

    @Override
    public void setOrgUserAlias(String alias, final Interactor.Callback<Void> callback) {
        // Non-org users get only a log entry. The callback is not called in that case.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "setOrgUserAlias: not an org user!");
        } else {
            JsonRequest req = new JsonRequest("UPDATE_GROUP_MEMBER_ALIAS");
            req.setRequestId(UUID.randomUUID().toString());
            // The request targets the user object, not the org object, even though an org id is
            // required to reach here.
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("alias", alias);
            Log.d(TAG, "setOrgUserAlias: req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(),
                                    response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public UserBinder getPersonalRoom() {
        // A new UserBinder is built on every call from the user's personal_room property. It is
        // null when the property is empty, which callers such as release and handleUserUpdated
        // check before use.
        String personalRoomId = binderSdk.getPropertyStringValue(
                binderSdk.getUserId(), "", "personal_room");
        UserBinder room = null;
        if (!StringUtils.isEmpty(personalRoomId)) {
            room = new UserBinder();
            room.setId(personalRoomId);
            room.setObjectId(binderSdk.getUserId());
        }
        return room;
    }

    @Override
    public void fetchAllBots(final Interactor.Callback<List<BizGroupMember>> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(reqId);
        // Targets the org object. For a user without an org, getOrgId may be null and the request
        // goes out with that value.
        req.setObjectId(getOrgId());
        req.addDataItem("property", "group_bot_users");
        Log.d(TAG, "fetchAllBots(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> results = new ArrayList<BizGroupMember>();
                    JsonResponseData data = response.getDatas();
                    // Each entry under group_bot_users becomes a BizGroupMember holding only its
                    // id and the org id. If the key is missing, the callback gets an empty list.
                    List<JsonResponseData> objectDatas = data.datasWithKey("group_bot_users");
                    if (objectDatas != null) {
                        for (JsonResponseData objectData : objectDatas) {
                            String objectId = objectData.stringValueWithKey("id");
                            BizGroupMember binder = new BizGroupMember();
                            binder.setId(objectId);
                            binder.setObjectId(getOrgId());
                            results.add(binder);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(results);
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
    public void createPersonalRoom(final Interactor.Callback<String> callback, String topic) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("CREATE_PERSONAL_ROOM");
        req.setRequestId(reqId);
        req.addDataItem("topic", topic);
        // is_flexible is always true. On success the callback receives the new room's
        // meet_session_key string, not a room object.
        req.addDataItem("is_flexible", Boolean.TRUE);
        Log.d(TAG, "createPersonalRoom(), request={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String meetId = data.stringValueWithKey("meet_session_key");
                    if (callback != null) {
                        callback.onCompleted(meetId);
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
    public void fetchPersonalRoom(String orgAlias, String orgUserAlias,
            final Interactor.Callback<PersonalRoomData> callback) {
        // Both aliases are needed to look a room up. A missing one is reported as onError(404)
        // without a request.
        if (StringUtils.isEmpty(orgAlias) || StringUtils.isEmpty(orgUserAlias)) {
            if (callback != null) {
                callback.onError(404, "No org/user alias");
            }
            return;
        }
        JsonRequest req = new JsonRequest("GET_PERSONAL_ROOM_BY_ALIAS");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("org_alias", orgAlias);
        req.addDataItem("org_member_alias", orgUserAlias);
        Log.d(TAG, "fetchPersonalRoom: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String boardId = data.stringValueWithKey("board_id");
                    String meetKey = data.stringValueWithKey("meet_session_key");
                    // Only the board id and meet key from the reply are copied. Either can be null
                    // if the server leaves it out.
                    PersonalRoomData roomData = new PersonalRoomData();
                    roomData.binderId = boardId;
                    roomData.meetKey = meetKey;
                    if (callback != null) {
                        callback.onCompleted(roomData);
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
    public void checkIsMeetRoom(String meetKey, final Interactor.Callback<BinderObject> callback) {
        String reqId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("CHECK_PERSONAL_ROOM");
        req.setRequestId(reqId);
        req.addDataItem("meet_key", meetKey);
        Log.d(TAG, "checkIsMeetRoom: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // A successful reply with no data calls neither onCompleted nor onError.
                    if (data != null) {
                        String objectId = data.stringValueWithKey("board_id");
                        BinderObject binderObect = new BinderObject();
                        binderObect.setObjectId(objectId);
                        if (callback != null) {
                            callback.onCompleted(binderObect);
                        }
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
    public void subscribeMeetRoom(String meetKey, final Interactor.Callback<BinderObject> callback) {
        // Repeated subscribes for the same key reuse one request id, so unsubscribeMeetRoom has a
        // single id to cancel. A new UUID is minted only when the key has none.
        String reqId = meetRoomRequestIds.get(meetKey);
        if (StringUtils.isEmpty(reqId)) {
            reqId = UUID.randomUUID().toString();
            meetRoomRequestIds.put(meetKey, reqId);
        }
        JsonRequest req = new JsonRequest("SUBSCRIBE_PERSONAL_MEET_ROOM");
        req.setRequestId(reqId);
        req.addDataItem("meet_key", meetKey);
        Log.d(TAG, "subscribeMeetRoom: req={}", req);
        // Sent with sendRequest and a one-shot response listener, unlike subscribeUser. As in
        // checkIsMeetRoom, success without data calls back nothing.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String objectId = data.stringValueWithKey("board_id");
                        BinderObject binderObject = new BinderObject();
                        binderObject.setObjectId(objectId);
                        if (callback != null) {
                            callback.onCompleted(binderObject);
                        }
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
    public void unsubscribeMeetRoom(String meetKey) {
        // Unknown keys are a no-op. Otherwise the cancel is sent with its reply ignored, the
        // subscribe listener is unregistered, and the key is dropped so the next subscribe mints a
        // new id.
        String reqId = meetRoomRequestIds.get(meetKey);
        if (!StringUtils.isEmpty(reqId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            req.setRequestId(reqId);
            req.addDataItem("meet_key", meetKey);
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(reqId);
            meetRoomRequestIds.remove(meetKey);
        }
    }

    @Override
    public void notifyMeetRoomUpdated(BinderObject binder) {
        // Public so that the meet-room callback in handleUserUpdated, and outside code, can push a
        // room update to all listeners under the shared monitor.
        synchronized (this) {
            for (OnMyProfileCallback callback : profileCallbacks) {
                callback.onMeetRoomUpdated(binder);
            }
        }
    }

    @Override
    public String getInitials() {
        return getCurrentUser().getInitials();
    }

    @Override
    public boolean hasInitials() {
        return getCurrentUser().hasInitials();
    }

    @Override
    public void downloadUserInitials(EntityBase.OnDownloadListener listener) {
        // Checks the cached field, not getCurrentUser, so this returns early until some getter has
        // built the user object.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        // Asks for only the initials property, with progress reporting on. DownloadAdapter handles
        // the reply and drives the listener.
        req.addDataItem("properties", Arrays.asList("initials"));
        req.setReportProgress(true);
        binderSdk.sendRequest(req, new DownloadAdapter("initials", listener) {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // super runs first so the adapter updates the listener on every reply. The
                // override only adds a log line once the request is done.
                super.onResponse(response, id);
                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    @Override
    public String getSignature() {
        return getCurrentUser().getSignature();
    }

    @Override
    public boolean hasSignature() {
        return getCurrentUser().hasSignature();
    }

    @Override
    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        // Same early return as downloadUserInitials when no user object has been built yet.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.setItemId(currentUser.getId());
        // Same download flow as downloadUserInitials, but for the signature property.
        req.addDataItem("properties", Arrays.asList("signature"));
        req.setReportProgress(true);
        binderSdk.sendRequest(req, new DownloadAdapter("signature", listener) {
            @Override
            public void onResponse(JsonResponse response, String id) {
                super.onResponse(response, id);
                if (response.isRequestDone()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }
    
    @Override
    public void fetchPlanPackage(final Interactor.Callback<JSONObject> callback) {
        JsonRequest req = new JsonRequest("GET_PLAN_PACK_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "fetchPlanPackage(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the callback always gets onCompleted. packObj stays null when the
                    // reply has no data or the plan_pack_info string is not valid JSON, so callers
                    // must handle null.
                    JSONObject packObj = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String strPackInfo = data.stringValueWithKey("plan_pack_info");
                        Log.d(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        try {
                            packObj = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(packObj);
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
    public void readAppResource(String url, final Interactor.Callback<String> callback) {
        // An empty URL is answered right away with onCompleted(null), on the caller's thread,
        // without sending a request.
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        JsonRequest req = new JsonRequest("READ_APP_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("url", url);
        Log.d(TAG, "readAppResource: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String path = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // The path sits in a nested "properties" object. If either level is
                        // missing, the callback receives null as a successful result.
                        data = data.dataWithKey("properties");
                        if (data != null) {
                            path = data.stringValueWithKey("file_path");
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(path);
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
