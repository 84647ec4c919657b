package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;

import java.util.Collection;
import java.util.List;

/**
 * User-Teams interactor to retrieve teams information from server side.
 */
public interface UserTeamsInteractor extends Interactor {


    /**
     * Callback to notify the result of user-team relationship was changed.
     */
    interface OnUserTeamCallback {

        /**
         * Called when new user-teams relationship created.
         *
         * @param teams
         */
        void onTeamsCreated(Collection<UserTeam> teams);

        /**
         * Called when some user-team relationship was changed.
         *
         * @param teams
         */
        void onTeamsUpdated(Collection<UserTeam> teams);

        /**
         * Called when some user-team relationship are deleted.
         *
         * @param teams
         */
        void onTeamsDeleted(Collection<UserTeam> teams);
    }

    /**
     * Clean up all resource used by interactor.
     */
    void cleanup();

    /**
     * Retrieve teams information from server.
     *
     * @param callback The callback to receive result asynchronously.
     */
    void retrieveTeams(Callback<Collection<UserTeam>> callback);

    /**
     * Create a team.
     *
     * @param callback The callback to receive result asynchronously.
     */
    void createTeam(String name, Callback<UserTeam> callback);

    /**
     * Subscribe user-team relationship, and once created or updated related team, this callback will be got notified.
     */
    void subscribe(Callback<Collection<UserTeam>> callback);

    /**
     * Gets the user contact info who contains specified phone number.
     *
     * @param phoneNum
     * @return
     */
    UserObject getContactByPhoneNum(String phoneNum);

    /**
     * Gets the user contact info who contains specified user ID.
     *
     * @param userId
     * @return
     */
    UserObject getContactByUserId(String userId);

    /**
     * Search contact information with the keyword.
     *
     * @param keyword
     * @param callback
     */
    void search(String keyword, Callback<List<UserContactSearchItem>> callback);

    /**
     * Sets the callback to receive user-team relationship info change asynchronously.
     *
     * @param listener
     */
    void setOnUserTeamCallback(OnUserTeamCallback listener);

}
