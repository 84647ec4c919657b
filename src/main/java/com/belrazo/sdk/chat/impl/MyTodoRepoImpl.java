package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {

    private static final String logTag = MyTodoRepoImpl.class.getSimpleName();

    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(logTag, "getAssignToMeTodos() called");

        // Final so the anonymous callback can add to it; the same list object is returned to the
        // caller.
        final List<Todo> todos = new ArrayList<>();
        MyTodoListInteractor todoListInteractor = InteractorFactory.getInstance().makeMyTodoListInteractor();
        // init must run before retrieveTodoList on this new interactor.
        todoListInteractor.init();
        todoListInteractor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {

            @Override
            public void onCompleted(List<AbsTodo> absTodos) {
                for (AbsTodo absTodo : absTodos) {
                    todos.add(new TodoImpl(absTodo));
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "getAssignToMeTodos: onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });

        Log.i(logTag, "getAssignToMeTodos() returned: " + todos);

        return todos;
    }


}
