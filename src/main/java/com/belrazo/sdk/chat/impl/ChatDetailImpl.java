/*
 * Implements chat detail operations on top of a binder. Each public method first loads the binder
 * for the chat's id into one shared BinderInteractor through UserBinderUtils.loadBinder. Only
 * inside that load's success callback does it read the loaded binder or issue a follow-up
 * interactor call, such as a rename, an invite, a role change or tag creation. Results and
 * failures reach the caller only through its ApiCallback, never as return values. Interactor
 * failures are converted with ErrorCodeUtils into an SDK code and message before being passed on.
 * The two invite paths also fetch the user cap and, when the current user owns the chat, reject
 * invites that would exceed the board user maximum.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Each instance is tied to one Chat for its whole life. That Chat must be a ChatImpl, because the
 * constructor casts it to reach its UserBinder.
 */
public class ChatDetailImpl implements ChatDetail {

    private static final String TAG = "ChatDetailImpl";
    /**
     * Supplies the id passed to every loadBinder call. inviteUsersWithOrgId also asks it whether
     * the chat is an individual chat.
     */
    private final Chat chat;
    /**
     * Shared by all methods: loadBinder fills it, and getBinder() reads back what was loaded, so
     * every method here reads the binder through this one object.
     */
    private final BinderInteractor binderInteractor;
    /**
     * Captured once in the constructor and not refreshed afterwards. Both member-limit checks read
     * ownership and the member list from it, not from the binder just loaded.
     */
    private UserBinder userBinder;

    public ChatDetailImpl(Chat chat) {
        this.chat = chat;
        // Comes from the factory singleton; cleanup() later hands cleanup to this same interactor.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        // The cast throws ClassCastException if chat is any Chat implementation other than
        // ChatImpl.
        userBinder = ((ChatImpl) this.chat).getUserBinder();
    }

    @Override
    public void cleanup() {
        // Releases the interactor that every other method loads through; the call only happens
        // when the field is non-null.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
    }

