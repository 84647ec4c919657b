package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

public interface BinderInteractor extends Interactor {
    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants shared by every implementer and caller.
     */
    final String QUERY_OBJECT_PARAM_TYPE_PAGE = "page";
    final String QUERY_OBJECT_PARAM_TYPE_FEED = "feed";
    final String QUERY_OBJECT_PARAM_TYPE_FLOW = "flow";
    final String QUERY_OBJECT_PARAM_TYPE_TODO = "todo";

    /**
     * Each flag is a distinct power of two, from 1 up to 8192, so several fit in one int joined
     * with bitwise OR and are tested with AND; for example BOARD_SEND_MSG | BOARD_UPLOAD_FILE is
     * 128 + 512 = 640, and 640 & BOARD_UPLOAD_FILE is nonzero while 640 & BOARD_SIGN_FILE is 0.
     */
    final int BOARD_DELETE_OTHERS_MSG = 1;
    final int BOARD_DELETE_OTHERS_COMMENT = 2;
    final int BOARD_DELETE_OTHERS_FILE = 4;
    final int BOARD_DELETE_OTHERS_ANNOTATION = 8;
    final int BOARD_HISTORY_FROM_JOIN = 16;
    final int BOARD_INVITE_BOARD_MEMBER = 32;
    final int BOARD_SHARE_CONTENT = 64;
    final int BOARD_SEND_MSG = 128;
    final int BOARD_ADD_COMMENT = 256;
    final int BOARD_UPLOAD_FILE = 512;
    final int BOARD_SIGN_FILE = 1024;
    final int BOARD_ADD_ANNOTATION = 2048;
    final int BOARD_COPY_TO_OTHER_BINDER = 4096;
    final int BOARD_SAVE_TO_ALBUM = 8192;

    /**
     * Registers the listener that receives pushed binder events such as member, update, deletion
     * and typing notices.
     */
    void init(OnBinderCallback cb);

    /**
     * Same as the one-argument init, but also registers a listener for tag creations, updates and
     * deletions.
     */
    void init(OnBinderCallback cb, OnBinderTagCallback tb);

    /**
     * Loads the binder by id; the outcome arrives as a Constants.BinderState through the callback.
     */
    void load(String binderId, Callback<Constants.BinderState> cb);

    /**
     * Overload that starts from an already known UserBinder instead of a bare id.
     */
    void load(UserBinder binder, Callback<Constants.BinderState> cb);

    /**
     * Reports whether the last load succeeded, without making a request.
     */
    boolean isLoadSuccess();

    void cleanup();

    void duplicateBinder(String newBinderName, Callback<UserBinder> cb);

    void copyResource(BinderResource resource, String targetBinderId, Callback<Void> cb);

    /**
     * Overload that also names the target folder inside the target binder, where the other
     * overload takes only a target binder id.
     */
    void copyResource(BinderResource resource, UserBinder targetBinder, BinderFolder targetFolder, Callback<Void> cb);

    void copyTodo(BinderFlow flow, UserBinder targetBinder, Callback<Void> cb);

    BinderObject getBinder();

    UserBinder getUserBinder();

    void createTags(Map<String, String> tags, Callback<Void> cb);

    void createUniqueTags(Map<String, String> tags, Callback<Void> cb);

    void subscribeTags();

    /**
     * Results come back as ReadStatus entries, each pairing a member with a timestamp and an
     * exacttime flag.
     */
    void fetchFeedStatus(BinderFeed feed, Callback<List<ReadStatus>> cb);

    void setSendNotificationOff(boolean switchOff);

    boolean isSendNotificationOff();

    boolean canWrite();

    void setOwnerDelegateEnabled(boolean enabled, Callback<Void> cb);

    boolean isOwnerDelegateEnabled();

    void fetchBots(Callback<List<Bot>> cb);

    void fetchEntityBySequence(String type, long seq, Callback<EntityBase> cb);

    void renameBinder(String newBinderName, Callback<Void> cb);

    void deleteBinder(Callback<Void> cb);

    void fetchFlow(EntityBase flow, Callback<BinderFlow> cb);

    void setOnTransactionCallback(OnTransactionCallback cb);

    void subscribeTransactions(Callback<List<BinderTransaction>> cb);

    void createTodo(String name, String description, List<String> assignees, Callback<BinderFlow> cb);

    void deleteTodo(BinderFlow todo, Callback<Void> cb);

    void updateThumbnail(String thumbnail, String mimetype, Callback<Void> cb);

    void updateDescription(String description, Callback<Void> callback);

    /**
     * Kept for existing callers; the overload taking a session id selects a recording by session,
     * and getAllMeetRecordResources returns every one.
     */
    @Deprecated
    BinderResource getMeetRecordResource();

    BinderResource getMeetRecordResource(long sessionId);

