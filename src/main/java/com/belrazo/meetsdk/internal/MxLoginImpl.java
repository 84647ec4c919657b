/*
 * Signs a user in and out through a shared MxBinderSdk by sending LOGIN and LOGOUT JSON requests
 * and watching the SDK's user state. Most connect methods store credentials, attach one user-state
 * listener plus a logger, then send a logout. Whatever the logout result, they follow it with a
 * login whose form depends on whether an access token is set. Login responses move loginStatus to
 * Logined or back to None, while user-state events drive onConnected and onDisconnected on the
 * client event listener. disconnect sends a logout and then clears the SDK reference, after which
 * logout sends nothing.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.UserState;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxLoginImpl {
    private static final String logTag = MxLoginImpl.class.getSimpleName();

    /**
     * Logining is set while a LOGIN request is pending and after an offline drop; Logined follows
     * a successful LOGIN response; None follows failure, logout state or cleanup.
     */
    public enum LoginStatus {
        None, Initialing, Logining, Logined
    }

    public interface OnClientEventListener {
        void onConnected(MxLoginImpl loginImpl);

        void onDisconnected(MxLoginImpl loginImpl, SessionError error);
    }

    private OnClientEventListener clientEventListener;
    private LoginStatus loginStatus;
    private MxBinderSdk binderSdk;
    private String accessToken, clientId, clientSecret, orgId, uniqueId;
    /**
     * Changed only by non-null user-state events and by cleanup.
     */
    private UserState userState  = UserState.NONE;
    /**
     * The one registered listener. A non-null value makes registerListeners return early, and
     * cleanup removes it from the SDK.
     */
    private MxBinderSdk.OnUserStateListener userStateListener;

    public MxLoginImpl(MxBinderSdk binderSdk){
        this.loginStatus = LoginStatus.None;
        this.binderSdk = binderSdk;
    }

    /**
     * Detaches the listener before dropping the SDK reference, because removal needs the SDK;
     * afterwards this instance has no SDK to send requests through.
     */
    public void cleanup() {
        Log.w(logTag, "cleanup");
        loginStatus = LoginStatus.None;
        userState = UserState.NONE;
        if (binderSdk != null && userStateListener != null) {
            binderSdk.removeUserStateListener(userStateListener);
        }
        userStateListener = null;
        binderSdk = null;
    }

    public void connectWithAccessToken(String accessToken, final ApiCallback<Void> callback) {
        Log.i(logTag, "connectWithAccessToken ");
        // Clearing uniqueId does not choose the path by itself; login takes the token path
        // whenever accessToken is non-empty.
        this.uniqueId = null;
        this.accessToken = accessToken;
        // Only the first connect call on an instance adds a user state listener. Repeated connects
        // reuse it, so each state change is handled once.
        registerListeners(callback);
        // Logging out first ends any current session before the new login, and login runs on
        // either outcome, so a failed logout does not block connecting.
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                login(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                login(callback);
            }
        });
    }

    /**
     * Only attaches the listener and logger; no logout or login is sent, so connection events
     * arrive only through the user-state listener.
     */
    public void connectWithBinderSdk(Context context, final ApiCallback<Void> callback) {
        Log.i(logTag, "connectWithBinderSdk callback=" + callback);
        registerListeners(callback);
    }

    /**
     * Reuses whatever credentials earlier connect calls left in the fields; with none stored,
     * login falls to the unique-id request with null values.
     */
    public void connectWithDomainOnly(final ApiCallback<Void> callback) {
        Log.i(logTag, "connectWithDomainOnly ");
        registerListeners(callback);
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                login(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                login(callback);
            }
        });
    }

    public void connectWithUniqueId(String id, String secret, String orgId,
                                    String uniqueId, final ApiCallback<Void> callback) {
        Log.i(logTag, "connectWithUniqueId ");
        // Clearing the token forces login onto the unique-id path.
        this.accessToken = null;
        this.clientId = id;
        this.clientSecret = secret;
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        registerListeners(callback);
        logout(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                login(callback);
            }

            @Override
            public void onFailed(SessionError error) {
                login(callback);
            }
        });
    }

    public void disconnect(final ApiCallback<Boolean> callback) {
        Log.i(logTag, "disconnect callback=" + callback);
        // With no SDK this returns without calling the callback.
        if (binderSdk != null) {
            logout(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    if (callback != null) {
                        callback.onCompleted(true);
                    }
                    Log.w(logTag,"disconnect logout successfully!");
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(logTag, "disconnect onFailed error=" + error);
                }
            });
            // cleanup runs right after the LOGOUT is sent, without waiting; the callback is
            // answered later from the response listener.
            cleanup();
        }
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    /**
     * True only when the latest non-null user-state event was ONLINE; loginStatus is not
     * consulted.
     */
    public boolean isOnline() {
        return userState == UserState.ONLINE;
    }

    /**
     * A success code reports null to onCompleted; any other code becomes error 1 carrying the
     * response text. Without an SDK it returns without calling the callback.
     */
    public void logout(final ApiCallback<Boolean> callback) {
        if (binderSdk == null) {
            Log.w(logTag, "logout mBinderSdk is null");
            return;
        }
        Log.i(logTag, "logout start currentUserId=" + binderSdk.getUserId());
        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(requestId);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                Log.w(logTag, "logout->onReponse response=" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(1, response.toString()));
                    } else {
                        Log.e(logTag, "logout error=" + response);
                    }
                }
            }
        });
    }

    public void setOnClientEventListener(OnClientEventListener clientEventListener){
        this.clientEventListener = clientEventListener;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty token also falls through to the
     * unique-id request. Example: after connectWithAccessToken("abc", cb) the token request is
     * sent; after connectWithUniqueId the token is null and the client fields are sent.
     */
    private void login(final ApiCallback<Void> callback) {
        if (!TextUtils.isEmpty(accessToken)) {
            loginWithAccessToken(callback);
        } else {
            loginWithUniqueId(callback);
        }
    }

    private void loginWithUniqueId(final ApiCallback<Void> callback) {
        Log.i(logTag, "loginWithUniqueId");

        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Status is Logining until the response arrives, then Logined on success or None with
        // error 257 otherwise.
        loginStatus = LoginStatus.Logining;
        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "client");
        request.addDataItem("client_id", clientId);
        request.addDataItem("secret", clientSecret);
        request.addDataItem("unique_id", uniqueId);
        // org_id is added only when non-empty, while client_id, secret and unique_id are always
        // added even when null.
        if(!StringUtils.isEmpty(orgId)) {
            request.addDataItem("org_id", orgId);
        }

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                Log.w("loginWithOrgId()", "response={}" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginStatus = LoginStatus.Logined;
                    callback.onCompleted(null);
                } else {
                    loginStatus = LoginStatus.None;
                    callback.onFailed(SessionErrorImp.getError(257, response.toString()));
                }
            }
        });
    }

    private void loginWithAccessToken(final ApiCallback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Same status handling and error 257 as the unique-id login; only the request data
        // differs.
        loginStatus = LoginStatus.Logining;

        JsonRequest request = new JsonRequest("LOGIN");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("type", "token");
        request.addDataItem("token", accessToken);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                Log.w("loginWithOrgId()", "response={}" + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    loginStatus = LoginStatus.Logined;
                    callback.onCompleted(null);
                } else {
                    loginStatus = LoginStatus.None;
                    callback.onFailed(SessionErrorImp.getError(257, response.toString()));
                }
            }
        });
    }

    /**
     * Returns early once a listener exists, so the logger is also installed only with the first
     * listener.
     */
    private void registerListeners(final ApiCallback<Void> callback) {
        Log.w(logTag, "setBinderSdkListener callback=" + callback);
        if (userStateListener != null) {
            return;
        }

        userStateListener = new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(UserState userState, int code) {
                // Ignores events from a listener object that is no longer the current one, such as
                // one left after cleanup nulls the field.
                if (userStateListener != this) {
                    return;
                }
                Log.w(logTag, "onUserStateChanged state=" + userState);
                if(binderSdk!= null) {
                    Log.i(logTag,"onUserStateChanged state=" + userState  + " userId=" + binderSdk.getUserId());
                }
                // Null states are dropped without touching userState.
                if (userState != null) {
                    MxLoginImpl.this.userState = userState;
                    if (MxLoginImpl.this.userState == UserState.ONLINE) {
                        if (clientEventListener != null) {
                            clientEventListener.onConnected(MxLoginImpl.this);
                        }
                    } else {
                        // Disconnect events fire only after a completed login. Example: Logined
                        // then OFFLINE gives error 272 and status Logining; Logined then any other
                        // non-ONLINE state gives error 273 and status None. Every ONLINE event
                        // calls onConnected regardless of loginStatus.
                        if (loginStatus == LoginStatus.Logined) {
                            if (userState == UserState.OFFLINE) {
                                if (clientEventListener != null) {
                                    clientEventListener.onDisconnected(MxLoginImpl.this, SessionErrorImp.getError(272, "User Offline"));
                                }
                                loginStatus = LoginStatus.Logining;
                            } else {
                                if (clientEventListener != null) {
                                    clientEventListener.onDisconnected(MxLoginImpl.this, SessionErrorImp.getError(273, "User Logout"));
                                }
                                loginStatus = LoginStatus.None;
                            }
                        }

                    }
                }
            }
        };
        binderSdk.addUserStateListener(userStateListener);

        // Routes the SDK's debug, error and warning output into the app's Log under the SDK's own
        // tags.
        binderSdk.setLogger(new ILogger() {
            @Override
            public void d(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Log.w(tag, msg);
            }
        });
    }
}
