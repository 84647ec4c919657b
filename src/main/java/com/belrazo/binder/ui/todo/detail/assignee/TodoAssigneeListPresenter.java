package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for the assignee list: it loads members from a binder and makes the assign request.
 */
public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {
    void setTeamId(String teamId);

    /**
     * A null userObject means no assignee.
     */
    void assignTo(BinderTodo binderTodo, UserObject userObject);
}
