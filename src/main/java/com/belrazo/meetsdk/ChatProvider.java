package com.belrazo.meetsdk;

import java.util.List;

/**
 * The in-meet chat, joined through MxSession.joinChat.
 */
public interface ChatProvider {
    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages);

        void onDeleteMessages(ChatProvider provider, List<ChatMessage> messages);
    }

    List<ChatMessage> getMessages();

    void sendMessage(String msg, ApiCallback<Void> callback);

    void quitChat(ApiCallback<Void> callback);
}
