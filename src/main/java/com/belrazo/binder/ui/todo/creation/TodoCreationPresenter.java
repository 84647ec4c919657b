/*
 * Presenter contract for the to-do input bar: create a to-do with mentioned member ids, and report
 * write permission.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {

    void addTodo(String todoName, List<String> memberList);

    boolean canWrite();
}
