package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * Organization-wide lookup of users and teams; results arrive through callbacks, and cleanup must
 * run on logout to drop the cache.
 */
public interface UserRepo {

    /**
     * Clean up method.
     * This method is called once user logs out. It will clean the internal cache of UserRepo.
     */
    void cleanup();

    /**
     * Get user list of organization.
     * @param callback The callback for getting user list.
     */
    void getUserList(ApiCallback<List<User>> callback);

    /**
     * Get list of teams of organization.
     * @param callback The callback for getting team list.
     */
    void getTeamList(ApiCallback<List<Team>> callback);

}
