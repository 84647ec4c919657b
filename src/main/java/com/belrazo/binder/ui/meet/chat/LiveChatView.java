package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

/**
 * chat view
 */
public interface LiveChatView extends MvpView {
    /**
     * notify item added to the list
     * @param msg messages
     */
    void notifyItemsAdded(List<ChatMessage> msg);

    /**
     * notify item was update
     * @param msg messages
     */
    void notifyItemUpdated(List<ChatMessage> msg);

    /**
     * notify item removed from the list
     * @param msg messages
     */
    void notifyItemRemoved(List<ChatMessage> msg);

    /**
     * update the list item
     * @param msg messages
     */
    void setListItems(List<ChatMessage> msg);
}
