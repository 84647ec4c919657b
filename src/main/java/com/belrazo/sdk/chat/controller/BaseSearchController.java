package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * The common listener setters shared by the chat and global search controllers, which each add
 * their own createSearchFragment.
 */
public interface BaseSearchController extends BaseController {
    /**
     *  Set the listener of clicking on the message row.
     *
     * @param actionListener - The listener
     */
    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    /**
     *  Set the listener of clicking on the todo row.
     *
     * @param actionListener - The listener
     */
    void setOpenTodoActionListener(ActionListener<Todo> actionListener);

    /**
     *  Set the listener of clicking on the chat row.
     *
     * @param actionListener - The listener
     */
    void setOpenChatActionListener(ActionListener<Chat> actionListener);

    /**
     *  Set the listener for beyond message history permission.
     *
     * @param eventListener - The listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);
}
