/*
 * Represents a team whose fields are read by key from the base entity's properties, and lists its
 * members by sending a RETRIEVE_LIST request for the group_users property of the team id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserTeam extends EntityBase {
    private static final String TAG = "UserTeam";

    public UserTeam() {

    }

    public UserTeam(String id, String objectId) {
        super(id, objectId);
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public int getMemberCount() {
        // The stored value is read as a long and narrowed to int, so values outside the int range
        // wrap.
        return (int) super.getPropertyLongValue("members_count");
    }

    public List<TeamMember> getMembers() {
        final List<TeamMember> members = new ArrayList<>();
        final String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(getTeamId());
        req.addDataItem("property", "group_users");

        Log.i(TAG, "getMembers(), request={}", req);

        // The list is returned as soon as sendRequest is called, and members are added only when
        // the listener runs with a SUCCESS response, so the caller sees them only after that point
        // unless the SDK answers synchronously.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("group_users");
                    // A missing group_users entry or a failed response leaves the list empty.
                    if (datas != null) {
                        for (JsonResponseData data : datas) {
                            String userId = data.stringValueWithKey("id");
                            TeamMember member = new TeamMember();
                            // Each member takes the user id as its id and the team id as its
                            // object id.
                            member.setId(userId);
                            member.setObjectId(getTeamId());
                            members.add(member);
                        }
                    }
                }
            }
        });

        return members;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public boolean isPublicTeam() {
        return super.getPropertyBoolValue("is_public_team");
    }
}
