package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * <p>This interface represents a chat object in SDK.
 * <p>Every object of this interface belongs to a {@link Category}.
 */
public interface Chat extends Parcelable {

    /**
     * The access type of a user in one chat.
     */
    enum MemberAccessType {
        /**
         * The invalid type.
         */
        NONE,
        /**
         * The read-write permission as binder owner.
         */
        OWNER,

        /**
         * The read-write permission as binder admin.
         */
        EDITOR,

        /**
         * The read-only permission as binder member.
         */
        VIEWER
    }

    /**
     * The status of a user in one chat.
     */
    enum MemberStatus {
        /**
         * A user has been invited to this chat but not accept the invitation yet.
         */
        INVITED,

        /**
         * A user has already joined in this chat.
         */
        MEMBER
    }

    /**
     * Get the unique id of this chat.
     */
    String getId();

    /**
     * Get the topic of this chat.
     */
    String getTopic();

    /**
     * Get the time when the chat is created.
     *
     * @return The time in 'ms'
     */
    long getCreatedTime();

    /**
     * Get the last feed message content of this chat.
     */
    String getLastFeedContent();

    /**
     * Get the timestamp of the last feed message.
     */
    long getLastFeedTimeStamp();

    /**
     * Get the member that created the last feed.
     */
    User getLastFeedMember();

    /**
     * Get the number of unread messages of this chat.
     */
    int getUnreadFeedCount();

    /**
     * Get the list of tags of this chat.
     */
    Map<String, String> getTags();

    /**
     * Get the detail object of this chat.
     */
    ChatDetail getChatDetail();

    /**
     * Get the chat member object of a 1-1 chat.
     * group chat doesn't have this object, so it returns null.
     */
    ChatMember getIndividualPeerMember();

    /**
     * Get the count of open todos.
     *
     * @return The open todo count if there is, 0 if there isn't.
     */
    int getOpenTodosCount();

    /**
     * Get the count of todos assigned to the current user.
     *
     * @return The assigned todo count if there is, 0 if there isn't.
     */
    int getAssignToMeTodosCount();

    /**
     * Get the total count of todos.
     *
     * @return The total todo count if there is, 0 if there isn't.
     */
    int getTotalTodosCount();

    /**
     * Get the sign files count for this chat
     *
     * @return The sign files count.
     */
    long getSignFilesCount();

    /**
     * Get the count of Sign files which are waiting for the current user to sign
     */
    long getMyTurnSignFilesCount();

    /**
     * Check whether it is a 1-1 chat.
     */
    boolean isIndividualChat();

    /**
     * Check whether this chat is marked as favorite
     */
    boolean isFavorite();

    /**
     * Check whether this chat is marked as accepted
     */
    boolean isAccepted();

    /**
     * Get the chat owner.
     */
    User getOwner();

    /**
     * Fetch the cover url of a chat.
     * <p>This api may trigger network access, so it is not suggested calling on UI thread.
     */
    void fetchCover(ApiCallback<String> callback);

    /**
     * Mark the current user has opened this chat.
     */
    void markAsRead(ApiCallback<Void> callback);

    /**
     * Mark this chat as favorite or cancel mark this chat as favorite.
     *
     * @param favorite {@code true} marks this chat as favorite else cancel marks.
     */
    void markAsFavorite(boolean favorite, ApiCallback<Void> callback);

    /**
     * Move this chat to a Category object.
     *
     * @param category The target category object which this chat will move to.
     */
    void moveToCategory(Category category, ApiCallback<Void> callback);


    /**
     * Mute/unmute this chat
     *
     * @param mute If true, mute this chat.
     */
    void setMute(boolean mute, ApiCallback<Void> callback);

    /**
     * Check whether this chat is muted.
     */
    boolean isMute();

    /**
     * Get the category to which the chat belongs
     *
     * @return Category to which chat belongs.
     */
    Category getCategory();
}
