/*
 * Keeps one team's profile and member list in step with the server through the binder SDK, and
 * sends edits to that team. init stores the team and the profile callback that the other methods
 * read, so it has to be called first. Two long-lived subscriptions, each keyed by a random request
 * id, feed pushed events back: group events go to handleTeamUpdate, and the member list goes to
 * handleTeamMemberResponse and handleTeamMemberUpdate. Both member handlers share the membersById
 * cache. One-shot requests report the server's success or error code to a per-call callback, which
 * may be null.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TeamProfileInteractorImpl implements TeamProfileInteractor {
    private final static String TAG = TeamProfileInteractorImpl.class.getSimpleName();

    /**
     * Taken once from SdkFactory when the object is built; every request and listener registration
     * in this class goes through this instance.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Set by init; its getTeamId() is the object id of every request, so calls made before init
     * fail on a null team.
     */
    private UserTeam team;
    /**
     * Receives pushed team and member events; this is separate from the per-call Callback passed
     * to each edit method.
     */
    private OnTeamProfileCallback callback;

    /**
     * Members keyed by server id, shared by both member handlers so an id seen twice maps to the
     * same TeamMember instance; entries are removed only by a DELETE push.
     */
    private Map<String, TeamMember> membersById = new HashMap<String, TeamMember>();

    /**
     * Request id of the live member subscription, also used as its listener key; null when there
     * is none.
     */
    private String membersSubscribeId;

    /**
     * Request id of the live group subscription, also used as its listener key; null when there is
     * none.
     */
    private String groupSubscribeId;

    @Override
    public void init(UserTeam team, OnTeamProfileCallback callback) {
        this.team = team;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        // Drops the group subscription first, then the member subscription; each step does nothing
        // if that subscription is not active.
        unsubscribe();
        unsubscribeTeamMembers();
    }

    @Override
    public void subscribe() {
        // Ends any earlier group subscription, so repeated calls leave exactly one registered
        // listener.
        unsubscribe();
        groupSubscribeId = UUID.randomUUID().toString();

        // The listener is registered under the request id before the request goes out, so the id
        // already has a handler when the first reply arrives.
        binderSdk.registerSubscribeListener(groupSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String origReqId) {
                handleTeamUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {

            }

        });

        JsonRequest groupSubscribeRequest = new JsonRequest("SUBSCRIBE_GROUP");
        groupSubscribeRequest.setRequestId(groupSubscribeId);
        groupSubscribeRequest.setObjectId(team.getTeamId());
        groupSubscribeRequest.setSubscribe(true);

        Log.i(TAG, "subscribe(), request={}", groupSubscribeRequest);
        // Both subscriptions use sendLongRequest, while the one-shot edits below use sendRequest.
        binderSdk.sendLongRequest(groupSubscribeRequest);
    }

    @Override
    public void unsubscribe() {
        // A null or empty id means nothing is subscribed, so calling this twice or before
        // subscribe() sends nothing.
        if (!StringUtils.isEmpty(groupSubscribeId)) {
            final JsonRequest request = new JsonRequest("UNSUBSCRIBE_GROUP");
            request.setRequestId(groupSubscribeId);
            request.setObjectId(team.getTeamId());
            Log.i(TAG, "unsubscribe(), request={}", request);
            // No listener is passed, so the reply to the unsubscribe request is ignored.
            binderSdk.sendRequest(request, null);

            binderSdk.unregisterSubscribeListener(groupSubscribeId);
            groupSubscribeId = null;
        }
    }

    @Override
    public void subscribeTeamMembers(final Callback<List<TeamMember>> callback) {
        // Replaces any earlier member subscription so its listener stops receiving updates.
        unsubscribeTeamMembers();

        final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        membersSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(membersSubscribeId);

        request.setObjectId(team.getTeamId());
        binderSdk.registerSubscribeListener(membersSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // The onExecute reply becomes a full member list for the caller's callback, while
                // onResponse pushes are applied as add/update/delete changes.
                handleTeamMemberResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String origReqId) {
                handleTeamMemberUpdate(response);
            }

        });

        // Requests the team's "group_users" property, the same key both member handlers read from
        // the response data.
        request.addDataItem("property", "group_users");

        request.setSubscribe(true);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Removes the listener registered under the current member id and clears the id; unlike
     * unsubscribe(), it sends no request.
     */
    private void unsubscribeTeamMembers() {
        if (!StringUtils.isEmpty(membersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(membersSubscribeId);
            membersSubscribeId = null;
        }
    }

    @Override
    public void updateTeamName(String name, final Callback<UserTeam> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name must not be empty");
        }

        if (StringUtils.equals(name, team.getName())) {
            Log.w(TAG, "updateTeamName(), the name is not changed, do nothing");
            if (null != callback) {
                callback.onCompleted(team);
            }
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        // The object id uses team.getTeamId(), while the "team_id" data item carries team.getId().
        request.addDataItem("team_id", team.getId());
        request.addDataItem("name", name);

        Log.i(TAG, "updateTeamName(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        // The team object passed back is the one held here, and this method does
                        // not change its name.
                        callback.onCompleted(team);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void addMembers(InviteesVO invitees, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("GROUP_ADD_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());

        request.setObjectId(team.getTeamId());

        List<String> emails = invitees.getEmails();
        if (null != emails && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }

        List<String> ids = invitees.getUserIds();
        if (null != ids && !ids.isEmpty()) {
            request.addDataItem("user_ids", ids);
        }

        Log.i(TAG, "addMembers(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void removeMember(final TeamMember member, final Callback<TeamMember> callback) {
        // A null member is only logged, and the callback is never invoked in that case.
        if (null == member) {
            Log.w(TAG, "removeMember(), <member> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("GROUP_REMOVE_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        // The cached entry for this member is not touched here; it leaves membersById only when a
        // DELETE push arrives.
        request.addDataItem("member_id", member.getId());

        Log.i(TAG, "removeMember(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setAsTeamOwner(TeamMember member, final Callback<TeamMember> callback) {
        JsonRequest request = new JsonRequest("GROUP_ASSIGN_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(team.getTeamId());
        // The member id travels as the item id rather than as a data item, unlike removeMember.
        request.setItemId(member.getId());

        Log.i(TAG, "setAsTeamOwner(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void leaveTeam(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("LEAVE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        // The team id is sent as an "object_id" data item, and the request's object id is left
        // unset; deleteTeam does the same.
        request.addDataItem("object_id", team.getTeamId());

        Log.i(TAG, "leaveTeam(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteTeam(final Callback<UserTeam> callback) {
        JsonRequest request = new JsonRequest("DELETE_TEAM");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("object_id", team.getTeamId());

        Log.i(TAG, "deleteTeam(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        // On success the callback gets the team held by this interactor.
                        callback.onCompleted(team);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reads the event name from the "name" key. Only "GROUP_OWNER_CHANGED" and "GROUP_UPDATED"
     * reach the profile callback; any other name is only logged.
     */
    private void handleTeamUpdate(JsonResponse response) {
        if (null == response) {
            Log.w(TAG, "handleTeamUpdate(), no response content");
            return;
        }

        JsonResponseData datas = response.getDatas();
        if (null != datas) {
            String action = datas.stringValueWithKey("name");
            Log.i(TAG, "handleTeamUpdate(), eventName={}", action);

            if ("GROUP_OWNER_CHANGED".equals(action)) {
                if (null != callback) {
                    // The new owner is not resolved from the event, so null is passed.
                    callback.onTeamOwnerChanged(null);
                }
            } else if ("GROUP_UPDATED".equals(action)) {
                if (null != callback) {
                    callback.onTeamUpdated();
                }
            }
        } else {
            Log.w(TAG, "handleTeamUpdate(), no response data");
        }
    }

    /**
     * Applies a pushed batch of member changes, each entry carrying an "id" and an "operation".
     * ADD reuses or creates the cached member, while UPDATE and DELETE count only for ids already
     * cached. Example: entries A ADD, B UPDATE (B not cached) and C DELETE (C cached) produce
     * onTeamMembersAdded([A]) and then onTeamMembersRemoved([C]), with no update call. A failed
     * response is dropped silently.
     */
    private void handleTeamMemberUpdate(JsonResponse response) {
        if (null == response) {
            Log.w(TAG, "handleTeamMemberUpdate(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            // The lists stay null until an entry needs them, and each non-empty list triggers at
            // most one callback below, in added, updated, removed order.
            List<TeamMember> added = null;
            List<TeamMember> updated = null;
            List<TeamMember> deleted = null;

            JsonResponseData datas = response.getDatas();
            if (null != datas) {
                List<JsonResponseData> users = datas.datasWithKey("group_users");
                if (null != users) {
                    for (JsonResponseData data : users) {
                        String memberId = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            // An ADD for an id already cached reports the existing instance again
                            // instead of creating a duplicate.
                            TeamMember member = membersById.get(memberId);
                            if (null == member) {
                                member = new TeamMember();
                                member.setId(memberId);
                                member.setObjectId(team.getTeamId());
                                membersById.put(memberId, member);
                            }

                            if (null == added) {
                                added = new ArrayList<TeamMember>();
                            }

                            added.add(member);
                        } else if ("UPDATE".equals(operation)) {
                            TeamMember member = membersById.get(memberId);
                            if (null != member) {
                                if (null == updated) {
                                    updated = new ArrayList<TeamMember>();
                                }

                                updated.add(member);
                            }
                        } else if ("DELETE".equals(operation)) {
                            TeamMember member = membersById.remove(memberId);
                            if (null != member) {
                                if (null == deleted) {
                                    deleted = new ArrayList<TeamMember>();
                                }

                                deleted.add(member);
                            }
                        }
                    }
                }
            }

            if (null != callback) {
                if (null != added && !added.isEmpty()) {
                    callback.onTeamMembersAdded(added);
                }

                if (null != updated && !updated.isEmpty()) {
                    callback.onTeamMembersUpdated(updated);
                }

                if (null != deleted && !deleted.isEmpty()) {
                    callback.onTeamMembersRemoved(deleted);
                }
            }
        }
    }

    /**
     * Turns the subscription reply into a list in server order, creating and caching members not
     * seen before. A successful reply with no "group_users" data yields an empty list, and a
     * failure goes to onError. This uses the per-call callback passed in, not the profile callback
     * field.
     */
    private void handleTeamMemberResponse(JsonResponse response, Callback<List<TeamMember>> callback) {
        if (null == response) {
            Log.w(TAG, "handleTeamMemberResponse(), no response content!");
            return;
        }

        if (response.isRequestSuccess()) {
            List<TeamMember> members = new ArrayList<TeamMember>();
            JsonResponseData datas = response.getDatas();
            if (null != datas) {
                List<JsonResponseData> users = datas.datasWithKey("group_users");
                if (null != users) {
                    for (JsonResponseData data : users) {
                        String memberId = data.stringValueWithKey("id");

                        TeamMember member = membersById.get(memberId);
                        if (null == member) {
                            member = new TeamMember();
                            member.setId(memberId);
                            member.setObjectId(team.getTeamId());
                            membersById.put(memberId, member);
                        }

                        members.add(member);
                    }
                }
            }
            if (null != callback) {
                callback.onCompleted(members);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
