/*
 * Wraps the binder SDK's JSON request channel to create, find, change, invite into and follow a
 * user's binders and an organization's public binders, and reports results through Callback
 * objects. Most operations build a JsonRequest with a fresh random request id, add data and option
 * items, and pass it to sendRequest with an anonymous listener. That listener turns a SUCCESS code
 * into onCompleted and any other code into onError. Two long-lived subscriptions, started by
 * subscribe and subscribeOrgPublicBinders, keep the binders and orgPublicBinders caches in step
 * with the server and notify the listeners set through the two setters. Each subscription can be
 * started only once until its unsubscribe method clears the stored id, and cleanup ends both.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Not synchronized: the caches, subscription ids and listeners are plain fields that the SDK
 * listeners read and write from their callbacks.
 */
public class UserBindersInteractorImpl implements UserBindersInteractor {
    private static final String TAG = UserBindersInteractorImpl.class.getSimpleName();

    /**
     * Cache of user binders keyed by the user-board id (the response's "id" field).
     * handleRetrieveBindersResponse and handleSubscribeBindersUpdate write it,
     * handleCreateBinderResponse reads it, and unsubscribe empties it.
     */
    private Map<String, UserBinder> binders = new HashMap<String, UserBinder>();
    /**
     * Cache of organization public binders keyed by user-board id. The first list reply replaces
     * its contents, later pushes patch it, and unsubscribeOrgPublicBinders empties it.
     */
    private Map<String, OrgPublicBinder> orgPublicBinders = new HashMap<String, OrgPublicBinder>();

    /**
     * Non-empty only while the timeline subscription is active. The same value is the subscribe
     * listener's key and the long request's id, so unsubscribe can remove the listener with it.
     */
    private String subscribeId;
    /**
     * Same role as subscribeId, but for the organization public binder list subscription.
     */
    private String orgPublicSubscribeId;

    /**
     * Taken once in the constructor. Only retrieveBinders and the two subscribe methods check it
     * for null; every other method calls it directly.
     */
    private MxBinderSdk binderSdk;

    /**
     * Receives created, updated and deleted batches from subscription pushes. unsubscribe sets it
     * back to null when a subscription was active, so it must be set again after resubscribing.
     */
    private OnUserBinderCallback userBinderCallback;
    /**
     * Receives the whole public binder collection after each push batch.
     * unsubscribeOrgPublicBinders resets it to null when that subscription was active.
     */
    private OnOrgPublicBinderCallback orgPublicBinderCallback;

