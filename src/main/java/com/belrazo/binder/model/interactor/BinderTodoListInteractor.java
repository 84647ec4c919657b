package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderTodoListInteractor extends Interactor {
    void init(BinderObject binder, OnBinderTodoCallback cb);

    void cleanup();

    void subscribe(Callback<List<AbsTodo>> cb);

    void retrieveOpenedTodoList(Callback<List<AbsTodo>> cb);

    void retrieveCompletedTodoList(Callback<List<AbsTodo>> cb);

    void retrieveAllTodoList(Callback<List<AbsTodo>> cb);

    void createTodo(String name, String description, List<String> assignees, Callback<BinderTodo> cb);

    void moveTodo(AbsTodo source, AbsTodo target, Callback<Void> cb);

    void moveTodo(BinderTodo todo, UserBinder targetUserBinder, Callback<Void> cb);

    /**
     * Follows the same created, updated and deleted pattern as the binder listeners, each event
     * carrying a list.
     */
    interface OnBinderTodoCallback {
        void onTodoListCreated(List<AbsTodo> todoList);

        void onTodoListUpdated(List<AbsTodo> todoList);

        void onTodoListDeleted(List<AbsTodo> todoList);
    }
}
