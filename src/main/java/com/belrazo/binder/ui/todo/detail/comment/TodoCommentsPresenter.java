/*
 * Declares the three comment actions the comments fragment calls on its presenter: create, delete,
 * and update with new text.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {
    void createComment(String comment);

    void deleteComment(BinderComment comment);

    void updateComment(BinderComment comment, String text);

}