    /**
     * Finds the first member whose org id and unique id both match the user, and maps that
     * member's flags to an access type. Owner is tested before editor, and editor before viewer,
     * so a member flagged as both editor and viewer yields EDITOR. If no member matches, or the
     * matching member has none of the three flags, the result stays NONE.
     */
    public void getAccessTypeForUser(final User user, final ApiCallback<Chat.MemberAccessType> apiCallback) {
        Log.i(TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "getAccessTypeForUser() load success.");
                // This is read only after the load succeeds, because getBinder() returns whatever
                // loadBinder placed in the shared interactor.
                List<BinderMember> memberList = binderInteractor.getBinder().getMembers();
                Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
                for (BinderMember boardMember : memberList) {
                    if (StringUtils.equals(boardMember.getOrgId(), user.getOrgId()) && StringUtils.equals(boardMember.getUniqueId(), user.getUniqueId())) {
                        if (boardMember.isOwner()) {
                            accessType = Chat.MemberAccessType.OWNER;
                        } else if (boardMember.isEditor()) {
                            accessType = Chat.MemberAccessType.EDITOR;
                        } else if (boardMember.isViewer()) {
                            accessType = Chat.MemberAccessType.VIEWER;
                        }
                        // Stops at the first match, so a later entry for the same user is never
                        // considered.
                        break;
                    }
                }
                // With a null callback the computed access type is simply dropped.
                if (apiCallback != null) {
                    apiCallback.onCompleted(accessType);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                // The raw interactor code is first mapped to an SDK code, and the message is then
                // built from that SDK code. errorMsg is only logged. Every error path in this
                // class uses these same two steps.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void getChatDescription(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "getChatDescription() called with callback = {}", apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "getChatDescription() loadBinder() success!");
                // Passes the loaded binder's description through unchanged; if it is null, the
                // caller receives null.
                apiCallback.onCompleted(binderInteractor.getBinder().getDescription());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void getChatEmailAddress(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "getChatEmailAddress() called with callback = {}", apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "getChatEmailAddress() loadBinder() success!");
                // Same load-then-read pattern as getChatDescription, returning the binder's email
                // address unchanged.
                apiCallback.onCompleted(binderInteractor.getBinder().getEmailAddress());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> apiCallback) {
        Log.i(TAG, "getMembers() called with: apiCallback = {}", apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "getMembers() load success.");
                List<BinderMember> memberList = binderInteractor.getBinder().getMembers();
                List<ChatMember> chatMemberList = new ArrayList<ChatMember>();
                // Wraps each binder member in a ChatMemberImpl, keeping list order. An empty
                // member list produces an empty result list, not an error.
                for (BinderMember member : memberList) {
                    chatMemberList.add(new ChatMemberImpl(member));
                }
                Log.i(TAG, "getMembers() with size = {}", chatMemberList.size());
                apiCallback.onCompleted(chatMemberList);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteUsersWithOrgId(orgId, uniqueIds, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void removeMember(final String uniqueId, final String orgId, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "removeMember() load success.");
                List<BinderMember> members = binderInteractor.getBinder().getMembers();
                for (BinderMember member : members) {
                    // Both ids must be non-null, because equals is called on them directly.
                    if (uniqueId.equals(member.getUniqueId()) && orgId.equals(member.getOrgId())) {
                        binderInteractor.removeMember(member, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "removeMember: success");
                                apiCallback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "removeMember: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                                apiCallback.onError(sdkErrorCode, sdkMessage);
                            }
                        });
                        // Returning right after starting the removal keeps the not-found error
                        // below from also firing. The caller hears back only through the removal
                        // callback.
                        return;
                    }
                }
                Log.e(TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}", uniqueId, orgId);
                // No member matched, so code 7 is reported directly. It is used as an SDK code as
                // it stands, unlike interactor codes, which pass through convertToSDKErrorCode
                // first.
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
                apiCallback.onError(7, sdkMessage);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void setTags(final Map<String, String> tags, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "setTags() load success.");
                // Every key gets an "API_" prefix in a new map, so {"color": "red"} is written as
                // {"API_color": "red"}. The caller's map itself is left unmodified.
                Map<String, String> newTagsMap = new HashMap<>();
                for (String key : tags.keySet()) {
                    newTagsMap.put("API_" + key, tags.get(key));
                }
                // createUniqueTags receives only the prefixed copy, never the caller's original
                // keys.
                binderInteractor.createUniqueTags(newTagsMap, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "setTags() createTags success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void updateChatCover(final String filePath, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatCover() called with new filePath = {}, callback = {}", filePath, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "updateChatCover() loadBinder() success!");
                // Sends the file path with null as the second argument; the caller gets null on
                // success.
                binderInteractor.updateThumbnail(filePath, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatCover() updateChatCover() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "updateChatCover() updateChatCover() failed, errorCode={}, message={}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateChatCover() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatDescription() called with new description = {}, callback = {}", description, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "updateChatDescription() loadBinder() success!");
                // Forwards the interactor's Void response to the caller; it carries no value.
                binderInteractor.updateDescription(description, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatDescription() updateDescription() success!");
                        callback.onCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "updateChatDescription() updateDescription() failed, errorCode={}, message={}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateChatDescription() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void updateChatTopic(final String topic, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateChatTopic() called with new topic = {}, callback = {}", topic, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "updateChatTopic() loadBinder() success!");
                // The chat topic is changed by renaming the loaded binder.
                binderInteractor.renameBinder(topic, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateChatTopic() renameBinder() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "updateChatTopic() renameBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateChatTopic() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void updateUserAccessType(final User user, final Chat.MemberAccessType type, final ApiCallback<Void> callback) {
        Log.i(TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "updateUserAccessType() loadBinder() success!");
                // Looks the user up in the freshly loaded member list by both org id and unique
                // id.
                final BinderMember boardMember = findBoardMember(binderInteractor.getBinder().getMembers(), user);
                if (boardMember == null) {
                    Log.e(TAG, "updateUserAccessType() - the user is not found.");
                    // Here code 7 is paired with a fixed message string rather than one from
                    // ErrorCodeUtils, and no interactor call is made.
                    callback.onError(7, "Some object related with the request is invalid");
                    return;
                }
                // Maps the access type to a numeric role: VIEWER to 100, EDITOR to 200 and OWNER
                // to 300. Any other type, such as NONE, leaves the role at 0, and changeMemberRole
                // is still called with that 0.
                int role = 0;
                switch (type) {
                    case VIEWER:
                        role = 100;
                        break;

                    case EDITOR:
                        role = 200;
                        break;

                    case OWNER:
                        role = 300;
                        break;

                    default:
                        break;
                }
                binderInteractor.changeMemberRole(boardMember, role, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateUserAccessType - onCompleted() called");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Returns the first member whose org id and unique id both equal the user's, or null if none
     * does. The commons-lang3 equals is null-safe, so a member and a user that both lack an org id
     * count as matching on that field.
     */
    private BinderMember findBoardMember(List<BinderMember> boardMemberList, User user) {
        for (BinderMember boardMember : boardMemberList) {
            if (org.apache.commons.lang3.StringUtils.equals(boardMember.getOrgId(), user.getOrgId()) &&
                    org.apache.commons.lang3.StringUtils.equals(boardMember.getUniqueId(), user.getUniqueId())) {
                return boardMember;
            }
        }
        return null;
    }

    @Override
    public void inviteMembers(List<User> users, ApiCallback<Void> apiCallback) {
        // A null list is logged as size 0 here rather than dereferenced.
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}", (users == null) ? 0 : users.size(), apiCallback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "inviteMembers() load success.");
                inviteWithUsers(users, apiCallback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Validates the list, then fetches the user cap. Only after that fetch completes does it read
     * the board user maximum and check the member limit. Finally it groups the users by org id and
     * sends a single invitation request.
     */
    private void inviteWithUsers(List<User> users, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteWithUsers called with user size = {}, callback = {}", (users == null) ? 0 : users.size(), apiCallback);

        // A null or empty list fails with code 7 before any network call is made.
        if (users == null || users.size() == 0) {
            Log.e(TAG, "inviteWithUsers invite members can not be null or empty!");
            apiCallback.onError(7, ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        ((ChatImpl) this.chat).getUserBinder();

        // check the member limit
        UserCapInteractor userCapDataHelper = UserCapInteractorImpl.getInstance();
        userCapDataHelper.fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // The limit check runs only when a UserBinder exists and reports the current user
                // as owner. Otherwise the invite goes straight to the interactor.
                if (null != userBinder && userBinder.isOwner()) {
                    final List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                    int newMemberCount = 0;
                    // Counts the existing members who are not among the invitees. For example, 6
                    // members, one of whom is also being invited, give newMemberCount 5.
                    for (BinderMember member : members) {
                        boolean invited = false;
                        for (User user : users) {
                            if (org.apache.commons.lang3.StringUtils.equals(user.getOrgId(), member.getOrgId()) &&
                                    org.apache.commons.lang3.StringUtils.equals(user.getUniqueId(), member.getUniqueId())) {
                                invited = true;
                                break;
                            }
                        }
                        if (!invited) {
                            newMemberCount++;
                        }
                    }
                    final long boardUserMax = UserCapUtil.getBoardUsersMax();
                    // The invite goes ahead only while invitees plus those counted members fit
                    // within max minus one. With max 10, newMemberCount 5 and 3 users, the total
                    // is 8, and since 9 < 8 is false the invite proceeds. With 5 users the total
                    // is 10, which exceeds 9, so code 4 is reported. An invitee who is already a
                    // member is counted only once, through users.size(). A max of 0 or less skips
                    // the check.
                    if (boardUserMax > 0 && (boardUserMax - 1) < (users.size() + newMemberCount)) {
                        Log.e(TAG, "inviteWithUsers: exceeded max user limit");
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        apiCallback.onError(4, sdkMessage);
                        return;
                    }
                }

                // Groups unique ids by org id, so users (A, u1), (A, u2) and (B, u3) become {A:
                // [u1, u2], B: [u3]}. The same user listed twice stays as a repeated id under its
                // org.
                Map<String, List<String>> inviteesMap = new HashMap();
                for (User user : users) {
                    String orgId = user.getOrgId();
                    String uniqueId = user.getUniqueId();

                    if (inviteesMap.keySet().contains(orgId)) {
                        List<String> uids = inviteesMap.get(orgId);
                        uids.add(uniqueId);
                    } else {
                        List<String> uids = new ArrayList<>();
                        uids.add(uniqueId);
                        inviteesMap.put(orgId, uids);
                    }
                }
                InviteesVO invitees = new InviteesVO();
                invitees.setOrgIds(inviteesMap);

                // Both invite paths pass the same fixed arguments (200, null and two true flags);
                // only the invitee set differs between them.
                binderInteractor.inviteMembers(invitees, 200, null, true, true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "inviteWithUsers success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        apiCallback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    /**
     * Checks run in a fixed order. An individual chat is refused with code 9, then a null or empty
     * id list fails with code 7, and only after both pass is the user cap fetched.
     */
    private void inviteUsersWithOrgId(final String orgId, final List<String> uniqueIds, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, apiCallback);
        if (this.chat.isIndividualChat()) {
            Log.e(TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(9);
            apiCallback.onError(9, sdkMessage);
        } else if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(7);
            apiCallback.onError(7, sdkMessage);
        } else {
            // check the member limit
            UserCapInteractor userCapDataHelper = UserCapInteractorImpl.getInstance();
            userCapDataHelper.fetchUserCap(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (userBinder != null && userBinder.isOwner()) {
                        final List<BinderMember> members = userBinder.getInnerBinder().getMembers();
                        int newMemberCount = 0;
                        for (BinderMember member : members) {
                            // An existing member is skipped only when its org id matches and its
                            // unique id is in the list. All other members are counted toward the
                            // limit.
                            if (StringUtils.equals(orgId, member.getOrgId()) && uniqueIds.contains(member.getUniqueId())) {
                                continue;
                            }
                            newMemberCount++;
                        }

                        final long boardUserMax = UserCapUtil.getBoardUsersMax();
                        // Same rule as in inviteWithUsers: uniqueIds.size() plus the counted
                        // members must not exceed max minus one. A max of 0 or less disables the
                        // check.
                        if (boardUserMax > 0 && (boardUserMax - 1) < (uniqueIds.size() + newMemberCount)) {
                            Log.e(TAG, "inviteUsersWithOrgId: exceeded max user limit");
                            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                            apiCallback.onError(4, sdkMessage);
                            return;
                        }
                    }

                    InviteesVO invitees = new InviteesVO();
                    // With a non-empty org id, the ids are sent keyed under that org. With a null
                    // or empty org id, they are sent as plain unique ids with no org.
                    if (!TextUtils.isEmpty(orgId)) {
                        Map<String, List<String>> inviteesMap = new HashMap();
                        inviteesMap.put(orgId, uniqueIds);
                        invitees.setOrgIds(inviteesMap);

                    } else {
                        invitees.setUniqueIds(uniqueIds);
                    }

                    binderInteractor.inviteMembers(invitees, 200, null, true, true, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "inviteUsersWithOrgId success");
                            apiCallback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                            apiCallback.onError(sdkErrorCode, sdkMessage);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    apiCallback.onError(sdkErrorCode, sdkMessage);
                }
            });
        }
    }

    @Override
    public void declineSignFile(final SignFile file, final String reason, final ApiCallback<Void> callback) {
        // file.getName() is called here before any load, so file must be non-null.
        Log.i(TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}", file.getName(), reason, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "declineSignFile() loadBinder() success!");
                // The SignFile must be a SignFileImpl; the cast unwraps its signature file for the
                // interactor.
                binderInteractor.declineSignatureFile(((SignFileImpl) file).getSignatureFile(), reason, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "declineSignFile - onCompleted() called with: response = {}", response);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "declineSignFile() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }

    @Override
    public void duplicateChat(final String name, final ApiCallback<Chat> callback) {
        Log.i(TAG, "duplicateChat() called with new new name = {}, callback = {}", name, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject boardObj) {
                Log.i(TAG, "duplicateChat() loadBinder() success!");
                binderInteractor.duplicateBinder(name, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder boardObject) {
                        Log.i(TAG, "duplicateChat() duplicateBinder() success!");
                        // The returned UserBinder is wrapped in a fresh ChatImpl, which satisfies
                        // the cast that a ChatDetailImpl built on it would make.
                        callback.onCompleted(new ChatImpl(boardObject));
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "duplicateChat() duplicateBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "duplicateChat() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkMessage);
            }
        });
    }
}
