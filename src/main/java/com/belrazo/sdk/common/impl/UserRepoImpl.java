/*
 * Implements the SDK user repository over two binder-layer interactors, one for contacts and one
 * for teams, both made in the constructor. getUserList and getTeamList subscribe their interactor
 * and turn each delivered collection into SDK wrappers, UserImpl for contacts and TeamImpl for
 * teams; errors are mapped to SDK codes before reaching the caller. cleanup releases both
 * interactors and clears the fields, so it has to be the last call on an instance.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRepoImpl implements UserRepo {
    private static final String TAG = UserRepoImpl.class.getSimpleName();

    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;

    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance()
                .makeUserContactsInteractor();
        // Only the contacts interactor is initialized here, with the binder SDK and a null second
        // argument; the teams interactor is subscribed without an init call.
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);

        teamsInteractor = InteractorFactory.getInstance()
                .makeUserTeamsInteractor();
    }

    @Override
    public void cleanup() {
        // Each interactor is cleaned up once and then nulled, so calling cleanup again does
        // nothing.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if (teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }

    @Override
    public void getTeamList(ApiCallback<List<Team>> apiCallback) {
        Log.i(TAG, "getTeamList() called with: apiCallback = {}", apiCallback);
        // The get methods use the interactor fields with no null check, so they rely on cleanup
        // not having run.
        teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleTeams((Collection<UserTeam>) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errCode,
                        errMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMsg);
            }

            private void handleTeams(Collection<UserTeam> list) {
                // Each UserTeam becomes its own TeamImpl, which builds its member and owner
                // wrappers at once; an empty collection yields an empty list.
                Log.i(TAG, "getTeamList: onCompleted with User size = {}", list.size());
                List<Team> teamList = new ArrayList<>();
                for (UserTeam team : list) {
                    TeamImpl teamImpl = new TeamImpl(team);
                    teamList.add(teamImpl);
                }
                apiCallback.onCompleted(teamList);
            }
        });
    }

    @Override
    public void getUserList(ApiCallback<List<User>> apiCallback) {
        Log.i(TAG, "getUserList() called with: apiCallback = {}", apiCallback);
        contactsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleContacts((Collection<UserContact>) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errCode,
                        errMsg);
                // Same mapping as getTeamList: the SDK code comes from the binder code and the
                // message from the SDK code.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMsg);

            }

            private void handleContacts(Collection<UserContact> list) {
                Log.i(TAG, "getUserList: onCompleted with User size = {}", list.size());
                List<User> userList = new ArrayList<>();
                for (UserContact contact : list) {
                    // Each UserContact is wrapped directly as a UserImpl, keeping the collection's
                    // iteration order.
                    UserImpl userImpl = new UserImpl(contact);
                    userList.add(userImpl);
                }
                apiCallback.onCompleted(userList);
            }
        });
    }
}
