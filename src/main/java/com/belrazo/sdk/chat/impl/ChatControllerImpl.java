/*
 * Holds the state a host app attaches to one chat: a chat config, an extra-tabs list, a text
 * filter and a set of action and event listeners. The constructor registers this controller in the
 * ActionListenerManager singleton under the chat's id, and cleanup nulls the listeners and
 * unregisters it. createChatFragment builds a BinderFragment from the chat's UserBinder and the
 * stored starting tab, and keeps a reference to it. openPage, openTodo, scrollToFeed and
 * closeTodoDetail forward to that kept fragment, so they only take effect after createChatFragment
 * and before cleanup. Call switchTab before createChatFragment, since the tab index is read only
 * when the fragment's arguments are built.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Most members are plain field accessors: each getter returns whatever its setter last stored, and
 * null until a setter is called or after cleanup clears it.
 */
public class ChatControllerImpl implements ChatController {

    private static final String TAG = "ChatControllerImpl";
    /**
     * Never reassigned; its id is the key used both to register and to unregister this controller,
     * so the two calls always address the same registry entry.
     */
    private final Chat chat;
    /**
     * The most recently created fragment, replaced on every createChatFragment call; null before
     * the first call and after cleanup, which turns the navigation methods into log-only calls.
     */
    private BinderFragment binderFragment;
    /**
     * Starts at 0 and is copied into the fragment arguments at creation time, so changing it
     * afterwards does not move an already created fragment.
     */
    private int jumpToTab = 0;
    private ChatConfig chatConfig;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<User> memberAvatarLongClickedActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ActionListener<ShareData> shareActionListener;
    private EventListener<Void> onChatDeleteEventListener;
    private EventListener<Void> onUserStorageExceededEventListener;
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ChatMessageTextFilter chatMessageFilter;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private ActionListener<Meet> editMeetActionListener;
    /**
     * Stored by reference exactly as passed to setExtraTabs, so the caller and this controller
     * share one list.
     */
    private List<ChatTab> extraTabs;
    private ActionListener<ApiCallback<Boolean>> twoFactorAuthActionListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    private ActionListener<TransactionData> onTransactionButtonClickedListener;
    private ActionListener<User> onMissedCallClickedListener;

    /**
     * Registration happens here, so every constructed controller stays reachable through
     * ActionListenerManager until cleanup removes it.
     */
    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        // The key pair is the chat id plus the literal "ChatController"; cleanup removes with the
        // same pair, so both literals must change together.
        ActionListenerManager.getInstance().putObject(chat.getId(),
                "ChatController", this);
    }

    @Override
    public void cleanup() {
        // Each listener is cleared through its own setter before the registry entry is removed, so
        // anything still holding this controller sees nulls rather than stale callbacks.
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);
        // Unregisters using the same chat id and key string as the constructor.
        ActionListenerManager.getInstance().removeObject(chat.getId(),
                "ChatController");
        // With the fragment reference dropped, later openPage, openTodo and scrollToFeed calls
        // only log, and closeTodoDetail returns false.
        this.binderFragment = null;
        extraTabs = null;
    }

    @Override
    public boolean closeTodoDetail() {
        // Returns false when no fragment has been created yet or after cleanup; otherwise the
        // fragment's own result is passed through.
        if (binderFragment != null) {
            return binderFragment.closeTodoDetail();
        }
        return false;
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");
        // A null chat yields a null fragment instead of an exception, so callers must handle a
        // null return.
        if (chat == null) {
            Log.i(TAG, "Chat item is null!");
            return null;
        }
        // The cast requires the chat to be a ChatImpl; any other Chat implementation throws
        // ClassCastException here, and a missing UserBinder gives a null return.
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        if (userBinder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
            return null;
        }

        // The fragment receives its binder as a Parceler-wrapped UserBinderVO under "UserBinderVO"
        // and its starting tab under "arg_jump_to_tab"; these key strings must match what
        // BinderFragment reads.
        Bundle args = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        args.putInt("arg_jump_to_tab", jumpToTab);

        // Each call builds a new fragment and overwrites the stored reference, so forwarding
        // methods target only the latest one.
        binderFragment = new BinderFragment();
        binderFragment.setArguments(args);
        Log.i(TAG, "createChatFragment() returned: " + binderFragment);
        return binderFragment;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return this.twoFactorAuthActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageFilter;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    /**
     * Returns the same list object given to setExtraTabs, or null before it is set and after
     * cleanup.
     */
    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeleteEventListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedListener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    @Override
    public void openPage(String pageId) {
        Log.i(TAG, "openPage() called with: pageId = {}", pageId);
        // Before createChatFragment, or after cleanup, the page id is only logged and the request
        // is dropped.
        if (binderFragment == null)
            Log.i(TAG, "openPage(), BinderFragment is null");
        else
            binderFragment.openPage(pageId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo() called with: todoId = {}", todoId);
        if (binderFragment == null)
            Log.i(TAG, "openTodo(), BinderFragment is null");
        else
            binderFragment.openTodo(todoId);
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed() called with: feedId = {}", feedId);
        // Same guard as openPage: without a stored fragment the feed id is only logged.
        if (binderFragment == null)
            Log.i(TAG, "scrollToFeed(), BinderFragment is null");
        else
            binderFragment.scrollToFeed(feedId);
    }

    /**
     * Passing null clears the listener; cleanup uses this to drop it.
     */
    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFactorAuthActionListener = listener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> actionListener) {
        this.addFilesActionListener = actionListener;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageFilter) {
        this.chatMessageFilter = chatMessageFilter;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> eventListener) {
        this.copyFileEventListener = eventListener;
    }

    public void setEditMeetActionListener(ActionListener<Meet> actionListener) {
        this.editMeetActionListener = actionListener;
    }

    /**
     * No copy is made, so later changes the caller makes to the list are visible through
     * getExtraTabs.
     */
    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        extraTabs = tabs;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> actionListener) {
        this.joinMeetActionListener = actionListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> actionListener) {
        this.memberAvatarClickedActionListener = actionListener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> actionListener) {
        this.memberAvatarLongClickedActionListener = actionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> actionListener) {
        this.moreFilesActionListener = actionListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> eventListener) {
        this.moveFileEventListener = eventListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> eventListener) {
        this.onChatDeleteEventListener = eventListener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener) {
        this.onMembersChangedEventListener = listener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.onMessageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> listener) {
        this.onMissedCallClickedListener = listener;
    }

    @Override
    public void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> listener) {
        this.onTransactionButtonClickedListener = listener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> eventListener) {
        this.onUserStorageExceededEventListener = eventListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> actionListener) {
        this.shareActionListener = actionListener;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener) {
        this.uploadFilesDataEventListener = eventListener;
    }

    /**
     * Only records the index for the next createChatFragment call; an existing fragment is not
     * told to switch.
     */
    @Override
    public void switchTab(int tabIndex) {
        Log.i(TAG, "switchTab() called with: tabIndex = {}", tabIndex);
        // Only tab indexes 0..2 are accepted; others are ignored.
        if (tabIndex <= 2 && tabIndex >= 0) {
            jumpToTab = tabIndex;
        }
    }
}
