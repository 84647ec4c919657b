/*
 * Sends profile-related requests about one member through an MxBinderSdk and turns each JSON reply
 * into entities or an error for an Interactor.Callback. init must run first, because it stores the
 * SDK and the member that the request methods read; calling a request method earlier fails on the
 * null fields. Each request method builds a JsonRequest with a fresh random UUID as its request
 * id, adds data items, sends it, and handles the reply in an anonymous OnResponseListener.
 * Non-success replies go to onError with the server's error code and description, and a null
 * callback is tolerated throughout.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MemberProfileInteractorImpl implements MemberProfileInteractor {
    private static final String LOG_TAG = MemberProfileInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    /**
     * The member whose profile is shown, protected so subclasses can read it; its getUserId,
     * getEmail, getId and getObjectId supply the request data.
     */
    protected UserObject mUserObject;

    @Override
    public void fetchSharedBinders(final Interactor.Callback<List<UserBinder>> bindersCallback) {
        final JsonRequest request = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        request.setRequestId(UUID.randomUUID().toString());
        // The request object is the SDK's own signed-in user id, while the member goes in
        // separately as the user_id data item.
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("user_id", mUserObject.getUserId());
        Log.d(LOG_TAG, "fetchSharedBinders(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String responseJson) {
                Log.d(LOG_TAG, "fetchSharedBinders(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<UserBinder> binders = new ArrayList<UserBinder>();
                    // Each entry of the boards list becomes a UserBinder that keeps only the
                    // entry's id, with the SDK user's id as its object id. For example, entries
                    // with ids a and b give a list of two binders, a then b.
                    List<JsonResponseData> bindersDatas = datas.datasWithKey("boards");
                    if (bindersDatas != null) {
                        for (JsonResponseData data : bindersDatas) {
                            String id = data.stringValueWithKey("id");
                            UserBinder binder = new UserBinder();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());
                            binders.add(binder);
                        }
                        if (bindersCallback != null) {
                            bindersCallback.onCompleted(binders);
                        }
                    }
                } else {
                    if (bindersCallback != null) {
                        bindersCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void init(MxBinderSdk binderSdk, UserObject user) {
        this.binderSdk = binderSdk;
        this.mUserObject = user;
    }

    @Override
    public void lookupEmailStatus(final Interactor.Callback<Integer> statusCallback) {
        final JsonRequest request = new JsonRequest("LOOKUP_EMAIL_REGISTER_STATUS");
        request.setObjectId(this.binderSdk.getUserId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", this.mUserObject.getEmail());
        Log.d(LOG_TAG, "lookupEmailStatus(), request={}", request);
        this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jsonString) {
                Log.d(LOG_TAG, "lookupEmailStatus(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The integer register_status field of the success data is handed to
                    // onCompleted without any mapping.
                    int status = response.getDatas().intValueWithKey("register_status");
                    if (statusCallback != null) {
                        statusCallback.onCompleted(status);
                    }
                } else {
                    if (statusCallback != null) {
                        statusCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void removeContact(final Interactor.Callback<UserObject> removeCallback) {
        final JsonRequest request = new JsonRequest("DELETE_CONTACT");
        request.setRequestId(UUID.randomUUID().toString());
        // Unlike the other requests, the object id here is the member's own object id, and the
        // contact is named by getId rather than getUserId.
        request.setObjectId(this.mUserObject.getObjectId());
        request.addDataItem("contact_id", this.mUserObject.getId());
        Log.d(LOG_TAG, "removeContact(), request={}", request);
        this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jsonString) {
                // Replies for which isRequestDone() is false are ignored, so neither callback
                // method runs for them; on success the callback receives null instead of a
                // UserObject.
                if (response.isRequestDone()) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (removeCallback != null) {
                            removeCallback.onCompleted(null);
                        }
                    } else {
                        if (removeCallback != null) {
                            removeCallback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void startConversation(UserObject user, final Interactor.Callback<UserBinder> callback) {
        final JsonRequest request = new JsonRequest("CREATE_CONVERSATION");
        request.setRequestId(UUID.randomUUID().toString());
        // Email and user id are each added as a one-element list, and only when non-empty, since
        // StringUtils.isEmpty is true for both null and "". A user with only an email sends just
        // emails, and one with neither sends no recipient items; no object id is set on this
        // request.
        String email = user.getEmail();
        if (!StringUtils.isEmpty(email)) {
            List<String> emails = new ArrayList<String>();
            emails.add(email);
            request.addDataItem("emails", emails);
        }
        String userId = user.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            List<String> ids = new ArrayList<String>();
            ids.add(userId);
            request.addDataItem("user_ids", ids);
        }
        Log.d(LOG_TAG, "startConversation(), request={}", request);
        this.binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String jsonString) {
                handleStartConversationResponse(response, callback);
            }
        });
    }

    /**
     * Builds the result the same way fetchSharedBinders builds its binders: the id comes from the
     * reply's top-level id field and the object id is the SDK user's id.
     */
    private void handleStartConversationResponse(JsonResponse response, Interactor.Callback<UserBinder> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = response.getDatas();
            String id = datas.stringValueWithKey("id");
            UserBinder binder = new UserBinder();
            binder.setId(id);
            binder.setObjectId(binderSdk.getUserId());

            if (callback != null) {
                callback.onCompleted(binder);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
