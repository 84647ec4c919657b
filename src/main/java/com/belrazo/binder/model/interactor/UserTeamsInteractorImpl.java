/*
 * Keeps a local cache of the user's teams, which it fills from the server through the binder SDK,
 * and answers contact lookups and searches from the members of those cached teams. retrieveTeams
 * sends a one-shot list request. subscribe registers a listener and sends a subscribed request,
 * and the first response to either goes through handleRetrieveTeamsResponse. Later pushes on the
 * subscription go to handleTeamsUpdate, which edits the cache and reports the changes to the
 * OnUserTeamCallback. createTeam adds its new team to the same cache, and cleanup drops the
 * subscription without touching the cache.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;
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

import org.apache.commons.lang3.StringUtils;

/**
 * User teams interactor implementation class
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private static final String TAG = "UserTeamsInteractorImpl";

    /**
     * Single listener for the push changes found by handleTeamsUpdate; while it is null those
     * pushes still change the cache but notify no one.
     */
    private OnUserTeamCallback userTeamCallback;

    /**
     * Cache of teams keyed by team id. Filled by retrieve and subscribe responses and by
     * createTeam, emptied only when subscribe() starts over. The lookup and search methods lock on
     * this map; the create, retrieve and push handlers take the same lock when writing to it.
     */
    private final Map<String, UserTeam> teams;
    /**
     * Obtained once from SdkFactory in the constructor; subscribe and retrieveTeams throw
     * IllegalStateException if the factory returned null.
     */
    private MxBinderSdk binderSdk;
    /**
     * Id of the active subscription, used both as the listener key and as the id of the subscribed
     * request so that server pushes reach that listener; null when nothing is subscribed.
     */
    private String subscribeId;

    public UserTeamsInteractorImpl() {
        teams = new HashMap<>();
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
        // Only the subscription listener is released; cached teams stay, so lookups and search
        // keep answering from them afterwards.
        unsubscribe();
    }

    @Override
    public void createTeam(String name, Callback<UserTeam> callback) {
        JsonRequest request = new JsonRequest("CREATE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("name", name);
        Log.v(TAG, "createTeam(), request={}", request);
        // On a non-success code the callback gets error code 0 and a null description, not the
        // server's error values.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                if (jsonResponse.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onError(0, null);
                    return;
                }

                // A success response with no data or an empty team_id returns without calling the
                // callback at all.
                JsonResponseData datas = jsonResponse.getDatas();
                if (datas != null) {
                    String teamId = datas.stringValueWithKey("team_id");
                    if (StringUtils.isEmpty(teamId)) {
                        return;
                    }

                    UserTeam team;
                    // An entry may already exist if a subscription push for this id arrived first;
                    // reusing it keeps one UserTeam object per id, shared by the caller and the
                    // cache.
                    synchronized (teams) {
                        team = teams.get(teamId);
                        if (team == null) {
                            team = new UserTeam(binderSdk.getUserId(), teamId);
                            teams.put(teamId, team);
                        }
                    }

                    if (callback != null)
                        callback.onCompleted(team);
                }
            }
        });
    }

    @Override
    public UserObject getContactByPhoneNum(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            return null;
        }
        synchronized (teams) {
            if (teams != null) {
                Collection<UserTeam> teamList = teams.values();
                if (teamList != null) {
                    // Returns the first member, across all cached teams, whose mobile, work or
                    // extension number matches; HashMap iteration order decides which team is
                    // searched first.
                    for (UserTeam team : teamList) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (UserObject user : members) {
                                // PhoneNumberUtils.compare is a loose comparison, so numbers that
                                // differ only in separators such as spaces or dashes still match.
                                if (PhoneNumberUtils.compare(phoneNum, user.getPhoneNum())
                                        || PhoneNumberUtils.compare(phoneNum, user.getWorkPhoneNum())
                                        || PhoneNumberUtils.compare(phoneNum, user.getExtPhoneNum())) {
                                    return user;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    @Override
    public UserObject getContactByUserId(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        synchronized (teams) {
            if (teams != null) {
                Collection<UserTeam> teamList = teams.values();
                if (teamList != null) {
                    for (UserTeam team : teamList) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (UserObject user : members) {
                                if (StringUtils.equals(user.getUserId(), userId)) {
                                    return user;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void subscribe(Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Drops any earlier listener first, so this instance holds at most one subscription and a
        // second subscribe call restarts it.
        unsubscribe();

        // Teams cached earlier do not survive a resubscribe; the cache is rebuilt from the list
        // the new subscription delivers.
        teams.clear();

        this.subscribeId = UUID.randomUUID().toString();
        this.binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            // Later pushes carry per-group operations; they are reported through userTeamCallback,
            // never through the callback given to subscribe.
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                handleTeamsUpdate(jsonResponse);
            }

            // The initial full list is handled like a one-shot retrieve and completes the callback
            // passed to subscribe.
            @Override
            public void onExecute(JsonResponse jsonResponse, String id) {
                handleRetrieveTeamsResponse(jsonResponse, callback);
            }
        });

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(subscribeId);
        request.setSubscribe(true);
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("property", "groups");
        Log.v(TAG, "subscribe(), request={}", request);
        // Responses to this request arrive at the listener registered under subscribeId rather
        // than at a per-request listener.
        this.binderSdk.sendLongRequest(request);
    }

    private void unsubscribe() {
        // Does nothing when no subscription is active, so cleanup and subscribe can call it
        // unconditionally.
        if (!StringUtils.isEmpty(this.subscribeId)) {
            this.binderSdk.unregisterSubscribeListener(subscribeId);
            this.subscribeId = null;
        }
    }

    @Override
    public void retrieveTeams(final Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Same list request as subscribe, but with a fresh random id and no subscribe flag; the
        // cache is merged into, not cleared.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("property", "groups");
        Log.v(TAG, "retrieveTeams(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                handleRetrieveTeamsResponse(jsonResponse, callback);
            }
        });
    }

    /**
     * Shared by retrieveTeams and the initial subscription response. Each group becomes a new
     * UserTeam keyed by its id, and that new object replaces any cached entry with the same id.
     * createTeam and ADD pushes reuse the cached entry instead. A null response returns without
     * calling the callback.
     */
    private void handleRetrieveTeamsResponse(JsonResponse jsonResponse, Callback<Collection<UserTeam>> callback) {
        Log.i(TAG, "handelRetrieveTeamsResponse(), response={}", jsonResponse);
        if (jsonResponse == null)
            return;

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                List<JsonResponseData> groups = data.datasWithKey("groups");
                if (groups != null) {
                    for (JsonResponseData group : groups) {
                        String id = group.stringValueWithKey("id");
                        UserTeam team = new UserTeam(binderSdk.getUserId(), id);
                        // Only groups of type 10 are kept as teams
                        if (team.getType() == 10) {
                            synchronized (teams) {
                                teams.put(id, team);
                            }
                        }
                    }
                }
            }

            // The callback receives the map's live values view, including teams cached before this
            // response, not a copy.
            if (callback != null)
                callback.onCompleted(teams.values());
        } else if (callback != null) {
            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Applies one push's ADD, UPDATE and DELETE operations to the cache under the lock, then
     * reports each non-empty list in the order created, updated, deleted. For example, ADD a,
     * UPDATE b (not cached) and DELETE c (cached) yield onTeamsCreated([a]) and
     * onTeamsDeleted([c]), with no update call. Any other operation value is ignored, and ADD
     * stores the team without the type check that the retrieve path applies.
     */
    private void handleTeamsUpdate(JsonResponse jsonResponse) {
        Log.i(TAG, "handleTeamsUpdate(), response={}", jsonResponse);
        if (jsonResponse == null)
            return;

        if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = jsonResponse.getDatas();
            if (data != null) {
                List<JsonResponseData> groups = data.datasWithKey("groups");
                if (groups != null) {
                    List<UserTeam> createdTeams = null;
                    List<UserTeam> updatedTeams = null;
                    List<UserTeam> deletedTeams = null;
                    synchronized (teams) {
                    for (JsonResponseData group : groups) {
                        String id = group.stringValueWithKey("id");
                        String op = group.stringValueWithKey("operation");
                        // An ADD for an id that is already cached still reports that team as
                        // created.
                        if ("ADD".equals(op)) {
                            UserTeam team = this.teams.get(id);
                            if (team == null) {
                                team = new UserTeam(binderSdk.getUserId(), id);
                                teams.put(id, team);
                            }

                            if (createdTeams == null) {
                                createdTeams = new ArrayList<>();
                            }

                            createdTeams.add(team);
                        } else if ("UPDATE".equals(op)) {
                            // UPDATE only reports the cached team and does not change the UserTeam
                            // object; ids that are not cached are dropped.
                            UserTeam team = this.teams.get(id);
                            if (team != null) {
                                if (updatedTeams == null) {
                                    updatedTeams = new ArrayList<>();
                                }

                                updatedTeams.add(team);
                            }
                        } else if ("DELETE".equals(op)) {
                            UserTeam team = this.teams.remove(id);
                            if (team != null) {
                                if (deletedTeams == null) {
                                    deletedTeams = new ArrayList<>();
                                }

                                deletedTeams.add(team);
                            }
                        }
                    }
                    }

                    // Listeners run after the synchronized block ends, so the teams lock is not
                    // held while their code runs.
                    if (userTeamCallback != null) {
                        if (createdTeams != null && !createdTeams.isEmpty()) {
                            userTeamCallback.onTeamsCreated(createdTeams);
                        }
                        if (updatedTeams != null && !updatedTeams.isEmpty()) {
                            userTeamCallback.onTeamsUpdated(updatedTeams);
                        }
                        if (deletedTeams != null && !deletedTeams.isEmpty()) {
                            userTeamCallback.onTeamsDeleted(deletedTeams);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void search(String keyword, Callback<List<UserContactSearchItem>> callback) {
        // The scan and the callback both run on the calling thread while it holds the teams lock.
        synchronized (teams) {
            List<UserContactSearchItem> results = new ArrayList<>();
            if (teams != null) {
                Collection<UserTeam> teamList = teams.values();
                if (teamList != null) {
                    for (UserTeam team : teamList) {
                        List<TeamMember> members = team.getMembers();
                        if (members != null) {
                            for (UserObject user : members) {
                                String phoneNum = user.getPhoneNum();
                                String extPhoneNum = user.getExtPhoneNum();
                                String workPhoneNum = user.getWorkPhoneNum();
                                // Each matching field adds its own item, in the order extension,
                                // work, mobile, so one member can appear up to three times. For
                                // example, with keyword "55", extension "5501" and mobile
                                // "5551234" give two items for that member. An empty keyword
                                // matches every non-empty number, and a null keyword makes indexOf
                                // throw as soon as any member has a non-empty number.
                                if (!StringUtils.isEmpty(extPhoneNum) && extPhoneNum.indexOf(keyword) != -1) {
                                    UserContactSearchItem searchItem = new UserContactSearchItem(user);
                                    searchItem.setIsExtPhoneNumMatched(true);
                                    results.add(searchItem);
                                }

                                if (!StringUtils.isEmpty(workPhoneNum) && workPhoneNum.indexOf(keyword) != -1) {
                                    UserContactSearchItem searchItem = new UserContactSearchItem(user);
                                    searchItem.setIsWorkPhoneNumMatched(true);
                                    results.add(searchItem);
                                }

                                if (!StringUtils.isEmpty(phoneNum) && phoneNum.indexOf(keyword) != -1) {
                                    UserContactSearchItem searchItem = new UserContactSearchItem(user);
                                    searchItem.setIsPhoneNumMatched(true);
                                    results.add(searchItem);
                                }
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(results);
            }
        }
    }

    @Override
    public void setOnUserTeamCallback(OnUserTeamCallback listener) {
        // Only one listener is kept; passing null stops push changes from being reported.
        this.userTeamCallback = listener;
    }

}
