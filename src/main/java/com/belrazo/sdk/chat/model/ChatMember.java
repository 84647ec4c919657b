package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

/**
 * <p>This interface represents a chat member object in SDK.
 * <p>Every object of this class belongs to a chat object.
 */
public interface ChatMember extends User {

    /**
     * Get the status of a user.
     */
    Chat.MemberStatus getMemberStatus();

    /**
     * Get the user access type.
     */
    Chat.MemberAccessType getAccessType();

    /**
     * The member's full name, or the email when there is none.
     */
    String getDisplayName();

    /**
     * The member's extension number, where the phone system reaches them.
     */
    String getAddress();

}
