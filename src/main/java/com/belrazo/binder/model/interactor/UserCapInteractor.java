/*
 * Declares fetching of the user's own capabilities and a meeting owner's, and reading a cached
 * value by key with a default.
 */
package com.belrazo.binder.model.interactor;

public interface UserCapInteractor extends Interactor {

    int USER_CAP_TYPE_MEET_OWNER = 0;
    int USER_CAP_TYPE_MYSELF = 1;

    void fetchUserCap(Callback<Void> callback);

    void fetchSessionOwnerCap(String sessionKey, Callback<Void> callback);

    long getValue(int capType, String key, long defVal);
}
