package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderObject extends EntityBase {

    /**
     * Each cached wrapper pairs with one property id, and its getter compares the cached id with
     * the current property before reusing it.
     */
    private BinderMember owner;
    private BinderMember myselfInTeam;
    private BinderMember myselfInBinder;
    private BinderFeed lastFeed;
    private UserBinder userBinder;

    public long getRevision() {
        return super.getPropertyLongValue("revision");
    }

    public long getCreatedTime() {
        return 0;
    }

    public long getUpdatedTime() {
        return 0;
    }

    public long getUsedTotalSize() {
        return super.getPropertyLongValue("total_size");
    }

    public boolean isPersonalRoom() {
        return super.getPropertyBoolValue("is_personal_room");
    }

    public UserBinder getUserBinder() {
        String userBinderId = super.getProperty("user_board");
        // Unlike the self-member getters, an empty user_board id yields a fresh UserBinder with no
        // id on each call instead of null, so this getter never returns null.
        if (StringUtils.isEmpty(userBinderId)) {
            userBinder = new UserBinder();
        } else if (null == userBinder || !StringUtils.equals(userBinder.getId(), userBinderId)) {
            userBinder = new UserBinder();
            userBinder.setId(userBinderId);
            // Its object id is the signed-in user's id rather than this binder's object id.
            userBinder.setObjectId(mBinderSdk.getUserId());
        }
        return userBinder;
    }

    public boolean isCall() {
        return super.getPropertyBoolValue("iscall");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    /**
     * True only for a conversation with exactly two members; for example, members_count 3 gives
     * false even when isconversation is set.
     */
    public boolean isDirectChat() {
        return isConversation() && getMemberCount() == 2;
    }

    public int getMemberCount() {
        return (int) super.getPropertyLongValue("members_count");
    }

    public int getAssignedToMeTodoCount() {
        return (int) super.getPropertyLongValue("assign_to_me_todo_count");
    }

    public boolean isAnonymousBinder() {
        return super.getPropertyBoolValue("is_anonymous_board");
    }

    public boolean isMemberApproveEnabled() {
        return super.getPropertyBoolValue("is_owner_delegate_enabled");
    }

    public int getPendingInvitesCount() {
        return (int) super.getPropertyLongValue("pending_delegate_feed_count");
    }

    public boolean isMeetLocked() {
        return super.getPropertyBoolValue("is_locked");
    }

    /**
     * Each id in created_by_me_todo becomes a BinderTodo that shares this binder's object id, in
     * list order. A missing array gives an empty list, and a new list is built on every call.
     */
    public List<AbsTodo> getCreateByMeTodoList() {
        List<AbsTodo> list = new ArrayList<>();
        List<String> dataArray = super.getPropertyStringArrayValue("created_by_me_todo");
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                String id = dataArray.get(i);
                BinderTodo binderTodo = new BinderTodo();
                binderTodo.setId(id);
                binderTodo.setObjectId(mObjectId);
                list.add(binderTodo);
            }
        }
        return list;
    }

    /**
     * Same construction as getCreateByMeTodoList, but built from the assign_to_me_todo ids.
     */
    public List<AbsTodo> getMyTodoList() {
        List<AbsTodo> list = new ArrayList<>();
        List<String> dataArray = super.getPropertyStringArrayValue("assign_to_me_todo");
        if (dataArray != null) {
            for (String id : dataArray) {
                BinderTodo binderTodo = new BinderTodo();
                binderTodo.setId(id);
                binderTodo.setObjectId(mObjectId);
                list.add(binderTodo);
            }
        }
        return list;
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    /**
     * True for access_type 200 and above, so 200 and 300 pass and 100 does not; BinderMember reads
     * the same key for its editor and owner checks.
     */
    public boolean canWrite() {
        return 200 <= getAccessType();
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    public String getEmailAddress() {
        return super.getProperty("email_address");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public BinderFeed getLastFeed() {
        String feedId = super.getProperty("last_feed");
        if (StringUtils.isEmpty(feedId)) {
            // An empty last_feed id gives a new BinderFeed with no id on each call, never null.
            lastFeed = new BinderFeed();
        } else if (null == lastFeed || !StringUtils.equals(lastFeed.getId(), feedId)) {
            lastFeed = new BinderFeed();
            lastFeed.setId(feedId);
            lastFeed.setObjectId(mObjectId);
        }
        return lastFeed;
    }

    public String getName() {
        return super.getProperty("name");
    }

    public BinderMember getOwner() {
        String ownerId = super.getProperty("owner");
        if (StringUtils.isEmpty(ownerId)) {
            // The same applies to the owner: an empty id yields a fresh BinderMember with no id
            // rather than null.
            owner = new BinderMember();
        } else if (null == owner || !StringUtils.equals(owner.getId(), ownerId)) {
            owner = new BinderMember();
            owner.setId(ownerId);
            owner.setObjectId(mObjectId);
        }
        return owner;
    }

    public List<BinderMember> getMembers() {
        return getMembers(false);
    }

    /**
     * Linear search by id that getMembers uses to drop duplicate ids in the response; returns null
     * for a null or empty list or when nothing matches.
     */
    private BinderMember findMember(List<BinderMember> members, String userId) {
        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (StringUtils.equals(member.getId(), userId)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * The list is created here and filled only from inside the response listener, so at return it
     * holds whatever the listener added before sendRequest returned; this method waits on nothing
     * else.
     */
    public List<BinderMember> getMembers(final boolean excludeBot) {
        final List<BinderMember> members = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setObjectId(mObjectId);
        jsonRequest.addDataItem("property", "users");
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A non-success response leaves the list empty; a user id already in the list is
                // skipped, so a repeated id yields one member.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> dataArray =
                            response.getDatas().datasWithKey("users");
                    if (dataArray != null) {
                        for (JsonResponseData data : dataArray) {
                            String memId = data.stringValueWithKey("id");
                            BinderMember member = findMember(members, memId);
                            if (member == null) {
                                member = new BinderMember();
                                member.setId(memId);
                                member.setObjectId(mObjectId);
                                // With excludeBot, a member whose getLoginType() is 100 (the same
                                // test as BinderMember.isBot) is left out; the login type is read
                                // right after the id and object id are set.
                                if (excludeBot) {
                                    if (member.getLoginType() != 100) {
                                        members.add(member);
                                    }
                                } else {
                                    members.add(member);
                                }
                            }
                        }
                    }
                }
            }
        });

        return members;
    }

    /**
     * self_member and self_board_user are separate ids; each getter caches its own BinderMember
     * and returns null when its id is empty.
     */
    public BinderMember getMyselfInTeam() {
        String memberId = super.getProperty("self_member");
        if (StringUtils.isEmpty(memberId)) {
            myselfInTeam = null;
        } else if (null == myselfInTeam || !StringUtils.equals(myselfInTeam.getId(), memberId)) {
            myselfInTeam = new BinderMember();
            myselfInTeam.setId(memberId);
            myselfInTeam.setObjectId(mObjectId);
        }
        return myselfInTeam;
    }

    public BinderMember getMyselfInBinder() {
        String memberId = super.getProperty("self_board_user");
        if (StringUtils.isEmpty(memberId)) {
            myselfInBinder = null;
        } else if (null == myselfInBinder || !StringUtils.equals(myselfInBinder.getId(), memberId)) {
            myselfInBinder = new BinderMember();
            myselfInBinder.setId(memberId);
            myselfInBinder.setObjectId(mObjectId);
        }
        return myselfInBinder;
    }

    /**
     * Builds one BinderTag per item under tags in a successful response, with no duplicate check;
     * a failed response or missing data leaves the list empty.
     */
    public List<BinderTag> getTags() {

        final List<BinderTag> tags = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_LIST");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setObjectId(mObjectId);
        jsonRequest.addDataItem("property", "tags");
        mBinderSdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> dataArray = datas.datasWithKey("tags");
                        if (dataArray != null) {
                            for (JsonResponseData data : dataArray) {
                                BinderTag binderTag = new BinderTag();
                                binderTag.setId(data.stringValueWithKey("id"));
                                binderTag.setObjectId(mObjectId);
                                tags.add(binderTag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }
}
