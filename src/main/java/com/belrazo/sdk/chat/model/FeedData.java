/*
 * Pairs a chat with a feed id held as a string, both fixed at construction and returned unchanged.
 */
package com.belrazo.sdk.chat.model;

public class FeedData {

    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedID() {
        return feedId;
    }
}
