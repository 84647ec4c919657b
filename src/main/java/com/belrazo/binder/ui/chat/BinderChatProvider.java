/*
 * Lets chat UI code query a binder's permissions, description and feed text, and ask it to load
 * its creation feed.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

public interface BinderChatProvider {
    boolean isPublicConversation();

    boolean canWrite();

    boolean canAnnotate(BinderFeed binderFeed);

    String getBinderDescription(BinderFeed binderFeed);

    String getBinderId();

    String getFeedContentText(BinderFeed binderFeed);

    boolean isExternal();

    boolean isOwner();

    void loadCreateBinderFeed();
}
