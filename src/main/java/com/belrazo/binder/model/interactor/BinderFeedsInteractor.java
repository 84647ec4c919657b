package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * Unlike the file-folder and flow interactors in this document, this interface does not extend
 * Interactor, so Callback is always named through Interactor.
 */
public interface BinderFeedsInteractor {
    void init(BinderObject binder, OnBinderFeedCallback callback);

    void cleanup();

    void sendTextMessage(String message, String threadId, List<String> mentionedUserIds, Interactor.Callback<Void> callback);

    /**
     * Same as the shorter overload but with an extra EntityBase parent; sendVoiceMessage follows
     * the same pairing.
     */
    void sendTextMessage(String message, String threadId, List<String> mentionedUserIds, EntityBase parent, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderFeed feed, String message, String threadId, List<String> mentionedUserIds, Interactor.Callback<Void> callback);

    BinderFeed createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String threadId, Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String threadId, EntityBase parent, Interactor.Callback<Void> callback);

    void createTodo(String message, String toUserId, List<String> mentions, Interactor.Callback<BinderTodo> callback);

    void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    void deleteFeed(BinderFeed feed, boolean recallAll, Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    void forwardTextMessage(String message, String toChatId, Interactor.Callback<Void> callback);

    /**
     * copyFeedResource has three targets: a UserBinder, a UserBinder plus a BinderFolder, or a
     * team given by its string id.
     */
    void copyFeedResource(BinderFeed feed, UserBinder target, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder target, BinderFolder subFolder, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, String teamId, Interactor.Callback<Void> callback);

    /**
     * The parameters are boxed, so callers can pass null for any of them; how null is treated is
     * left to the implementation.
     */
    void retrieveFeeds(Long beforeTimestamp, Integer offset, Integer direction, Interactor.Callback<Collection<BinderFeed>> callback);

    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    /**
     * Listener for pushed feed changes, with one list per kind of change; onBinderTooManyFeeds
     * carries no data.
     */
    public interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);

        void onBinderTooManyFeeds();
    }
}
