/*
 * Pairs a chat member with the kind of membership change it went through; both are fixed at
 * construction and returned as given.
 */
package com.belrazo.sdk.chat.model;

public class ChangedChatMemberInfo {
    private final ChangedStatus changedStatus;
    private final ChatMember chatMember;

    public ChangedChatMemberInfo(ChangedStatus changedStatus, ChatMember chatMember) {
        this.changedStatus = changedStatus;
        this.chatMember = chatMember;
    }

    public ChangedStatus getChangedStatusStatus() {
        return changedStatus;
    }

    public ChatMember getChatMember() {
        return chatMember;
    }

    /**
     * The three kinds of membership change: joined, updated or left.
     */
    public enum ChangedStatus {
        JOINED, UPDATED, LEFT
    }
}
