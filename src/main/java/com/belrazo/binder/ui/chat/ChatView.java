package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Contract between the chat presenter and the screen that shows a binder's feed list; callbacks
 * report list changes, public-link results, downloads and member updates.
 */
public interface ChatView extends MvpView {

    void addPageButtonClicked();

    /**
     * Show the number of pending invites of the binder members
     *
     * @param pendingCount The number of pending invites
     */
    void showPendingInvites(int pendingCount);

    /**
     * Show the number of pending transactions of the binder members
     *
     * @param pendingCount The number of pending transactions
     */
    void showPendingTransactions(int pendingCount);

    /**
     * Show the number of pending documents of the binder members
     *
     * @param pendingCount The number of pending documents
     */
    void showPendingDocuments(int pendingCount);

    /**
     * Show the binder email in the sub title
     *
     * @param binderEmail E-mail address of the binder
     */
    void showBinderEmail(String binderEmail);


    /**
     * Scroll to the bottom of the feed list
     */
    void scrollToBottom();

    /**
     * Show the new message badge
     *
     * @param newMessage        Whether there are incoming messages
     * @param newMessageCounter The number of incoming messages
     */
    void showNewMessageBadge(boolean newMessage, int newMessageCounter);

    /**
     * Scroll to the given feed item
     *
     * @param feed The feed to scroll to
     */
    void scrollToFeed(EntityBase feed, boolean isTimelineFeed);

    /**
     * The callback of user enter binder
     *
     * @param readAt: read status
     */
    void onUserEnterBinder(BinderInteractor.ReadStatus readAt);

    /**
     * Reports whether the list is at its last position.
     */
    boolean isLastPosition();

    void showBinderMemberPrivileges();

    /**
     * Refresh the send chat UI
     */
    void refreshSendChatUI(boolean isOngoingView);

    /**
     * Update the typing indicator
     *
     * @param member    Member who is typing.
     * @param typingEnd End time of this member's typing indicator.
     */
    void updateTypingIndicator(BinderMember member, long typingEnd);

    /**
     * Redraws the feed list without changing its items.
     */
    void updateListUI();

    /**
     * Start audio recording
     *
     * @param feed The binder feed
     */
    void startRecording(BinderFeed feed);

    /**
     * Scroll to the feed item if it is in the list
     *
     * @param feed The binder feed
     */
    void setTargetFeed(BinderFeed feed);

    /**
     * The callback to notify item inserted
     */
    void notifyItemsAdded(List<BinderFeed> newItems, boolean addToBottom);

    /**
     * The callback to notify item updated
     *
     * @param items The updated items
     */
    void notifyItemsUpdated(List<BinderFeed> items);

    /**
     * The callback to notify item deleted
     *
     * @param items The deleted items
     */
    void notifyItemsDeleted(List<BinderFeed> items);

    /**
     * The callback to notify data set changed
     */
    void notifyListDataChanged();

    /**
     * Remove the loading footer view
     */
    void removeLoadingFootView();

    /**
     * The callback to insert a loading footer view to the list
     */
    void addLoadingFootView();

    /**
     * The callback of full feeds loaded from database for IMPORTANT state
     *
     * @param feeds full list of the feeds
     */
    void setListItems(List<BinderFeed> feeds);

    /**
     * The callback of feeds loaded from server for IMPORTANT state
     *
     * @param feeds   part of the feeds
     * @param hasMore whether there is more history feed items from server
     */
    void onLoadMoreData(List<BinderFeed> feeds, boolean hasMore, boolean scrollToLastUnreadFeed);

    /**
     * The callback when resource result
     */
    void onResourceRequestPublicViewUrlSuccess(
            BinderFeed data,
            String downloadUrl,
            String passcode,
            String expireDate);

    /**
     * The callback when resource result
     */
    void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMsg);

    /**
     * The callback when page result
     */
    void onPageRequestPublicViewUrlSuccess(
            BinderFile page,
            List<BinderPage> allPages,
            String downloadUrl,
            String passcode,
            String expireDate);

    /**
     * The callback when page result
     */
    void onPageRequestPublicViewUrlFailed(int errorCode, String errorMsg);

    /**
     * Callback for download file.
     */
    void onRequestDownloadUrlSuccess(String downloadUrl, String filename);

    /**
     * Counterpart of onRequestDownloadUrlSuccess, called with the error code and message when no
     * download URL is obtained.
     */
    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    /**
     * Navigate to the MeetSession view, if not started then start this meet
     *
     * @param meetTopic The topic of this meet
     */
    void navigateToMeet(String meetTopic);

    /**
     * Called after feed resources are copied into dst; multiCopy tells whether more than one item
     * was copied.
     */
    void onCopyFeedResourceSuccess(UserBinder dst, boolean multiCopy);

    void onCopyFeedResourceFailed();
    
    /**
     * Replaces the bots shown for this binder with the given list.
     */
    void reloadBots(List<Bot> bots);

    /**
     * Replaces the shown binder members with the given list.
     */
    void reloadBinderMembers(List<BinderMember> binderMembers);

    /**
     * Opens a link produced by a bot.
     */
    void navigateToBotAutoLink(String url);
}
