/*
 * Declares the operations the chat screen calls on its presenter. It covers deleting each kind of
 * feed, paging feeds, creating and updating comments, voice messages, meets, sharing and
 * downloads, as well as queries about privileges and features. Only the signatures are declared
 * here, so the behavior belongs to implementations. The generic arguments tie every implementation
 * to ChatView and UserBinder.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    void setFavorite(BinderFeed feed, boolean isFavorite);

    void setFlowBookmark(BinderFlow flow, boolean isBookmark);

    /**
     * Each kind of feed has its own delete method, so the caller picks the one that matches what
     * the feed holds. Only deleteFeed takes an extra boolean.
     */
    void deleteFeed(BinderFeed feed, boolean isAlwaysDelete);

    void deletePageFeed(BinderFeed feed);

    void deleteFlowComment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    void preScrollToNewMessage();

    void deletePageComment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deletePureTodo(BinderFeed feed);

    void deleteTodoComment(BinderFeed feed);

    void clearUnreadMessages();

    void setSendNotificationOff(boolean value);

    boolean isBinderUpToDate();

    BinderMemberPrivileges getBinderMemberPrivileges();

    void fetchBinderMemberPrivileges();

    boolean isDelegateOrOwner();

    boolean ownerHasDelegate();

    void reloadFeeds();

    /**
     * limit is a boxed Integer, so callers may pass null. The one-argument overload takes only the
     * direction.
     */
    void loadMoreFeeds(boolean top, Integer limit, boolean preLoad);

    void loadMoreFeeds(boolean top);

    void requestBinderEmailAddress();

    boolean isLoadNewest();

    void reloadMentionList();

    void sendTypeIndication();

    void botPostBack(BinderFeed feed, String title, String btnId, String actionData,
                     String comment);

    boolean isPublicConversation();

    void fetchPublicViewUrlForShare(BinderFeed entity, BinderResource resource);

    void fetchMeetRecordUrlForShare(BinderFeed entity, UserBinder binder, long chatId);

    boolean handleUserProfile(BinderMember member);

    void startScheduledMeet(UserBinder binder);

    void joinMeet(UserBinder binderInfo);

    boolean hasAddFile();

    boolean hasTodo();

    boolean hasShareOption();

    boolean hasCopyMoveToAnotherBinder();

    boolean handleAddButtonClick();

    boolean handleShareResourceFailed(int errorCode, String errorMsg);

    boolean handleShareResource(String title, String description, String fileType);

    boolean canWrite();

    void requestFilePublicViewUrlForShare(BinderFile file, List<BinderPage> binderPages);

    void setCopiedFiles(List<BinderFile> copiedFiles);

    void setCopiedFeed(BinderFeed copiedFeed);

    void setForwardTodo(BinderTodo todo);

    void setVoiceButtonHold(boolean isHolding);

    void createVoiceMessageFeed(String tempPath);

    /**
     * In an interface signature the final on path does not bind implementations or affect callers.
     */
    void sendVoiceMessage(BinderFeed feed, final String path, long duration, String localId);

    void initateVoiceCall(BinderMember member);

    void createBinderTodoWithMessage(String name, List<String> entityIds);

    void createUrlFile(String name, BinderFolder folder, String url);

    void createWebAppToken(BinderFeed feed);

    /**
     * Creating a comment offline takes the page feed id, a last id and a token. The update methods
     * below take the existing feed instead.
     */
    void createCommentOffline(String comment, String pageFeedId, long lastId, String token, List<String> mentionIds);

    void updateCommentOffline(BinderFeed feed, String comment, List<String> mentionIds);

    void createTodo(final String todoName, final String comment, final List<String> assignees);

    void addToDoWithFeedResource(BinderFeed feed, String binderId, List<String> assigneeList);

    void setEntityBase(String type, Long action);

    void updateTodoComment(BinderFeed feed, String comment, List<String> mentionIds);

    void updatePageComment(BinderFeed feed, String comment, List<String> mentionIds);

    void updateFlowComment(BinderFeed feed, String comment, List<String> mentionIds);

    void updateDescription(String desc);

    void cancelUploading(BinderFeed feed);

    void requestDownloadUrl(String downloadId, BinderResource resource);

    /**
     * This overload works from a url and a list of pages plus a boolean flag, while the other one
     * works from a download id and a single resource.
     */
    void requestDownloadUrl(String url, List<BinderPage> pages, boolean b);

    void uploadOpenInFiles(UserBinder binder);
}
