package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.common.BaseController;

/**
 * Shows the details of one to-do.
 */
public interface TodoController extends BaseController {

    interface TodoDetailActionListener {
        void onClose();
    }

    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);
}
