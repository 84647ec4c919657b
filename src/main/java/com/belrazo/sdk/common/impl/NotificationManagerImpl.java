package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

/**
 * The manager class of notifications from PUSH.
 */
public class NotificationManagerImpl implements NotificationManager {
    private final static String TAG = "NotificationManagerImpl";
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    @Override
    public void fetchChatFromChatNotification(Intent intent, final ApiCallback<Chat> callback) {
        Log.d(TAG, "fetchChatFromMeetNotification called.");
        // The chat id is read from the "board_id" extra; the log text still says meet.
        String chatId = intent.getStringExtra("board_id");
        UserBindersInteractor binderInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        binderInteractor.queryBinder(chatId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.d(TAG, "fetchChatFromMeetNotification fetch chat success.");
                // A query that succeeds with no binder is reported to the caller as error 8.
                if (userBinder != null) {
                    ChatImpl chatImpl = new ChatImpl(userBinder);
                    callback.onCompleted(chatImpl);
                } else {
                    // 8: the precondition of the request is not satisfied
                    callback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(int errorCode, String info) {
                Log.e(TAG, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}",
                        errorCode, info);
                // The model code is converted before lookup, so the message matches the SDK code.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                info = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, info);
            }
        });
    }

    /**
     * Get the meet from the meet notification.
     *
     * @param intent The intent is transferred to launcher while receiving meet notification
     * @param callback    The callback will be invoked when get the meet.
     */
    @Override
    public void fetchMeetFromMeetNotification(Intent intent, final ApiCallback<Meet> callback) {
        Log.d(TAG, "fetchMeetFromMeetNotification called.");
        // The meet is looked up by the "session_key" extra.
        String meetSessionKey = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(meetSessionKey, new ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onCompleted(Object object) {
                Log.d(TAG, "fetchMeetFromMeetNotification() fetch meet success.");
                // The result is assumed to be a UserBinder; any other type would make this cast
                // throw.
                UserBinder userBinder = (UserBinder) object;
                MeetImpl meetImpl = new MeetImpl(userBinder);
                callback.onCompleted(meetImpl);
            }
        });
    }

    /**
     * These getters return null until setBaseDomain or setDomain has been called.
     */
    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    /**
     * Set base domain.
     *
     * @param baseDomain the base domain for the user login.
     */
    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Set the domain.
     * @param domainForPushServiceUrl The domain for get push service url.
     * @param absolutePushServiceUrl   The push domain will be used by connecting the push server.
     */
    public void setDomain(String domainForPushServiceUrl, String absolutePushServiceUrl) {
        // The https domain is used to look up the push service URL, and the wss one is used to
        // connect to the push server.
        this.httpsDomain = domainForPushServiceUrl;
        this.wssDomain = absolutePushServiceUrl;
    }

    /**
     * Set notification device token.
     *
     * @param token The notification device token.
     */
    @Override
    public void setNotificationDeviceToken(String token) {
        Log.i(TAG, "setNotificationDeviceToken() called");
        // Null or empty tokens are logged and ignored, leaving the device token unchanged.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }
        SdkFactory.getBinderSdk().updateDeviceToken(token);
    }

    /**
     * Start built-in push service.
     *
     * @param pushServiceClassName The push service class name.
     */
    @Override
    public void useBuiltInPushNotification(String pushServiceClassName) {
        Log.i(TAG, "useBuiltInPushNotification() called with: intentServiceClassName = {}", pushServiceClassName);
        // The domains are read when the service starts, so set them before calling this.
        ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(),
                pushServiceClassName, getBaseDomain(), getHttpsDomain(), getWssDomain());
    }
}
