/*
 * Queries an organization's directory through the binder SDK: members of a unit, root units,
 * keyword searches over members and units, and a live subscription to the org's public teams.
 * Every request is addressed by the org id from the profile singleton; when that id is empty the
 * callback gets a local 404 error and nothing is sent. Replies arrive asynchronously on SDK
 * listeners and become entity lists that carry only an id and the org id. Root units and public
 * teams are cached in maps that persist across calls, while search results are built fresh on each
 * call.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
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

import org.apache.commons.lang3.StringUtils;

public class BizGroupInteractorImpl implements BizGroupInteractor {
    private final static String TAG = BizGroupInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    /**
     * Cache of root units by id, filled by retrieveRootGroupUnits and never cleared in this class;
     * cleanup leaves it intact.
     */
    private Map<String, BizGroupUnit> units;
    /**
     * Public teams by id, the state shared by the subscription's initial listing and its later
     * incremental updates; emptied at the start of each subscribePublicTeam.
     */
    private Map<String, UserTeam> publicTeams;
    /**
     * Receives created, updated and deleted batches from handleTeamsUpdate; when it is null,
     * updates still change publicTeams but nobody is told.
     */
    private OnPublicTeamCallback publicTeamCallback;

    /**
     * Id of the active subscription, non-null only between subscribePublicTeam and
     * unsubscribePublicTeam, and the key used to unregister its listener.
     */
    private String subscribeRequestId;

    public BizGroupInteractorImpl() {
        super();
        binderSdk = SdkFactory.getBinderSdk();
        units = new HashMap<>();
        publicTeams = new HashMap<>();
    }

    /**
     * Ends only the public-team subscription; cached units and teams stay, and a later
     * subscribePublicTeam empties the team cache itself.
     */
    public void cleanup() {
        unsubscribePublicTeam();
    }

    /**
     * Pages through the members of one unit: start and limit go straight into the request, and
     * recursively is always false here. A null unit sends the request without an item id.
     */
    public void retrieveGroupMembers(BizGroupUnit unit, int start, int limit, final Callback<List<BizGroupMember>> callback) {
        // Guard shared by the four org queries: without an org id the request can't be addressed,
        // so the callback gets code 404 at once and no SDK listener is ever registered.
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(TAG, "retrieveGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        // Each call makes its own random request id, so concurrent queries don't share a listener.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (unit != null) {
            req.setItemId(unit.getId());
        }
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        req.addDataItem("recursively", Boolean.FALSE);
        Log.d(TAG, "retrieveGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String request) {
                // Same parsing path as searchGroupMembers, so both return members in the same
                // shape.
                handleGroupMembersResponse(response, callback);
            }
        });
    }

    /**
     * Lists the org's org_units property and merges the returned ids into the units cache.
     */
    public void retrieveRootGroupUnits(final Callback<Collection<BizGroupUnit>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(TAG, "retrieveRootGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        request.addDataItem("property", "org_units");
        Log.d(TAG, "retrieveRootGroupUnits(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String request) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        List<JsonResponseData> dataList = responseData.datasWithKey("org_units");
                        if (dataList != null) {
                            for (JsonResponseData data : dataList) {
                                String id = data.stringValueWithKey("id");
                                // A known id keeps its existing object, so repeated calls return
                                // the same instances, and ids seen earlier stay in the result even
                                // if this reply omits them: a first reply {a, b} and a second
                                // reply {b, c} leave the callback with a, b and c.
                                BizGroupUnit unit = units.get(id);
                                if (unit == null) {
                                    unit = new BizGroupUnit();
                                    unit.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                    unit.setId(id);
                                    units.put(id, unit);
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        // Hands over the HashMap's live values view, not a copy, so its contents
                        // change if a later reply adds units.
                        callback.onCompleted(units.values());
                    }
                } else {
                    if (callback != null) {
                        // Server failures pass on the response's own code and description, unlike
                        // the local 404.
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Like retrieveGroupMembers plus a keyword, where null is sent as an empty string. recursively
     * is true only when unit is null, and then no item id is set.
     */
    public void searchGroupMembers(BizGroupUnit unit, String keyword, int start, int limit, final Callback<List<BizGroupMember>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        if (unit != null) {
            req.setItemId(unit.getId());
        }
        req.addDataItem("keyword", keyword != null ? keyword : "");
        req.addDataItem("start", start);
        req.addDataItem("limit", limit);
        req.addDataItem("recursively", unit == null);
        Log.d(TAG, "searchGroupMembers(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String request) {
                handleGroupMembersResponse(response, callback);
            }
        });
    }

    /**
     * Searches units under the given unit, sending an empty item id when unit is null. Results are
     * new objects on each call and are never added to the units cache.
     */
    public void searchGroupUnits(BizGroupUnit unit, String keyword, final Callback<List<BizGroupUnit>> callback) {
        if (StringUtils.isEmpty(MyProfileInteractorImpl.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupUnits(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest req = new JsonRequest("SEARCH_ORG_UNIT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.setItemId(unit != null ? unit.getId() : "");
        req.addDataItem("keyword", keyword != null ? keyword : "");
        Log.d(TAG, "searchGroupUnits(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String request) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupUnit> foundUnits = new ArrayList<>();
                    JsonResponseData responseData = response.getDatas();
                    if (responseData != null) {
                        List<JsonResponseData> dataList = responseData.datasWithKey("org_units");
                        if (dataList != null) {
                            for (JsonResponseData data : dataList) {
                                BizGroupUnit u = new BizGroupUnit();
                                u.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                                u.setId(data.stringValueWithKey("id"));
                                foundUnits.add(u);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(foundUnits);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops update notifications without ending the
     * subscription.
     */
    public void setOnPublicTeamCallback(OnPublicTeamCallback publicTeamCallback) {
        this.publicTeamCallback = publicTeamCallback;
    }

    /**
     * Starts a long-lived listing of public teams. The earlier subscription is unregistered and
     * the team cache emptied first, so this instance keeps at most one registered listener and the
     * first reply rebuilds the set from nothing.
     */
    public void subscribePublicTeam(final Callback<Collection<UserTeam>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        unsubscribePublicTeam();

        publicTeams.clear();

        // One value serves as both the listener key and the request id, so replies to this request
        // and the later unregister both go through it.
        subscribeRequestId = UUID.randomUUID().toString();
        // onResponse feeds handleTeamsUpdate, which applies per-item operations and reports to
        // publicTeamCallback; onExecute feeds handleRetrieveTeamsResponse, which merges a full
        // listing and reports to the callback passed in here.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String request) {
                handleTeamsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String request) {
                handleRetrieveTeamsResponse(response, callback);
            }
        });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(subscribeRequestId);
        // The request is flagged as a subscription and sent with sendLongRequest, which takes no
        // listener, so replies reach only the listener registered above under the same id.
        req.setSubscribe(true);
        req.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
        req.addDataItem("property", "org_public_teams");
        Log.v(TAG, "subscribePublicTeam(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Builds members from the group_users entries and skips any whose isDisabled() is true; a
     * success with no data yields an empty list, not an error.
     */
    private void handleGroupMembersResponse(JsonResponse response, final Callback<List<BizGroupMember>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BizGroupMember> groupMembers = new ArrayList<>();
            JsonResponseData responseData = response.getDatas();
            if (responseData != null) {
                List<JsonResponseData> dataList = responseData.datasWithKey("group_users");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        BizGroupMember member = new BizGroupMember();
                        member.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                        member.setId(id);
                        if (!member.isDisabled()) {
                            groupMembers.add(member);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(groupMembers);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Does nothing when no subscription is active; afterwards subscribeRequestId is null, so a
     * second call is a no-op.
     */
    private void unsubscribePublicTeam() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * Merges the listing into publicTeams, reusing objects for known ids, and reports every cached
     * team as a live view. Because subscribePublicTeam empties the map first, earlier
     * subscriptions contribute nothing to it.
     */
    private void handleRetrieveTeamsResponse(JsonResponse response, Callback<Collection<UserTeam>> callback) {
        Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();
            if (responseData != null) {
                List<JsonResponseData> dataList = responseData.datasWithKey("org_public_teams");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String id = data.stringValueWithKey("id");
                        UserTeam team = publicTeams.get(id);
                        if (team == null) {
                            team = new UserTeam();
                            team.setObjectId(MyProfileInteractorImpl.getInstance().getOrgId());
                            team.setId(id);
                            publicTeams.put(id, team);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(publicTeams.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one batch of changes to publicTeams and reports them. A null response, a non-success
     * reply or a reply without data is dropped, with no error reported anywhere.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        Log.d(TAG, "handleTeamsUpdate(), response={}", response);
        if (response == null) {
            return;
        }

        // Each list stays null until an operation of its kind appears, so a kind with no entries
        // triggers no callback.
        List<UserTeam> addedRecentBinders = null;
        List<UserTeam> updatedRecentBinders = null;
        List<UserTeam> deletedRecentBinders = null;

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData responseData = response.getDatas();
            if (responseData == null) {
                return;
            }
            List<JsonResponseData> dataList = responseData.datasWithKey("org_public_teams");
            if (dataList != null) {
                for (JsonResponseData data : dataList) {
                    String team_id = data.stringValueWithKey("id");
                    String op = data.stringValueWithKey("operation");

                    // ADD reuses the existing team for a known id and still reports it as created,
                    // so a repeated ADD notifies again.
                    if ("ADD".equals(op)) {
                        UserTeam team = publicTeams.get(team_id);
                        if (team == null) {
                            team = new UserTeam(MyProfileInteractorImpl.getInstance().getOrgId(), team_id);
                            publicTeams.put(team_id, team);
                        }

                        if (addedRecentBinders == null) {
                            addedRecentBinders = new ArrayList<UserTeam>();
                        }
                        addedRecentBinders.add(team);

                    } else if ("UPDATE".equals(op)) {
                        // UPDATE for an id not in the cache is dropped: the team is neither
                        // created nor reported.
                        UserTeam team = publicTeams.get(team_id);
                        if (team != null) {
                            if (updatedRecentBinders == null) {
                                updatedRecentBinders = new ArrayList<UserTeam>();
                            }
                            updatedRecentBinders.add(team);
                        }
                    } else if ("DELETE".equals(op)) {
                        // DELETE removes first and reports only ids that were cached; operations
                        // other than these three are ignored.
                        UserTeam team = publicTeams.remove(team_id);
                        if (team != null) {
                            if (deletedRecentBinders == null) {
                                deletedRecentBinders = new ArrayList<UserTeam>();
                            }
                            deletedRecentBinders.add(team);
                        }
                    }

                }
            }

            // Callbacks fire once per batch in a fixed order: created, then updated, then deleted.
            // Example: ADD x, UPDATE y (unknown), DELETE x yields onTeamsCreated([x]) and then
            // onTeamsDeleted([x]), and x is no longer cached.
            if (publicTeamCallback != null) {
                if (addedRecentBinders != null && !addedRecentBinders.isEmpty()) {
                    publicTeamCallback.onTeamsCreated(addedRecentBinders);
                }
                if (updatedRecentBinders != null && !updatedRecentBinders.isEmpty()) {
                    publicTeamCallback.onTeamsUpdated(updatedRecentBinders);
                }
                if (deletedRecentBinders != null && !deletedRecentBinders.isEmpty()) {
                    publicTeamCallback.onTeamsDeleted(deletedRecentBinders);
                }
            }

        }
    }
}