    List<BinderResource> getAllMeetRecordResources();

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback cb);

    void mute(boolean mute, Callback<Void> cb);

    boolean isMeetAutoRecordingEnabled();

    void leaveWaitingRoom(SessionRoster roomUser, Callback<Void> callback);

    void setRoomUserStatus(SessionRoster roomUser, Constants.WaitingStatus status, Callback<Void> callback);

    void fetchPublicViewUrl(BinderResource resource, OnRequestPublicViewUrlCallback cb);

    void emailPublicViewUrl(BinderResource resource, List<String> emails, String c2a, Callback<Void> cb);

    void emailPublicViewUrl(List<String> emails, String c2a, Callback<Void> cb);

    String getBinderEmail();

    void submitSignatureFile(BinderFile file, Callback<Void> cb);

    void createSignatureFile(BinderFile file, boolean isMounted, Callback<SignatureFile> cb);

    void updateSignatureFile(BinderFile file, String email, String message, Callback<Void> cb);

    void deleteSignatureFile(BinderFile file, Callback<Void> cb);

    void finalizeSignatureFile(BinderFile file, Callback<Void> cb);

    void declineSignatureFile(BinderFile file, String reason, Callback<Void> cb);

    void reorderSignees(List<BinderSignee> signees, BinderFile file, Callback<Void> callback);

    void decryptFile(BinderFile file, String password, Callback<Void> cb);

    void fetchOwnerCap(Callback<Map<String, Object>> cb);

    void subscribeRoomUsers(Callback<List<SessionRoster>> cb);

    void setOnRoomUserCallback(OnRoomUserCallback cb);

    void retrieveMembers(Callback<List<BinderMember>> cb);

    /**
     * The flag chooses whether members who are not chat members are included; the one-argument
     * overload leaves the choice to the implementation.
     */
    void retrieveMembers(boolean includeNotChatMembers, Callback<List<BinderMember>> cb);

    void subscribeMembers(Callback<List<BinderMember>> cb);

    void subscribeMembers(boolean includeNotChatMembers, Callback<List<BinderMember>> cb);

    void sendTypingIndication(Callback<Void> cb);

    void inviteMembers(InviteesVO inviteesVO, int role, String msg, boolean notify, Callback<Void> cb);

    /**
     * Adds includeHist to the five-argument overload; the shorter form leaves that choice to the
     * implementation.
     */
    void inviteMembers(InviteesVO inviteesVO, int role, String msg, boolean notify, boolean includeHist, Callback<Void> cb);

    /**
     * Invitees may be given as email addresses, phone numbers, user ids and group ids at once,
     * with optional timeframe maps applied to the invitation.
     */
    void sendInvite(List<String> emails, List<String> phones, List<String> userIds, List<String> groupIds, List<Map<String, Object>> timeframes, int role, String msg, boolean notify, boolean burnChat, Callback<Void> cb);

    /**
     * Adds possibleTimePickWhenAdd to the shorter sendInvite; all other parameters mean the same.
     */
    void sendInvite(List<String> emails, List<String> phones, List<String> userIds, List<String> groupIds, List<Map<String, Object>> timeframes, int role, String msg, boolean notify, boolean burnChat, boolean possibleTimePickWhenAdd, Callback<Void> cb);

    void changeMemberRole(BinderMember member, int role, Callback<Void> cb);

    void setMemberAsDelegate(BinderMember member, boolean delegate, Callback<Void> cb);

    void setMemberAsOwner(BinderMember member, Callback<Void> cb);

    void removeMember(BinderMember member, Callback<Void> cb);

    void createRoomUser(String name, Callback<Void> cb);

    /**
     * Receives pushed binder events: load outcome, up-to-date state, member changes, binder
     * deletion or update, thumbnail changes, typing and errors.
     */
    interface OnBinderCallback {
        /**
         * The flag carries the includeNotChatMembers choice that also appears on retrieveMembers
         * and subscribeMembers.
         */
        void onBinderLoadSuccess(boolean includeNotChatMembers);

        void onBinderLoadFailed(int errorCode, String errorMessage);

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errorCode, String errorMessage);

        void onBinderMembersCreated(List<BinderMember> members);

        void onBinderMembersDeleted(List<BinderMember> members);

        void onBinderMembersUpdated(List<BinderMember> members);

        void onUserEnterBinder(ReadStatus status);

        void onBinderDeleted();

        void onBinderUpdated();

        void onBinderThumbnailUpdated();

        /**
         * Gives the typing member together with the timestamp of the indication.
         */
        void onBinderMemberTyping(BinderMember member, long ts);

        void onBinderLoadError(int errorCode, String errorMessage);
    }

    /**
     * Follows the same created, updated and deleted pattern as the room-user and transaction
     * listeners, each event carrying a list.
     */
    interface OnBinderTagCallback {
        void onBinderTagsCreated(List<BinderTag> tags);

        void onBinderTagsUpdated(List<BinderTag> tags);

        void onBinderTagsDeleted(List<BinderTag> tags);
    }

    /**
     * Plain holder with public mutable fields and no behavior; used both for fetchFeedStatus
     * results and for onUserEnterBinder events.
     */
    class ReadStatus {
        public BinderMember member;
        public boolean exacttime;
        public long timestamp;
    }

    interface OnRoomUserCallback {
        void onRoomUsersCreated(List<SessionRoster> users);

        void onRoomUsersUpdated(List<SessionRoster> users);

        void onRoomUsersDeleted(List<SessionRoster> users);
    }

    interface OnTransactionCallback {
        void onBinderTransactionsCreated(List<BinderTransaction> list);

        void onBinderTransactionsUpdated(List<BinderTransaction> list);

        void onBinderTransactionsDeleted(List<BinderTransaction> list);
    }
}
