package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Drives one conversation view. The listeners and config set here affect the fragment this
 * controller creates.
 */
public interface ChatController extends BaseController {

    /**
     * Create the fragment with conversation view.
     *
     * @return the chat fragment
     */
    Fragment createChatFragment();

    /**
     * Set the config of chat component. The configurations for chat component are specified in
     * {@link ChatConfig}.
     *
     * @param chatConfig
     *         Specify the chat config here.
     */
    void setChatConfig(ChatConfig chatConfig);

    /**
     * Set the event listener of members change.
     *
     * @param eventListener
     *         the listener
     */
    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> eventListener);

    /**
     * Set the event listener of user storage exceeded.
     *
     * @param eventListener
     *         the listener
     */
    void setOnUserStorageExceededEventListener(EventListener<Void> eventListener);

    /**
     * Set the event listener of the chat being deleted.
     *
     * @param eventListener
     *         the listener
     */
    void setOnChatDeletedEventListener(EventListener<Void> eventListener);

    /**
     *  Set the listener for beyond message history permission.
     *
     * @param eventListener - The listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);

    /**
     * Set the listener of somebody clicked on the message avatar.
     *
     * @param actionListener
     *         the listener
     */
    void setMemberAvatarClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set the listener of somebody long clicked on the message avatar.
     *
     * @param actionListener
     *         the listener
     */
    void setMemberAvatarLongClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set the listener of clicking on the missed call button.
     *
     * @param actionListener
     *         the listener
     */
    void setOnMissedCallClickedActionListener(ActionListener<User> actionListener);

    /**
     * Set the listener of clicking on the chat transaction button.
     *
     * @param actionListener
     *         the listener
     */
    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> actionListener);

    /**
     * Set the listener of someone clicked on the 'copy' button of the file row on the file tab.
     *
     * @param eventListener
     *         the listener
     */
    void setCopyFileEventListener(EventListener<Chat> eventListener);

    /**
     * Set the listener of someone clicked on the 'move' button of the file row on the file tab.
     *
     * @param eventListener
     *         the listener
     */
    void setMoveFileEventListener(EventListener<Chat> eventListener);

    /**
     * Provide the data for the feed while uploading file(s) from there.
     *
     * @param eventListener
     *         return the data for the feed
     */
    void setUploadFilesDataEventListener(EventListener<UploadFilesData> eventListener);

    /**
     * Set the listener of app does 2-Step Verification if needed.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> actionListener);

    /**
     * Set the listener of clicking on the todo row in todo tab.
     *
     * @param actionListener
     *         the listener
     */
    void setOpenTodoActionListener(ActionListener<Todo> actionListener);

    /**
     * Opens the detail page of the specified todo.
     *
     * @param todoId
     *         the todo id which be opened
     */
    void openTodo(String todoId);

    /**
     * Closes currently viewed todo detail.
     *
     * @return <code>true</code> if success, otherwise <code>false</code>
     */
    boolean closeTodoDetail();

    /**
     * Open page of the specified feed.
     *
     * @param pageId
     *         the page id which to be opened.
     */
    void openPage(String pageId);

    /**
     * Sets listener for share action.
     *
     * @param actionListener
     *         the action listener for share
     */
    void setShareActionListener(ActionListener<ShareData> actionListener);

    /**
     * Scrolls chat to the feeds
     *
     * @param feedId
     *         id of the feed to be shown
     */
    void scrollToFeed(String feedId);

    /**
     * Filter each chat message text, indicating which words should be filtered out.
     *
     * @param filter
     *         the callback to filter text
     */
    void setChatMessageTextFilter(ChatMessageTextFilter filter);

    /**
     * Add extra tab in conversation view.
     *
     * @param tabs
     *         the tabs to be added
     */
    void setExtraTabs(List<ChatTab> tabs);

    /**
     * Set listener for add files action.
     *
     * @param eventListener
     *         the callback listener
     */
    void setAddFilesActionListener(ActionListener<Void> eventListener);

    /**
     * Set listener for more files action.
     *
     * @param eventListener
     *         the callback listener
     */
    void setMoreFilesActionListener(ActionListener<Void> eventListener);

    /**
     * Set listener for join meet action.
     *
     * @param eventListener
     *         the callback listener
     */
    void setJoinMeetActionListener(ActionListener<Meet> eventListener);

    /**
     * Switch to the tab at the given index. See {@link TabConstants}.
     */
    void switchTab(int tab);

    /**
     * An extra conversation tab, made of a fragment and a string resource id for its title.
     */
    class ChatTab {
        private Fragment fragment;
        private int titleResId;

        public Fragment getFragment() {
            return fragment;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    interface TabConstants {
        int CHAT = 0;
        int FILE = 1;
        int TODO = 2;
    }

    /**
     * Called with each chat message text. It returns the text to show in its place.
     */
    interface ChatMessageTextFilter {
        String filter(String text);
    }
}
