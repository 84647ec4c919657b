/*
 * Searches binders, contacts, teams and business contacts by keyword and reports the results
 * through an Interactor.Callback. Binder search is done by the server through a SEARCH_BOARD
 * request; the matched board ids are turned into UserBinder objects that are memoized in
 * binderCache. Contacts and teams are fetched in full through their own interactors and then
 * filtered here with a case-insensitive substring match. Business contact search is passed
 * straight to a BizGroupInteractorImpl. In every search, a retrieval error goes to the caller's
 * onError unchanged.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {

    private static final String logTag = GlobalSearchInteractorImpl.class.getSimpleName();

    private MxBinderSdk sdk;
    /**
     * Maps a board id to the UserBinder built for it and is shared by all binder searches on this
     * instance; entries are added and never removed here, so the same id always yields the same
     * object.
     */
    private Map<String, UserBinder> binderCache;

    public GlobalSearchInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
        binderCache = new HashMap<>();
    }

    @Override
    public void searchBinders(final String keyword, Interactor.Callback<List<UserBinder>> callback) {
        // Default page: up to 100 results starting at index 0.
        searchBinders(keyword, 0, 100, callback);
    }

    @Override
    public void searchContacts(final String keyword, final Interactor.Callback<List<UserContact>> callback) {
        // A new contacts interactor is created for each search and given this instance's SDK
        // before retrieveContacts is called.
        UserContactsInteractor userContactsInteractor = new UserContactsInteractorImpl();
        userContactsInteractor.init(sdk, null);
        userContactsInteractor.retrieveContacts(new Interactor.Callback<Collection<UserContact>>() {

            @Override
            public void onCompleted(Collection<UserContact> contacts) {
                List<UserContact> result = new ArrayList<UserContact>();
                if (contacts != null) {
                    for (UserContact item : contacts) {
                        // A contact matches if any of these seven fields contains the keyword, for
                        // example keyword "ann" matches first name "Joanne"; an empty or null
                        // keyword matches nothing, because containsIgnoreCase returns false for
                        // it.
                        if (containsIgnoreCase(item.getLastName(), keyword)
                                || containsIgnoreCase(item.getFirstName(), keyword)
                                || containsIgnoreCase(item.getName(), keyword)
                                || containsIgnoreCase(item.getEmail(), keyword)
                                || containsIgnoreCase(item.getDepartment(), keyword)
                                || containsIgnoreCase(item.getDivision(), keyword)
                                || containsIgnoreCase(item.getPhoneNum(), keyword)) {
                            result.add(item);
                        }
                    }
                }
                // With a null callback the filtered list is built and then dropped.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            // Errors from contact retrieval are passed on to the caller's callback.
            @Override
            public void onError(int errorCode, String errorDescription) {
                if (callback != null) {
                    callback.onError(errorCode, errorDescription);
                }
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Interactor.Callback<List<UserTeam>> callback) {
        UserTeamsInteractor userTeamsInteractor = new UserTeamsInteractorImpl();
        userTeamsInteractor.retrieveTeams(new Interactor.Callback<Collection<UserTeam>>() {

            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                List<UserTeam> result = new ArrayList<UserTeam>();
                if (teams != null) {
                    for (UserTeam item : teams) {
                        // Only teams whose type equals 10 are kept; any other type is skipped
                        // before its name is checked.
                        if (item.getType() != 10) {
                            continue;
                        }
                        if (containsIgnoreCase(item.getName(), keyword)) {
                            result.add(item);
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            // As with contacts, a retrieval error is passed on to the caller's callback.
            @Override
            public void onError(int errorCode, String errorDescription) {
                if (callback != null) {
                    callback.onError(errorCode, errorDescription);
                }
            }
        });
    }

    @Override
    public void searchBinders(final String keyword, int fromIndex, int size,
            final Interactor.Callback<List<UserBinder>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_BOARD");
        // A fresh random request id is made for each call; the object id is the current user's id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("keyword", keyword);
        req.addDataItem("from_index", fromIndex);
        req.addDataItem("size", size);
        Log.i(logTag, "searchBinders(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse res, String e) {
                // The error string passed with the response is not used; success or failure is
                // decided only by the response code type.
                handleSearchBindersResponse(res, callback);
            }
        });
    }

    /**
     * On success the result keeps the server's order of "boards"; missing data or a missing
     * "boards" list still completes, with an empty list. Any other code type is passed to onError
     * with the response's code and description.
     */
    private void handleSearchBindersResponse(JsonResponse response,
            Interactor.Callback<List<UserBinder>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserBinder> result = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> boards = data.datasWithKey("boards");
                if (boards != null) {
                    for (JsonResponseData item : boards) {
                        String bid = item.stringValueWithKey("id");
                        // Cached instances are reused, so two searches that both return id "b1"
                        // hand out the same UserBinder object.
                        UserBinder binder = binderCache.get(bid);
                        if (binder == null) {
                            binder = new UserBinder();
                            binder.setId(bid);
                            binder.setObjectId(sdk.getUserId());
                            binderCache.put(bid, binder);
                        }
                        result.add(binder);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    public void searchBusinessContacts(String keyword,
            Interactor.Callback<List<BizGroupMember>> callback) {
        BizGroupInteractor groupInteractor = new BizGroupInteractorImpl();
        // The caller's callback is passed through unchanged, so results and errors come straight
        // from the group interactor; the search starts at index 0 with a size of 200.
        groupInteractor.searchGroupMembers(null, keyword, 0, 200, callback);
    }

    /**
     * Returns false when either string is null or empty; otherwise both strings are lowercased and
     * searched with indexOf, for example "Smith" and "MIT" give "smith".indexOf("mit") = 1, so the
     * result is true.
     */
    private boolean containsIgnoreCase(String src, String what) {
        return (TextUtils.isEmpty(src) || TextUtils.isEmpty(what)) ? false : src.toLowerCase()
                .indexOf(what.toLowerCase()) != -1;
    }

}
