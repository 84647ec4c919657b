package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;

/**
 * Shows the to-dos of the linked user across all chats.
 */
public interface MyTodosController extends BaseController {

    Fragment createMyTodosFragment();

    void setOpenTodoActionListener(ActionListener<Todo> openTodoActionListener);
}
