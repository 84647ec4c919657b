package com.belrazo.sdk;

import android.app.Application;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKErrorInfo;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry point of the chat SDK: initialize once with the Application, set up the server domain,
 * link a user, then use the delegate's repos and controllers.
 */
public class ChatClient {
    private static final String TAG = "ChatClient";

    /**
     * Hands the Application to the SDK; call it before any other method.
     */
    public static void initialize(Application application) {
        Log.i(TAG, "initialize() called with: application = {}", application);
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        delegate.setApplication(application);
        delegate.setVersionFactory(new SDKVersionFactoryImpl());
    }

    /**
     * Sets the server: either a base domain, or the https and wss URLs. The SDK core starts with
     * the first domain set up.
     *
     * @param linkConfig certificate settings, or null for the defaults
     */
    public static void setupDomain(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        Log.i(TAG, "setupDomain() called with: baseDomain = {}, httpsDomain = {}, wssDomain = {}", baseDomain, httpsDomain, wssDomain);
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        ChatClientDelegateImpl clientDelegate = ChatClientDelegateImpl.getInstance();
        if (!StringUtils.isEmpty(baseDomain)) {
            clientDelegate.setBaseDomain(baseDomain);
            delegate.setBizServerFactory(new SDKBizServerFactory(baseDomain));
        } else {
            clientDelegate.setDomain(httpsDomain, wssDomain);
            delegate.setBizServerFactory(new SDKBizServerFactory(httpsDomain, wssDomain));
        }
        clientDelegate.setLinkConfig(linkConfig);

        BinderSdkCertConfig certConfig = null;
        if (linkConfig != null) {
            certConfig = new BinderSdkCertConfig();
            certConfig.certCommonName = linkConfig.getCertCommonName();
            certConfig.certOrgnization = linkConfig.getCertOrganization();
            certConfig.ignorBadCert = linkConfig.isIgnoreBadCert();
        }
        delegate.initialize();
        delegate.initInternalSDK(certConfig);
    }

    /**
     * Logs the user in with the organization's client credentials; the callback gets the
     * delegate once the user is linked.
     */
    public static void linkWithUniqueId(String uniqueId, String clientId, String clientSecret, String orgId,
                                        final ApiCallback<ChatClientDelegate> callback) {
        Log.i(TAG, "linkWithUniqueId() called with: uniqueId = {}, clientId = {}, orgId = {}", uniqueId, clientId, orgId);
        if (!ApplicationDelegate.getInstance().isISDKInitialized()) {
            Log.e(TAG, "linkWithUniqueId: domain is not set up");
            callback.onError(SDKErrorInfo.SDKErrorCode_PreconditionNotSatisfied,
                    ErrorCodeUtils.convertToSDKErrorMessage(SDKErrorInfo.SDKErrorCode_PreconditionNotSatisfied));
            return;
        }
        InteractorFactory.getInstance().makeLoginInteractor().loginWithOrgId(clientId, clientSecret, orgId, uniqueId,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "linkWithUniqueId: success");
                        callback.onCompleted(getClientDelegate());
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "linkWithUniqueId: errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                    }
                });
    }

    public static boolean isLinked() {
        return ApplicationDelegate.getInstance().isISDKInitialized() && ApplicationDelegate.isLoggedIn();
    }

    public static ChatClientDelegate getClientDelegate() {
        return ChatClientDelegateImpl.getInstance();
    }

    /**
     * The linked user's profile, or null when no user is linked.
     */
    public static MyProfile getMyProfile() {
        if (!isLinked()) {
            return null;
        }
        return new MyProfileImpl(MyProfileInteractorImpl.getInstance().getCurrentUser());
    }

    /**
     * Logs the user out; a meet in progress is left first.
     */
    public static void unlink(ApiCallback<Void> callback) {
        ChatClientInternal.localUnlink(callback);
    }
}
