/*
 * Static helpers that run binder-layer interactor requests and hand binders to SDK code. The two
 * getters turn an asynchronous callback into a plain return value: the callback fills a local
 * list, which is read right after the request call returns. The two callback-based helpers instead
 * forward results to an ApiCallback, converting binder error codes to SDK codes and taking the
 * message from the converted code rather than from the original text.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserBinderUtils {

    /**
     * Get all user binders
     */
    public static List<UserBinder> getAllUserBinders() {
        // Final so the anonymous callback can add to it; the method returns this same list, so it
        // holds binders only if onCompleted ran before retrieveBinders returned, and it stays
        // empty on error or a null result.
        final List<UserBinder> binders = new ArrayList<>();
        UserBindersInteractor interactor = InteractorFactory.getInstance()
                .makeUserBindersInteractor();
        interactor.retrieveBinders(false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                addBinders((Collection<UserBinder>) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            private void addBinders(Collection<UserBinder> binderCollection) {
                if (binderCollection != null) {
                    binders.addAll(binderCollection);
                }
            }
        });
        return binders;
    }

    /**
     * Query a binder by binder id.
     */
    public static UserBinder getUserBinder(String binderId) {
        final List<UserBinder> binders = new ArrayList<>();
        UserBindersInteractor interactor = InteractorFactory.getInstance()
                .makeUserBindersInteractor();

        interactor.queryBinder(binderId, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                addBinder((UserBinder) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            private void addBinder(UserBinder binder) {
                binders.add(binder);
            }
        });

        // Null when the callback had not completed before queryBinder returned or reported an
        // error; a null result from onCompleted is also added and comes back as null through
        // get(0).
        return binders.isEmpty() ? null : binders.get(0);
    }

    /**
     * Registers a listener on the given interactor and then starts the load; init has to come
     * first so the load outcome reaches the listener. A null callback is allowed and simply drops
     * the result.
     */
    public static void loadBinder(BinderInteractor interactor, String binderId,
            ApiCallback<BinderObject> callback) {
        interactor.init(new BinderInteractor.OnBinderCallback() {
            // A load error is forwarded to the caller's callback in the same way as a load failure.
            @Override
            public void onBinderLoadError(int errCode, String errMsg) {
                onBinderLoadFailed(errCode, errMsg);
            }

            @Override
            public void onBinderLoadSuccess(boolean isMoreUpdates) {
                if (callback != null) {
                    // The binder is read back from the interactor rather than passed with the
                    // event, so it is whatever the interactor holds once the load succeeded.
                    callback.onCompleted(interactor.getBinder());
                }
            }

            @Override
            public void onBinderLoadFailed(int errCode, String errMsg) {
                if (callback != null) {
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    // The message is looked up from the converted SDK code, so the errMsg from the
                    // interactor is dropped.
                    String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    callback.onError(sdkErrorCode, sdkErrorMsg);
                }
            }

            // Deletions, updates, member and typing events are ignored; only load success and
            // failure reach the caller.
            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestampe) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errCode, String errMsg) {
            }
        });
        interactor.load(binderId, null);
    }

    /**
     * Looks up a meet by id and forwards the UserBinder result as is; errors go through the same
     * code and message conversion as loadBinder. The callback is called without a null check, so a
     * caller must pass one.
     */
    public static void queryMeetByMeetId(String meetId, ApiCallback<UserBinder> callback) {
        UserBindersInteractor interactor = InteractorFactory.getInstance()
                .makeUserBindersInteractor();
        interactor.queryMeet(meetId, new Interactor.Callback() {

            @Override
            public void onCompleted(Object result) {
                handleMeet((UserBinder) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }

            private void handleMeet(UserBinder result) {
                callback.onCompleted(result);
            }
        });
    }
}
