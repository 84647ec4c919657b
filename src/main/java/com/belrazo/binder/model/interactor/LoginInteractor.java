/*
 * Declares the account operations: email verification, reading the password rule, registration,
 * and login by email, organization id, unique id, user id, several social accounts or an access
 * token. Each operation reports its result through a Callback, and isLoggedIn returns the current
 * status directly.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.JsonResponseData;

public interface LoginInteractor extends Interactor {
    void verifyEmail(String email, Callback<Void> callback);
    void verifyEmailCode(String email, String code, Callback<Void> callback);
    /**
     * The password rule comes back as raw response data, not as a parsed type.
     */
    void getPasswordRule(Callback<JsonResponseData> callback);
    void register(String firstName, String lastName, String email, String password,String orgId, Callback<Void> callback);
    /**
     * Same as the register above, with one more string, extraData, passed after orgId.
     */
    void register(String firstName, String lastName, String email, String password,String orgId,String extraData, Callback<Void> callback);
    void loginWithEmail(String email, String password, Callback<Void> callback);
    /**
     * Unlike the two-argument form, this one also sends an organization id and an extra string.
     */
    void loginWithEmail(String email, String password,String orgId,String extraData,  Callback<Void> callback);
    void loginWithQQ(String username, String password, String token, Callback<Void> callback);
    void loginWithOrgId(String orgId, String username, String password,String extraData, Callback<Void> callback);
    void loginWithUniqueId(String uniqueId, String extraData,  String token, Callback<Void> callback);
    void loginWithWeibo(String username, String token,Callback<Void> callback);
    void loginWithUserId(String userId, String token, Callback<Void> callback);
    void loginWithFacebookToken(String token,Callback<Void> callback);
    void loginWithGoogleToken(String token, Callback<Void> callback);
    void loginWithAccessToken(String token, Callback<Void> callback);
    boolean isLoggedIn();
}
