package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

/**
 * <p>This interface represents a detail object of a chat object in SDK.
 */
public interface ChatDetail {

    /**
     * Clean all resources when a ChatDetail object is not used anymore.
     */
    void cleanup();

    /**
     * Retrieve all members who have already joined or invited in a chat.
     */
    void getMembers(ApiCallback<List<ChatMember>> callback);

    /**
     * Invite a list of users to join the chat.
     * <p> Only group chat creator can invite members now. Note that currently the client side can't verify if the account has the privilege of inviting.
     * So if client tries to invite members by a 1-1 chat or a none owner account, invited users will receive an invitation but they can't accept it.
     *
     * @see User
     * @see com.belrazo.sdk.common.UserRepo
     */
    void inviteMembers(List<User> users, ApiCallback<Void> callback);

    /**
     * Invite a list of users to join the chat.
     * <p> Only group chat creator can invite members now. Note that currently the client side can't verify if the account has the privilege of inviting.
     * So if client tries to invite members by a 1-1 chat or a none owner account, invited users will receive an invitation but they can't accept it.
     *
     * @param message       A custom message to the invited users.
     * @param allowedEmails The list of email to be invited.
     * @see User
     * @see com.belrazo.sdk.common.UserRepo
     */
    void inviteMembers(String message, List<String> allowedEmails, ApiCallback<Void> callback);

    /**
     * Remove a chat Member from a chat.
     * <p> Only group chat creator can remove member.
     *
     * @param chatId   The chat id which the member is in.
     * @param memberId The member id which will be removed.
     */
    void removeMember(String chatId, String memberId, ApiCallback<Void> callback);

    /**
     * Change the topic of this chat.
     *
     * @param newTopic The new topic.
     */
    void updateChatTopic(String newTopic, ApiCallback<Void> callback);

    /**
     * Update description of the chat
     *
     * @param description - Chat description
     * @param callback    - No data
     */
    void updateChatDescription(String description, ApiCallback<Void> callback);

    /**
     * Fetch description of the chat
     *
     * @param callback - Chat description
     */
    void getChatDescription(ApiCallback<String> callback);

    /**
     * Gets the email address of the chat
     *
     * @param callback - Chat email address
     */
    void getChatEmailAddress(ApiCallback<String> callback);

    /**
     * Duplicate a chat.
     * <p>The duplicated chat will include all contents from this chat except chat history.
     *
     * @param topic    The topic of the new duplicated chat.
     * @param callback The callback method to receive the duplicated chat object.
     */
    void duplicateChat(String topic, ApiCallback<Chat> callback);

    /**
     * Update binder cover image
     *
     * @param url      The url of the cover image
     * @param callback No data
     */
    void updateChatCover(String url, ApiCallback<Void> callback);


    /**
     * Update access type of a user in the current chat
     *
     * @param userId The user
     * @param accessType New user access type
     * @param callback Complete callback
     */
    void updateUserAccessType(User userId, Chat.MemberAccessType accessType, ApiCallback<Void> callback);


    /**
     * Set new list of tags for the chat.
     *
     * @param tags New list of tags
     * @param callback No data
     */
    void setTags(Map<String, String> tags, ApiCallback<Void> callback);

    /**
     * Decline sign a file in current chat
     *
     * @param file File to be declined.
     * @param reason Reason for decline.
     * @param callback No data
     */
    void declineSignFile(SignFile file, String reason, ApiCallback<Void> callback);

}
