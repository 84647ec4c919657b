/*
 * Signs the user out locally: localUnlink first clears the audit log interactor, then ends any
 * live meet in progress, then logs out through the profile interactor. The flow is asynchronous
 * and always finishes through the caller's ApiCallback. On success, application-wide cleanup runs
 * before the callback completes. On error, the internal code is converted to an SDK code and
 * message first.
 */
package com.belrazo.sdk;

import com.belrazo.binder.model.interactor.AuditLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class ChatClientInternal {
    private static final String TAG = "ChatClientInternal";

    public static void localUnlink(ApiCallback<Void> apiCallback) {
        Log.i(TAG, "localUnlink() called with: apiCallback = {}", apiCallback);

        AuditLogInteractorImpl.getInstance().cleanup();

        // When a meet is running it must be left or ended before logout, and unlink runs from both
        // callbacks, so a failure to end the meet still lets the logout go ahead.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "cleanup: meet session is not null and end it now.");
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onFailed(SessionError sessionError) {
                    unlink(apiCallback);
                }

                @Override
                public void onCompleted(Void aVoid) {
                    unlink(apiCallback);
                }
            });
        } else {
            unlink(apiCallback);
        }
    }

    static void cleanupApplication() {
        Log.i(TAG, "cleanup() called");
        ApplicationDelegate.getInstance().cleanup(true);
    }

    private static void unlink(ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance().makeMyProfileInteractor().logoutWithNotification(new Interactor.Callback<Void>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);

                // errCode is overwritten before the message is looked up, so the message comes
                // from the converted SDK code, not the raw one.
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);

                apiCallback.onError(errCode, errMsg);
            }

            @Override
            public void onCompleted(Void entity) {
                Log.i(TAG, "unlink: success");

                // Cleanup happens only on a successful logout and before onCompleted, so the
                // caller is notified only after the application state is already reset.
                cleanupApplication();

                apiCallback.onCompleted(null);
            }
        });
    }

}
