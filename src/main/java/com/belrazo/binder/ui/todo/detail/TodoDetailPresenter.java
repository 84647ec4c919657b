package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A interface define the operations of todo details.
 */
public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {
    /**
     * Delete the todo.
     */
    void deleteTodo();

    /**
     * Set the due-date for the todo.
     *
     * @param timestamp The timestamp.
     */
    void setDueDate(long timestamp);

    /**
     * Set remind for the todo.
     *
     * @param timestamp The timestamp.
     */
    void setRemindMe(long timestamp);

    /**
     * Complete/Incomplete the todo.
     *
     * @param complete true if completed.
     */
    void completeTodo(boolean complete);


    /**
     * Delete an attachment from the todo.
     */
    void deleteAttachment(BinderReference reference);

    /**
     * Flag/Unflag the todo.
     */
    void flagTodo(boolean completed);

    /**
     * Update the name of todo.
     *
     * @param name The new name.
     */
    void updateName(String name);

    /**
     * Handle the click event for copy/move.
     *
     * @param isMove true to move, false to copy.
     */
    void onCopyOrMove(boolean isMove);

    /**
     * To Delete the todo
     */
    void onDeleteClick();

    /**
     * Record how this page was started.
     */
    void setStartFromTag(int tag);
}
