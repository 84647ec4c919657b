package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

/**
 * This interface defines a repository of {@link Chat} object.
 */
public interface ChatRepo extends BaseRepo<Chat> {

    /**
     * Create a new group chat.
     */
    void createGroupChat(String topic, ApiCallback<Chat> callback);

    /**
     * Start a 1-1 chat with a user.
     *
     * @param orgId The organization id which the user belongs to.
     * @param userId The user unique id which is returned by {@link com.belrazo.sdk.common.model.User#getUniqueId()};
     */
    void startIndividualChat(String orgId, String userId, ApiCallback<Chat> callback);

    /**
     * Delete a chat by a chat object
     *
     * @param chat The chat object will be deleted.
     */
    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback);

    /**
     * Accept a pending invited chat
     */
    void acceptChat(Chat chat, ApiCallback<Void> callback);

    /**
     * Decline a pending invited chat
     */
    void declineChat(Chat chat, ApiCallback<Void> callback);



    /**
     * Get chat by its id.
     */
    Chat getChatById(String chatID);
}
