package com.belrazo.meetsdk;

/**
 * A message of the in-meet chat.
 */
public interface ChatMessage {
    long getCreatedTime();

    String getMessage();

    Participant getSender();
}