    public UserBindersInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Each unsubscribe clears its cache every time, but drops the SDK listener and callback
        // only if its subscription id is set, so calling cleanup twice is harmless.
        unsubscribe();
        unsubscribeOrgPublicBinders();
    }

    @Override
    public void setOnUserBinderCallback(OnUserBinderCallback callback) {
        this.userBinderCallback = callback;
    }

    @Override
    public void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback orgPublicCallback) {
        this.orgPublicBinderCallback = orgPublicCallback;
    }

    @Override
    public void createBinder(String name, Callback<UserBinder> completionCallback) {
        // Delegates with isRestricted false, so the request carries no is_restricted item at all.
        createBinder(name, false, completionCallback);
    }

    @Override
    public void createBinder(String name, boolean isRestricted,
            final Callback<UserBinder> completionCallback) {
        // send CREATE_BOARD request
        JsonRequest request = new JsonRequest("CREATE_BOARD");
        // A new random UUID per call keeps each request's id distinct from every other request
        // sent through the SDK.
        request.setRequestId(UUID.randomUUID().toString());
        // A null name is sent as an empty string rather than being left out.
        request.addDataItem("name", name != null ? name : "");

        // is_restricted is only added when true; a non-restricted request omits the key rather
        // than sending false.
        if (isRestricted) {
            request.addDataItem("is_restricted", Boolean.TRUE);
        }

        Log.d(TAG, "createBinder(), request={}", request);
        // The reply arrives asynchronously and goes to the same handler that startConversation
        // uses.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String listenerId) {
                handleCreateBinderResponse(response, completionCallback);
            }
        });
    }

    /**
     * Turns a create reply into one UserBinder. On SUCCESS it reads "id"; if the cache already
     * holds that id, the cached object is returned, so callers share the instance the subscription
     * tracks. Otherwise a new UserBinder is built with that id and the current user's id as object
     * id, and it is not added to the cache. Any other code goes to onError with the reply's own
     * code and description.
     */
    private void handleCreateBinderResponse(JsonResponse response,
            Callback<UserBinder> completionCallback) {
        Log.d(TAG, "handleCreateBinderResponse, " + response);
        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();
            String binderId = responseData.stringValueWithKey("id");
            UserBinder entity = binders.get(binderId);
            if (entity == null) {
                entity = new UserBinder();
                entity.setId(binderId);
                entity.setObjectId(binderSdk.getUserId());
            }

            if (completionCallback != null) {
                completionCallback.onCompleted(entity);
            }
        } else {
            // report error
            if (completionCallback != null) {
                completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    @Deprecated
    public void startConversation(InviteesVO invitees, Callback<UserBinder> completionCallback) {
        // Delegates with inviteDirectly false, so invite_directly is sent as false.
        startConversation(invitees, false, completionCallback);
    }

    @Override
    public void startConversation(InviteesVO invitees, boolean inviteDirectly,
            final Callback<UserBinder> completionCallback) {
        // A null value throws here, while retrieveConversations only logs and returns for the same
        // input.
        if (invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }

        JsonRequest request = new JsonRequest("CREATE_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());

        // Each invitee list is added only when it is non-null and non-empty, so an empty list is
        // left out rather than sent as an empty array.
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }

        // Each map entry becomes one object, e.g. {"o1": ["u1","u2"]} becomes
        // [{"org_id":"o1","unique_ids":["u1","u2"]}]. The list order follows the map's key
        // iteration order.
        Map<String, ?> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<>();
            for (String orgId : orgIds.keySet()) {
                Map<String, Object> org = new HashMap<>();
                org.put("org_id", orgId);
                org.put("unique_ids", orgIds.get(orgId));
                orgList.add(org);
            }
            // Below KitKat the organization list is sent as JSON text produced by
            // JsonHelper.stringify; from KitKat on it is sent as the list itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(orgList));
            } else {
                request.addDataItem("cross_org_unique_ids", orgList);
            }
        }

        // invite_directly is always sent as an option, whether true or false.
        request.addOptionItem("invite_directly", inviteDirectly);

        Log.d(TAG, "startConversation(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String listenerId) {
                // Shares handleCreateBinderResponse, so a cached entry with the returned id is
                // reused here too.
                handleCreateBinderResponse(response, completionCallback);
            }
        });
    }

    @Override
    public void retrieveBinders(boolean exceptMeet,
            final Callback<Collection<UserBinder>> completionCallback) {
        // Fails fast with a clear exception, because the request below reads the user id from the
        // SDK.
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Same request type as subscribe, but without the subscribe flag, so the server replies
        // once. The reply still merges into the shared binders cache.
        JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        if (exceptMeet) {
            // except_meet is added as a request filter, not as a data item.
            request.addFilter("except_meet");
        }

        Log.d(TAG, "retrieveBinders(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // handleRetrieveBindersResponse hands the callback the whole cache, so earlier
                // cached entries come back along with this reply's boards.
                handleRetrieveBindersResponse(response, completionCallback);
            }
        });
    }

    @Override
    public void retrieveConversations(InviteesVO invitees,
            final Callback<List<UserBinder>> completionCallback) {
        // With null invitees the method logs and returns, and the callback is never invoked.
        if (invitees == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }

        JsonRequest request = new JsonRequest("GET_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }

        Map<String, ?> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<>();
            for (String orgId : orgIds.keySet()) {
                Map<String, Object> org = new HashMap<>();
                org.put("org_id", orgId);
                org.put("unique_ids", orgIds.get(orgId));
                orgList.add(org);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(orgList));
            } else {
                request.addDataItem("cross_org_unique_ids", orgList);
            }
        }

        Log.d(TAG, "retrieveConversations(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Builds a fresh UserBinder per returned board and does not touch the cache. A
                // SUCCESS reply with no data or no "boards" array still completes with an empty
                // list.
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> array = datas.datasWithKey("boards");
                        if (array != null) {
                            for (JsonResponseData item : array) {
                                String id = item.stringValueWithKey("id");
                                UserBinder entity = new UserBinder();
                                entity.setId(id);
                                entity.setObjectId(binderSdk.getUserId());
                                binders.add(entity);
                            }
                        }
                    }

                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(binders);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSimilarBinders(InviteesVO invitees,
            final Callback<List<UserBinder>> completionCallback) {
        // A null value throws, unlike retrieveConversations, which only logs.
        if (invitees == null) {
            throw new IllegalArgumentException("<invitees> must not be null");
        }

        JsonRequest request = new JsonRequest("GET_SIMILAR_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            // For this request type emails are sent under "email", team ids are included, and
            // unique ids and org ids are not read from the invitees.
            request.addDataItem("email", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }

        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }

        Log.d(TAG, "retrieveSimilarBinders(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    JsonResponseData datas = resp.getDatas();
                    // A SUCCESS reply without a "boards" array completes with an empty list.
                    List<JsonResponseData> array = datas.datasWithKey("boards");
                    if (array != null) {
                        for (JsonResponseData item : array) {
                            String id = item.stringValueWithKey("id");

                            UserBinder entity = new UserBinder();
                            // Only the id and owner are set; the binder ids and meet data filled
                            // by timeline replies stay unset.
                            entity.setId(id);
                            entity.setObjectId(binderSdk.getUserId());
                            binders.add(entity);
                        }
                    }

                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(binders);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryBinder(String userId, final Callback<UserBinder> completionCallback) {
        // An empty or null value only logs and returns, so the callback is never invoked.
        if (StringUtils.isEmpty(userId)) {
            Log.w(TAG, "queryBinder(), <binderId> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_BOARD_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // The parameter's value is sent as the data item "id".
        request.addDataItem("id", userId);

        Log.d(TAG, "queryBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    UserBinder userBinder = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String binderId = datas.stringValueWithKey("id");
                        // A SUCCESS reply with no data or an empty "id" completes with null, so
                        // callers must handle a null binder as "not found".
                        if (!StringUtils.isEmpty(binderId)) {
                            userBinder = new UserBinder();
                            userBinder.setId(binderId);
                            userBinder.setObjectId(binderSdk.getUserId());
                        }
                    }

                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(userBinder);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void queryMeet(String meetKey, final Callback<UserBinder> completionCallback) {
        // An empty or null key logs and returns without invoking the callback.
        if (StringUtils.isEmpty(meetKey)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("meet_key", meetKey);

        Log.d(TAG, "queryMeet(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    UserBinder userBinder = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String binderId = datas.stringValueWithKey("id");
                        // Unlike queryBinder, an empty "id" still yields a UserBinder; only
                        // missing data yields null.
                        userBinder = new UserBinder();
                        userBinder.setId(binderId);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }

                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(userBinder);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void markBinderAsFavorite(UserBinder binder, boolean isFavorite,
            final Callback<Void> completionCallback) {
        Log.d(TAG, "markBinderAsFavorite, binder={}, isFavorite={}", binder, isFavorite);
        JsonRequest request;
        // Org public binders are changed through UPDATE_ORG_PUBLIC_BOARD with an is_favorite flag.
        // Other binders use FAVORITE_BOARD or UNFAVORITE_BOARD, with the binder's object id and
        // user-board id. binder must be non-null, because isOrgPublicBinder is called on it first.
        if (binder.isOrgPublicBinder()) {
            request = buildFavoriteOrgPublicBoardRequest(binder, isFavorite);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest(
                    isFavorite ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.setItemId(binder.getId());
        }

        Log.d(TAG, "markBinderAsFavorite(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "markBinderAsFavorite(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        // The callback is typed Void, so success passes null.
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public void markBinderAsRead(UserBinder binder, final Callback<Void> completionCallback) {
        JsonRequest request;
        // Org public binders are marked read through UPDATE_ORG_PUBLIC_BOARD with accessed_time.
        // Other binders send USER_CLEAR_USERBOARD_UNREAD_BADGE with the user-board id as
        // userboard_id.
        if (binder.isOrgPublicBinder()) {
            request = buildMarkReadOrgPublicBoardRequest(binder);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.addDataItem("userboard_id", binder.getId());
        }

        Log.d(TAG, "markBinderAsRead(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void mute(UserBinder binder, boolean isMuted, Callback<Void> completionCallback) {
        Log.d(TAG, "mute(), userBinder={}, mute={}", binder, isMuted);

        // true maps to level 20 and false to level 0. Unmuting therefore always sets level 0,
        // whatever level was set before.
        setNotificationLevel(binder, isMuted ? 20 : 0, completionCallback);
    }

    @Override
    public void setNotificationLevel(UserBinder binder, int level, final Callback<Void> completionCallback) {
        // A null binder is reported through onError(404, "no user board.") at once, and no request
        // is sent.
        if (binder == null) {
            if (completionCallback != null) {
                completionCallback.onError(404, "no user board.");
            }
            return;
        }

        // now send UPDATE_NOTIFICATION_LEVEL request
        JsonRequest request = new JsonRequest("UPDATE_NOTIFICATION_LEVEL");
        request.setRequestId(UUID.randomUUID().toString());
        // The object id is the current user and the item id is the user-board id, not the binder's
        // own object id.
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(binder.getId());

        // The level is sent exactly as given; no range check is made here.
        request.addDataItem("push_notification_level", level);

        Log.d(TAG, "setNotificationLevel: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteBinder(UserBinder binder, final Callback<Void> completionCallback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(requestId);

        // Sends getBinderId (which handleRetrieveBindersResponse fills from "real_board_id") as
        // the data item object_id, not as the request's object id. binder must be non-null.
        String binderId = binder.getBinderId();
        request.addDataItem("object_id", binderId);

        Log.d(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "deleteBinder(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void duplicateBinder(UserBinder binder, String newName,
            final Callback<UserBinder> completionCallback) {
        // Both guards only log and return, so the callback is not invoked for a null binder or an
        // empty name.
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), <userBinder> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("DUPLICATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("name", newName);
        // The copy's source is named by getBinderId, while the new name goes under "name".
        request.addDataItem("id", binder.getBinderId());

        Log.d(TAG, "duplicateBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    UserBinder userBinder = null;
                    JsonResponseData datas = resp.getDatas();
                    // A SUCCESS reply without data completes with null. With data, an empty "id"
                    // still produces a UserBinder.
                    if (datas != null) {
                        String binderId = datas.stringValueWithKey("id");
                        userBinder = new UserBinder();
                        userBinder.setId(binderId);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }

                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(userBinder);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void fetchUserBinder(String binderId, final Callback<UserBinder> completionCallback) {
        // For an empty or null id nothing is sent and the callback is never invoked.
        if (!StringUtils.isEmpty(binderId)) {
            JsonRequest request = new JsonRequest("GET_BOARD");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.addDataItem("id", binderId);

            Log.d(TAG, "fetchUserBinder: req={}", request);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                        UserBinder userBinder = null;
                        // Only the first entry of "boards" is used; an absent or empty array
                        // completes with null.
                        List<JsonResponseData> array = resp.getDatas().datasWithKey("boards");
                        if (array != null && !array.isEmpty()) {
                            String userBoardId = array.get(0).stringValueWithKey("id");
                            userBinder = new UserBinder();
                            userBinder.setId(userBoardId);
                            userBinder.setObjectId(binderSdk.getUserId());
                        }

                        // report event
                        if (completionCallback != null) {
                            completionCallback.onCompleted(userBinder);
                        }
                    } else {
                        // report error
                        if (completionCallback != null) {
                            completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void acceptBinder(UserBinder binder, final Callback<Void> completionCallback) {
        Log.d(TAG, "acceptBinder()");
        // sendBinderRequest builds the request from the binder's object id and getBinderId; this
        // listener only maps the reply to the callback.
        sendBinderRequest(binder, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "acceptBinder(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void declineBinder(UserBinder binder, final Callback<Void> completionCallback) {
        Log.d(TAG, "declineBinder()");
        // Same shape as acceptBinder; only the request type differs.
        sendBinderRequest(binder, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "declineBinder(), response={}", response);
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void unfollowOrgPublicBinder(OrgPublicBinder orgPublicBinder,
            final Callback<Void> completionCallback) {
        JsonRequest request = new JsonRequest("UNFOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // Uses the org public binder's own object id. followOrgPublicBinder instead takes the
        // organization id as a separate argument.
        request.setObjectId(orgPublicBinder.getObjectId());
        request.setItemId(orgPublicBinder.getId());

        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void followOrgPublicBinder(String orgId, OrgPublicBinder orgPublicBinder,
            final Callback<Void> completionCallback) {
        JsonRequest request = new JsonRequest("FOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        // The caller supplies the organization id; only the item id comes from orgPublicBinder,
        // which must be non-null.
        request.setObjectId(orgId);
        request.setItemId(orgPublicBinder.getId());

        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public List<UserBinder> getSharedBinders(String userId) {
        // filled asynchronously once the response arrives
        final List<UserBinder> binders = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        request.setRequestId(UUID.randomUUID().toString());
        // The request is made as the current user, and the other user's id is sent as the data
        // item user_id.
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("user_id", userId);

        Log.d(TAG, "fetchSharedBinders(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "fetchSharedBinders(), response={}", response);
                // On a non-SUCCESS reply nothing is added and no error is surfaced, so the
                // returned list simply stays empty.
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // get response data
                    JsonResponseData datas = response.getDatas();
                    List<JsonResponseData> array = datas.datasWithKey("boards");
                    if (array != null) {
                        for (JsonResponseData data : array) {
                            String binderId = data.stringValueWithKey("id");
                            UserBinder binder = new UserBinder();
                            binder.setId(binderId);
                            // Entries only carry the user-board id and the owner; they are not
                            // added to the binders cache.
                            binder.setObjectId(binderSdk.getUserId());
                            binders.add(binder);
                        }
                    }
                }
            }
        });
        return binders;
    }

    @Override
    public void subscribe(boolean exceptMeet, final Callback<Collection<UserBinder>> completionCallback) {
        // Delegates with showOrgPublicBinder false, so neither the show_org_public_board option
        // nor the is_org_public_board property is requested.
        subscribe(exceptMeet, false, completionCallback);
    }

    @Override
    public void subscribe(boolean exceptMeet, boolean showOrgPublicBinder, final Callback<Collection<UserBinder>> completionCallback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Starts a subscription only when none is active. The listener is registered under the new
        // id before sendLongRequest, so it is in place when replies carrying that id arrive.
        if (StringUtils.isEmpty(subscribeId)) {
            subscribeId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
                // onExecute rebuilds cache entries from a full board list and answers the
                // completion callback; onResponse applies per-board ADD, UPDATE and DELETE
                // changes.
                @Override
                public void onExecute(JsonResponse resp, String requestId) {
                    handleRetrieveBindersResponse(resp, completionCallback);
                }

                @Override
                public void onResponse(final JsonResponse resp, String requestId) {
                    handleSubscribeBindersUpdate(resp);
                }
            });

            JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
            request.setRequestId(subscribeId);
            request.setObjectId(binderSdk.getUserId());
            // The subscribe flag and sendLongRequest keep the request open, so later server
            // changes arrive through onResponse.
            request.setSubscribe(true);
            if (exceptMeet) {
                request.addFilter("except_meet");
            }
            if (showOrgPublicBinder) {
                request.addOptionItem("show_org_public_board", Boolean.TRUE);
            }

            // The requested properties decide which fields the replies carry. is_meet and
            // last_feed_timestamp are read back in handleRetrieveBindersResponse, and
            // is_org_public_board is asked for only when org public binders are shown.
            List<String> infoList = new ArrayList<String>();
            infoList.add("is_meet");
            infoList.add("last_feed_timestamp");
            if (showOrgPublicBinder) {
                infoList.add("is_org_public_board");
            }

            request.addDataItem("properties", infoList);

            Log.d(TAG, "subscribe(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            // While already subscribed, the new exceptMeet and showOrgPublicBinder values are
            // ignored. The callback gets the current cache at once, on the caller's thread.
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if (completionCallback != null) {
                completionCallback.onCompleted(binders.values());
            }
        }
    }

    @Override
    public void unsubscribe() {
        // clear cached user binders
        binders.clear();
        // The cache is always cleared, but the listener, the id and userBinderCallback are reset
        // only when a subscription was active.
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
            userBinderCallback = null;
        }
    }

    @Override
    public void subscribeOrgPublicBinders(String orgId,
            Callback<Collection<OrgPublicBinder>> completionCallback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // A second call while subscribed only logs; unlike subscribe, its callback is never
        // invoked.
        if (StringUtils.isEmpty(orgPublicSubscribeId)) {
            orgPublicSubscribeId = UUID.randomUUID().toString();
            // Copied into final locals so the anonymous listener can capture them; every reply is
            // tied to the organization given at subscribe time.
            final String tmpOrgId = orgId;
            final Callback<Collection<OrgPublicBinder>> callback = completionCallback;
            binderSdk.registerSubscribeListener(orgPublicSubscribeId,
                    new MxBinderSdk.OnSubscribeListener() {
                        @Override
                        public void onExecute(JsonResponse resp, String requestId) {
                            handleRetrieveOrgPublicBinderListResponse(tmpOrgId, resp, callback);
                        }

                        @Override
                        public void onResponse(JsonResponse resp, String requestId) {
                            handleOrgPublicBindersUpdate(tmpOrgId, resp);
                        }
                    });

            // Asks for the organization object's org_public_boards property as a kept-open list.
            // Its request id is the subscription id so the registered listener gets the replies.
            JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            request.setRequestId(orgPublicSubscribeId);
            request.setObjectId(orgId);
            request.addDataItem("property", "org_public_boards");
            request.setSubscribe(true);
            Log.d(TAG, "subscribeOrgPublicBinders(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            Log.w(TAG, "subscribeOrgPublicBinders(), it is already subscribed, please call unsubscribe() first!");
        }
    }

    @Override
    public void unsubscribeOrgPublicBinders() {
        // clear cached organization public user binders
        orgPublicBinders.clear();
        // Mirrors unsubscribe: the cache is cleared every time, but the listener, the id and the
        // callback are reset only when subscribed.
        if (!StringUtils.isEmpty(orgPublicSubscribeId)) {
            binderSdk.unregisterSubscribeListener(orgPublicSubscribeId);
            orgPublicSubscribeId = null;
            orgPublicBinderCallback = null;
        }
    }

    @Override
    public void checkIfExistExternalMembers(InviteesVO invitees,
            final OnRestrictCallback callback) {
        if (invitees == null) {
            Log.w(TAG, "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> uniqueIds = invitees.getUniqueIds();
        JsonRequest request = new JsonRequest("CONVERSATION_CHECK_USER_ISRESTRICT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // Each list is added only when non-empty. The flags are kept so the no-invitee case below
        // can skip the network call.
        boolean hasEmails = emails != null && emails.size() > 0;
        if (hasEmails) {
            request.addDataItem("emails", emails);
        }
        boolean hasUserIds = userIds != null && userIds.size() > 0;
        if (hasUserIds) {
            request.addDataItem("user_ids", userIds);
        }
        boolean hasUniqueIds = uniqueIds != null && uniqueIds.size() > 0;
        if (hasUniqueIds) {
            request.addDataItem("unique_ids", uniqueIds);
        }

        Log.d(TAG, "checkIfExistExternalMembers(), request={}", request);
        // With no invitees the callback is called with false at once and no request is sent.
        if (!hasEmails && !hasUserIds && !hasUniqueIds) {
            // no invitees to check
            if (callback != null) {
                callback.onCompleted(false, null);
            }
            return;
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // This check uses isRequestSuccess rather than the code type. Success completes
                // with true and no invitees.
                if (resp.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(true, null);
                    }
                } else {
                    // Shadows the parameter on purpose: it holds only what the failure reply lists
                    // under emails, user_ids and unique_ids. With no reply data it is passed on
                    // empty.
                    InviteesVO invitees = new InviteesVO();
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // parse response data
                        List<String> emails = datas.stringArrayValueWithKey("emails");
                        List<String> userIds = datas.stringArrayValueWithKey("user_ids");
                        List<String> uniqueIds = datas.stringArrayValueWithKey("unique_ids");
                        // Only non-empty lists are copied, so a key that is missing or empty
                        // leaves that field of the result unset.
                        if (emails != null && emails.size() > 0) {
                            invitees.setEmails(emails);
                        }
                        if (userIds != null && userIds.size() > 0) {
                            invitees.setUserIds(userIds);
                        }
                        if (uniqueIds != null && uniqueIds.size() > 0) {
                            invitees.setUniqueIds(uniqueIds);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(false, invitees);
                    }
                }
            }
        });
    }

    @Override
    public void inviteMembers(UserBinder binder, InviteesVO invitees, int permanentFlag,
            String message, boolean emailOff, boolean inviteDirectly,
            final Callback<Void> completionCallback) {
        // Either argument being null only logs and returns, so the callback is never invoked.
        if (binder == null || invitees == null) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getBinderId());
        // When the SDK reports notifications off for this binder, the invite is marked silent.
        if (binderSdk.isSendNotificationOff(binder.getBinderId())) {
            request.setSilent(true);
        }

        // permanentFlag is sent unchanged as access_type; no values are checked here.
        request.addDataItem("access_type", permanentFlag);

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }

        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }

        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }

        // Unlike startConversation, invites also carry team ids.
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }

        Map<String, ?> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> orgList = new ArrayList<>();
            for (String orgId : orgIds.keySet()) {
                Map<String, Object> org = new HashMap<>();
                org.put("org_id", orgId);
                org.put("unique_ids", orgIds.get(orgId));
                orgList.add(org);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids",  JsonHelper.stringify(orgList));
            } else {
                request.addDataItem("cross_org_unique_ids",  orgList);
            }
        }

        // A null or empty message is left out rather than sent empty.
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }

        // Both options are always sent, true or false.
        request.addOptionItem("email_off", emailOff);
        request.addOptionItem("invite_directly", inviteDirectly);

        Log.d(TAG, "inviteMembers(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // report event
                    if (completionCallback != null) {
                        completionCallback.onCompleted(null);
                    }
                } else {
                    // report error
                    if (completionCallback != null) {
                        completionCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shared by acceptBinder and declineBinder. It uses the binder's object id as the request
     * object and getBinderId as data "id", then passes the caller's listener straight to the SDK.
     * An empty type throws before any request is built; binder must be non-null.
     */
    private <T> void sendBinderRequest(final UserBinder binder, final String type, MxBinderSdk.OnResponseListener listener) {
        if (StringUtils.isEmpty(type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(requestId);
        request.setObjectId(binder.getObjectId());

        String binderId = binder.getBinderId();
        request.addDataItem("id", binderId);

        Log.d(TAG, "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, listener);
    }

    /**
     * Builds the favorite request for org public binders. It is addressed to the current user,
     * with the user-board id as item id and the flag as is_favorite.
     */
    private JsonRequest buildFavoriteOrgPublicBoardRequest(UserBinder boardBinder,
                                                           boolean isFavorite) {
        JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(boardBinder.getId());
        request.addDataItem("is_favorite", isFavorite);
        return request;
    }

    /**
     * Same addressing as the favorite request, but it sends accessed_time as 0L instead of a
     * favorite flag.
     */
    private JsonRequest buildMarkReadOrgPublicBoardRequest(UserBinder boardBinder) {
        JsonRequest request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.setItemId(boardBinder.getId());
        request.addDataItem("accessed_time", 0L);
        return request;
    }

    /**
     * Merges a full board list into the binders cache. For each board it builds a new UserBinder:
     * id from "id", binder id from "real_board_id", inner binder id from "board_id", plus is_meet
     * and last_feed_timestamp when present. put replaces any cached object with the same id.
     * Entries missing from this reply stay cached. The callback gets binders.values(), a live view
     * of the map that later pushes change.
     */
    private void handleRetrieveBindersResponse(JsonResponse resp,
            Callback<Collection<UserBinder>> completionCallback) {
        if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
            // get response data
            JsonResponseData datas = resp.getDatas();
            // A SUCCESS reply with no "boards" leaves the cache as it was and still reports its
            // current contents.
            List<JsonResponseData> array = datas.datasWithKey("boards");
            if (array != null) {
                for (JsonResponseData data : array) {
                    String userBoardId = data.stringValueWithKey("id");
                    String binderId = data.stringValueWithKey("board_id");
                    String realBoardId = data.stringValueWithKey("real_board_id");
                    UserBinder binder = new UserBinder();
                    binder.setId(userBoardId);
                    binder.setObjectId(binderSdk.getUserId());
                    binder.setBinderId(realBoardId);
                    binder.setInnerBinderId(binderId);

                    // Guarded by hasKey, so a field that is absent keeps the UserBinder default
                    // instead of being set from a missing value.
                    if (data.hasKey("is_meet")) {
                        binder.setIsMeet(data.boolValueWithKey("is_meet"));
                    }

                    if (data.hasKey("last_feed_timestamp")) {
                        binder.setLastFeedTimestamp(data.longValueWithKey("last_feed_timestamp"));
                    }

                    binders.put(userBoardId, binder);
                }
            }

            for (UserBinder binder : binders.values()) {
                Log.d(TAG, "handleRetrieveListResponse, binder={}, name={}",
                        binder.toString(), binder.getName());
            }
            if (completionCallback != null) {
                completionCallback.onCompleted(binders.values());
            }
        } else {
            if (completionCallback != null) {
                // Errors report code 0 and the whole response text rather than the reply's error
                // code.
                completionCallback.onError(0, resp.toString());
            }
        }
    }

    /**
     * Applies pushed changes per board. ADD reuses the cached binder or caches a new minimal one.
     * UPDATE affects only cached ids and clears that binder's own cache. DELETE removes the entry,
     * or builds a placeholder so listeners still learn the id. Other operation values are ignored.
     * E.g. [ADD a, UPDATE b not cached, DELETE c] yields created [a] and deleted [c], with no
     * update call.
     */
    private void handleSubscribeBindersUpdate(final JsonResponse resp) {
        if (resp.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData datas = resp.getDatas();
            List<JsonResponseData> array = datas.datasWithKey("boards");
            if (array != null) {
                // The lists are created lazily, so each stays null when no board has that
                // operation, and its callback is skipped.
                List<UserBinder> addedBinders = null;
                List<UserBinder> updateBinders = null;
                List<UserBinder> deletedBinders = null;

                for (JsonResponseData data : array) {
                    String binderId = data.stringValueWithKey("id");
                    String operation = data.stringValueWithKey("operation");
                    if ("ADD".equals(operation)) {
                        UserBinder binder = binders.get(binderId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(binderId);
                            binder.setObjectId(binderSdk.getUserId());
                            binders.put(binderId, binder);
                        }

                        if (addedBinders == null) {
                            addedBinders = new ArrayList<UserBinder>();
                        }

                        addedBinders.add(binder);
                    } else if ("UPDATE".equals(operation)) {
                        UserBinder binder = binders.get(binderId);
                        if (binder != null) {
                            if (updateBinders == null) {
                                updateBinders = new ArrayList<UserBinder>();
                            }

                            updateBinders.add(binder);
                            binder.clearCache();
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (deletedBinders == null) {
                            deletedBinders = new ArrayList<UserBinder>();
                        }

                        UserBinder binder = binders.remove(binderId);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(binderId);
                            binder.setObjectId(binderSdk.getUserId());
                        }

                        deletedBinders.add(binder);
                    }
                }

                // Callbacks fire once per push, in the order created, updated, deleted, and only
                // for non-empty lists. Without a listener the cache is still updated.
                if (userBinderCallback != null) {
                    if (addedBinders != null && !addedBinders.isEmpty())
                        userBinderCallback.onUserBindersCreated(addedBinders);
                    if (updateBinders != null && !updateBinders.isEmpty())
                        userBinderCallback.onUserBindersUpdated(updateBinders);
                    if (deletedBinders != null && !deletedBinders.isEmpty())
                        userBinderCallback.onUserBindersDeleted(deletedBinders);
                }
            }
        }
    }

    /**
     * Unlike the user timeline handler, this one replaces the whole cache: it clears the map, then
     * adds one OrgPublicBinder per entry, keyed by user-board id with "board_id" as inner id. When
     * data or the array is missing, it logs and leaves the cache untouched. The callback then
     * still completes with the current cache.
     */
    private void handleRetrieveOrgPublicBinderListResponse(String orgId, JsonResponse response,
            Callback<Collection<OrgPublicBinder>> completionCallback) {
        Log.d(TAG, "handleRetrieveOrgPublicBinderListResponse, response={}", response);
        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            if (datas == null) {
                Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, data absent");
            } else {
                List<JsonResponseData> orgPublicBinders = datas.datasWithKey("org_public_boards");
                if (orgPublicBinders == null) {
                    Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, boards absent");
                } else {
                    this.orgPublicBinders.clear();
                    for (JsonResponseData binderInfo : orgPublicBinders) {
                        String userBoardId = binderInfo.stringValueWithKey("id");
                        String binderId = binderInfo.stringValueWithKey("board_id");
                        // Declared as UserBinder but built as OrgPublicBinder, so the cast when
                        // storing always succeeds.
                        UserBinder binder = new OrgPublicBinder(orgId, userBoardId);
                        binder.setInnerBinderId(binderId);
                        this.orgPublicBinders.put(userBoardId, (OrgPublicBinder) binder);
                    }
                }
            }

            // Reached on every SUCCESS, including the logged no-data cases, so the callback then
            // gets the unchanged cache.
            if (completionCallback != null) {
                completionCallback.onCompleted(this.orgPublicBinders.values());
            }
        } else {
            Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse error, response={}", response);
            if (completionCallback != null) {
                // As in handleRetrieveBindersResponse, errors report code 0 and the response text.
                completionCallback.onError(0, response.toString());
            }
        }
    }

    private void handleOrgPublicBindersUpdate(String orgId, final JsonResponse resp) {
        // Non-SUCCESS pushes are only logged; the cache and the listener are left alone.
        if (resp.getCodeType() != ResponseCodeType.SUCCESS) {
            Log.i(TAG, "handleOrgPublicBindersUpdate error, response={}", resp);
            return;
        }

        JsonResponseData datas = resp.getDatas();
        if (datas == null) {
            Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, data absent");
        } else {
            List<JsonResponseData> orgPublicBinders = datas.datasWithKey("org_public_boards");
            if (orgPublicBinders == null) {
                Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, boards absent");
            } else {
                for (JsonResponseData binderInfo : orgPublicBinders) {
                    String userBoardId = binderInfo.stringValueWithKey("id");
                    // Entries already cached are kept as they are; the reply's fields are not
                    // copied onto them.
                    OrgPublicBinder orgPublicBinder = this.orgPublicBinders.get(userBoardId);
                    // exist records whether the id was cached before this entry, so ADD and UPDATE
                    // add only new ids and DELETE removes only known ones.
                    boolean exist = true;
                    if (orgPublicBinder == null) {
                        orgPublicBinder = new OrgPublicBinder(orgId, userBoardId);
                        exist = false;
                    }

                    String operation = binderInfo.stringValueWithKey("operation");
                    if ("ADD".equals(operation)) {
                        if (!exist) {
                            this.orgPublicBinders.put(userBoardId, orgPublicBinder);
                        }
                    } else if ("UPDATE".equals(operation)) {
                        if (!exist) {
                            this.orgPublicBinders.put(userBoardId, orgPublicBinder);
                        }
                    } else if ("DELETE".equals(operation)) {
                        if (exist) {
                            this.orgPublicBinders.remove(userBoardId);
                        }
                    }
                }

                // The listener gets the whole cache after each batch, not the individual changes.
                // It is not called when the push lacks data or the board array.
                if (this.orgPublicBinderCallback != null) {
                    this.orgPublicBinderCallback.onUpdated(this.orgPublicBinders.values());
                }
            }
        }
    }
}
