/*
 * Builds LOGIN, VERIFY_EMAIL, VERIFY_EMAIL_CODE, REGISTER and GET_PASSWORD_RULE requests as
 * key/value data items and tags each one with a fresh random UUID as its request id. Each request
 * goes to the SDK instance that SdkFactory supplied when the object was built. Results come back
 * only through an OnResponseListener, which sends a SUCCESS code type to callback.onCompleted and
 * other outcomes to callback.onError with the response's error code and description. Most methods
 * throw IllegalStateException when the SDK is null, before any request is built, while
 * verifyEmail, verifyEmailCode and getPasswordRule go straight to sendRequest. The four-string
 * loginWithEmail overload throws instead of sending anything.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LoginInteractorImpl implements LoginInteractor {

    private static final String LOG_TAG = LoginInteractorImpl.class.getSimpleName();
    /**
     * Set once in the constructor and not reassigned in this class. Every request and the
     * login-state query go through it, which is why the methods below guard against it being null.
     */
    private MxBinderSdk binderSdk;

    /**
     * The SDK reference is read only here, so if the factory returns null, every guarded method
     * below throws IllegalStateException on each call.
     */
    public LoginInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void loginWithUniqueId(String clientId, String secretKey, String uniqueId, final Callback<Void> callback) {
        // Delegates with a null org id. StringUtils.isEmpty(null) is true, so the request carries
        // no org_id item and is otherwise the same as a loginWithOrgId call.
        loginWithOrgId(clientId, secretKey, null, uniqueId, callback);
    }

    @Override
    public void loginWithOrgId(String clientId, String secretKey, String orgId, String uniqueId, final Callback<Void> callback) {
        Log.d(LOG_TAG, "loginWithOrgId() called ");
        // Checked before the request is built, so a missing SDK reaches the caller as an exception
        // rather than through the callback.
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        // Each call gets its own random id. The listener receives it back as requestId, but none
        // of these listeners read it.
        req.setRequestId(UUID.randomUUID().toString());
        // The "type" item selects the login scheme. Every login method sends the same LOGIN
        // command with a different type ("client", "email", "token", "facebook", "weibo",
        // "Tencent", "google_v3", "user_id") and its own credential items.
        req.addDataItem("type", "client");
        req.addDataItem("client_id", clientId);
        req.addDataItem("secret", secretKey);
        req.addDataItem("unique_id", uniqueId);
        // The org id is sent only when StringUtils.isEmpty reports it unset; otherwise the item is left out of
        // the request.
        if (!StringUtils.isEmpty(orgId)) {
            // Reached only when orgId is neither null nor "". For example, loginWithUniqueId
            // passes null, so its request holds only type, client_id, secret and unique_id.
            req.addDataItem("org_id", orgId);
        }
        // The outcome is delivered only through this listener, never as a return value, so callers
        // must wait for the callback to learn the result.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithOrgId(), response={}", response);
                // Only the SUCCESS code type counts as success, and any other code type is passed
                // to onError unchanged. A null callback is allowed, in which case the response is
                // only logged.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Login yields no data, so the Callback<Void> is completed with null.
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
    public void loginWithEmail(String email, String password, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "email");
        req.addDataItem("email", email);
        req.addDataItem("password", password);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithEmail(), response={}", response);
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
    public void loginWithEmail(String value1, String value2, String value3, String value4, Callback<Void> callback) {
        // Ignores all four strings and throws at once, so the callback is never invoked. Callers
        // must use the three-argument loginWithEmail instead.
        throw new UnsupportedOperationException("The login model is deprecated!");
    }

    @Override
    public void loginWithAccessToken(String tokenData, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "token");
        req.addDataItem("token", tokenData);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithAccessToken(), response={}", response);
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
    public void loginWithFacebookToken(String token, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "facebook");
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithFacebookToken(), response={}", response);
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
    public void loginWithWeibo(String user_id, String token, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "weibo");
        // Weibo login sends the user id and the token as two separate items next to the type.
        req.addDataItem("user_id", user_id);
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithFacebookToken(), response={}", response);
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
    public void loginWithQQ(String user_id, String token, String oauth_consumer_key, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // This type string is capitalised, unlike the other login types, so keep its exact
        // spelling when changing the request.
        req.addDataItem("type", "Tencent");
        req.addDataItem("user_id", user_id);
        req.addDataItem("token", token);
        // This is the only login request that also carries an oauth_consumer_key item.
        req.addDataItem("oauth_consumer_key", oauth_consumer_key);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithFacebookToken(), response={}", response);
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
    public void loginWithGoogleToken(String token, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // The type value is "google_v3", and the token is its only other item.
        req.addDataItem("type", "google_v3");
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithFacebookToken(), response={}", response);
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
    public void loginWithUserId(String user_id, String token, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // The type value and one data key are both "user_id". They are separate items: the first
        // names the scheme and the second carries the id.
        req.addDataItem("type", "user_id");
        req.addDataItem("user_id", user_id);
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithUserId(), response={}", response);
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
    public void verifyEmail(String email, final Callback<Void> callback) {
        // No SDK null check precedes this request, and the listener calls callback without a null
        // test, so callers must pass a non-null callback.
        JsonRequest request = new JsonRequest("VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "verifyEmail(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void verifyEmailCode(String email, String verificationCode, final Callback<Void> callback) {
        // Sends the email together with the code in one VERIFY_EMAIL_CODE request. As in
        // verifyEmail, the callback must be non-null.
        JsonRequest request = new JsonRequest("VERIFY_EMAIL_CODE");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("email", email);
        request.addDataItem("verification_code", verificationCode);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "verifyEmailCode(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void register(String email, String verificationCode, String firstName, String lastName, String passcode, String timezone, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        // verification_code is added only when it is non-empty. Passing null or "" therefore
        // produces the same data items as the six-argument register.
        if (!StringUtils.isEmpty(verificationCode)) {
            req.addDataItem("verification_code", verificationCode);
        }
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("passcode", passcode);
        req.addDataItem("timezone", timezone);
        // The log line records email, code, names and timezone, but not the passcode.
        Log.d(LOG_TAG, "register(), email={},verifyCode={}, fn={}, ln={}, tz={}", email, verificationCode, firstName, lastName, timezone);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithEmail(), response={}", response);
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
    public void register(String email, String firstName, String lastName, String passcode, String timezone, final Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        // Same REGISTER command as the overload above, without any verification_code item.
        JsonRequest req = new JsonRequest("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("passcode", passcode);
        req.addDataItem("timezone", timezone);

        Log.d(LOG_TAG, "register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timezone);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "loginWithFacebookToken(), response={}", response);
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
    public void getPasswordRule(final Callback<JsonResponseData> callback) {
        // GET_PASSWORD_RULE carries only a request id and no data items.
        JsonRequest req = new JsonRequest("GET_PASSWORD_RULE");
        req.setRequestId(UUID.randomUUID().toString());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(LOG_TAG, "getPasswordRule(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the result is the "rule" sub-object of the response data. If the
                    // response has no data at all, neither onCompleted nor onError is called.
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        JsonResponseData rule = data.dataWithKey("rule");
                        if (callback != null) {
                            callback.onCompleted(rule);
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
    public boolean isLoggedIn() {
        // Unlike the other methods, this builds no request and returns the SDK's own isLoggedIn
        // result directly once the null check passes.
        if (binderSdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        return binderSdk.isLoggedIn();
    }
}
