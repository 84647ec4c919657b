package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;

import java.util.List;

public interface MyTodoListInteractor extends Interactor {

    /**
     * Must run before either retrieve call, since it creates the binder interactor they use.
     */
    void init();

    /**
     * Retrieve todo list that create by me.
     *
     * @param todoCallback
     */
    void retrieveCreateByMeTodoList(Callback<List<AbsTodo>> todoCallback);

    /**
     * Retrieve todo list that assign to me.
     *
     * @param todoCallback
     */
    void retrieveTodoList(Callback<List<AbsTodo>> todoCallback);
}
