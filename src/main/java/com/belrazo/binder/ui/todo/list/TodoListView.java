package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Callbacks from the presenter to the list UI. A null or empty list passed to onTodoListCreated,
 * onTodoListDeleted or onTodoListUpdated is ignored by the fragment, while showTodoList treats
 * null as empty.
 */
public interface TodoListView extends MvpView {
    /**
     * Show the todoList to user for selecting
     * @param todoList
     */
    void showTodoList(List<AbsTodo> todoList);

    /**
     * When the TodoList create successfully, hook the method.
     * @param todoList
     */
    void onTodoListCreated(List<AbsTodo> todoList);

    /**
     * When the TodoList deleted successfully, hook the method.
     * @param todoList
     */
    void onTodoListDeleted(List<AbsTodo> todoList);

    /**
     * When the TodoList updated successfully, hook the method. Used to update the current TodoList.
     * @param todoList
     */
    void onTodoListUpdated(List<AbsTodo> todoList);

    /**
     * Show the TodoDetail page
     * @param todo
     */
    void openTodoDetail(AbsTodo todo);

    /**
     * Update Views after user role change
     *
     * @param canWrite
     */
    void updateViewsAfterRoleChange(boolean canWrite);
}
