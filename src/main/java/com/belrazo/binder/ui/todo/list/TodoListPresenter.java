package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {
    /**
     * Mark the todo as completed or not completed
     * @param todo
     */
    void completeTodo(AbsTodo todo, boolean completed);

    /**
     * Flag the todo in TodoList
     * @param todo
     */
    void flagTodo(AbsTodo todo, boolean flagged);

    /**
     * Moves curTodo to sit before nextTodo, the order the fragment's drop reports.
     */
    void reorderTodo(AbsTodo curTodo, AbsTodo nextTodo);

    /**
     * Handle the click operation of the each Todo in the list
     * @param todo
     */
    void onTodoClicked(AbsTodo todo);

    /**
     * The callback when TodoDetail closed.
     */
    void onTodoDetailClosed();

    /**
     * Check If current user can write (create task/create meet/add member etc)
     * @return {@code true} if user can write, otherwise return {@code false}
     */
    boolean canWrite();
}
