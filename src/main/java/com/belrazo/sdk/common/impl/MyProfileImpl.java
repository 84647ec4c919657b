/*
 * Profile of the current user, built on UserImpl and adding two update operations: a new avatar
 * and a new first and last name. Both forward to a MyProfileInteractor taken from
 * InteractorFactory at construction. When the interactor reports an error, its code is turned into
 * an SDK code and message through ErrorCodeUtils before apiCallback.onError is called. A null
 * avatar is rejected at once, without reaching the interactor.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

/**
 * Implement of the api of MyProfile.
 */
public class MyProfileImpl extends UserImpl implements MyProfile {
    private static final String TAG = MyProfileImpl.class.getSimpleName();
    private final MyProfileInteractor profileInteractor;

    public MyProfileImpl(UserObject userObject) {
        super(userObject);
        // The factory returns MyProfileInteractorImpl.getInstance(), so all MyProfileImpl objects
        // share one interactor.
        profileInteractor = InteractorFactory.getInstance().makeMyProfileInteractor();
    }

    @Override
    public void updateMyAvatar(Bitmap avatar, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar, apiCallback);
        if (avatar != null) {
            // Three image files are made from the same bitmap and passed to the interactor in 1x,
            // 2x, 4x order.
            String path1x = BitmapHelper.create1xAvatar(avatar);
            String path2x = BitmapHelper.create2xAvatar(avatar);
            String path4x = BitmapHelper.create4xAvatar(avatar);
            profileInteractor.updateUserProfilePicture(path1x, path2x, path4x,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(TAG, "updateMyAvatar: success");
                            apiCallback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String info) {
                            Log.e(TAG, "updateMyAvatar: onError() called with: errorCode = {}, message = {}",
                                    errorCode, info);
                            // The code is converted first and the message is then taken from the
                            // converted code. For example, a model code of 404 becomes 7, whose
                            // message is "Some object related with the request is invalid". Doing
                            // these in the reverse order would look up the message with the wrong
                            // code.
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            info = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, info);
                        }
                    });
        } else {
            // This branch calls onError at once on the caller's thread, unlike the interactor
            // path, which reports through its own callback.
            Log.e(TAG, "updateMyAvatar: avatar is null!");
            // 7: some object related with the request is invalid
            int errorCode = 7;
            // The code is already an SDK code here, so only the message lookup is needed.
            String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            apiCallback.onError(errorCode, error);
        }
    }

    @Override
    public void updateMyProfile(String firstName, String lastName, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}",
                firstName, lastName, apiCallback);
        // Null names are sent as empty strings. The third argument to updateUserInfo is always
        // null from this method.
        firstName = firstName == null ? "" : firstName;
        lastName = lastName == null ? "" : lastName;
        profileInteractor.updateUserInfo(firstName, lastName, null,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "updateMyProfile: success without avatar");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateMyProfile: onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        // The same two-step conversion as in updateMyAvatar: code first, then the
                        // message for that converted code.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, errorMessage);
                    }
                });
    }
}
