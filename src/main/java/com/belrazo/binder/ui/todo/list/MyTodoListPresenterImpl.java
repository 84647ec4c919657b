package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder> implements TodoListPresenter {

    private final static String TAG = "MyTodoListPresenterImpl";

    MyTodoListInteractor interactor;

    @Override
    public void initialize(UserBinder binder) {
        // The binder argument is not used; the list is not tied to one binder.
        interactor = createInteractor();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        interactor = null;
    }

    MyTodoListInteractor createInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        // Relies on initialize having created the interactor first.
        interactor.init();
        reloadTodoList();
    }

    @Override
    public void reorderTodo(AbsTodo resource, AbsTodo target) {
        // do nothing
    }

    @Override
    public void completeTodo(AbsTodo resource, boolean checked) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", resource, checked);
        if(mView != null) {
            mView.showProgress();
        }
        // A BinderTodo goes through a new profile interactor and a BinderFlow through a new flow
        // interactor, each bound to that one item. Any other type has no handler, so the progress
        // shown above is hidden right away.
        if(resource instanceof BinderTodo) {
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init((BinderTodo) resource, null);
            interactor.markCompleted(checked, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else if(resource instanceof BinderFlow) {
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init((BinderFlow) resource, null, null, null, null);
            interactor.setCompleted(checked, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else {
            if(mView != null) {
                mView.hideProgress();
            }
        }
    }

    @Override
    public void flagTodo(AbsTodo resource, boolean isFlag) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", resource, isFlag);
        if(mView != null) {
            mView.showProgress();
        }
        // Uses the same dispatch by class as completeTodo, but sets the flag instead of
        // completion.
        if(resource instanceof BinderTodo) {
            TodoProfileInteractor interactor = createProfileInteractor();
            interactor.init((BinderTodo) resource, null);
            interactor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else if(resource instanceof BinderFlow) {
            BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init((BinderFlow) resource, null, null, null, null);
            interactor.setFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
        } else {
            if(mView != null) {
                mView.hideProgress();
            }
        }
    }

    /**
     * Package-private factory, like createInteractor, so a subclass in this package can swap the
     * interactor used for each BinderTodo.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    private void loadTodoList(final String excludedItemId,final String excludedBinderId) {
        showProgress();
        interactor.retrieveTodoList(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Items are removed from the response list itself, which is then handed to the
                // view. An item is excluded only when both ids are non-empty and both match. With
                // ids "a" and "b", the item with id "a" in binder "b" is dropped even if its type
                // is "old_todo". An item "a" in binder "c" stays if its type is "old_todo".
                for(Iterator<AbsTodo> iterator = response.iterator(); iterator.hasNext();)  {
                    AbsTodo item = iterator.next();
                    if (!TextUtils.isEmpty(excludedItemId) && !TextUtils.isEmpty(excludedBinderId)
                            && TextUtils.equals(item.getId(), excludedItemId)
                            && TextUtils.equals(item.getBinderId(),excludedBinderId)) {
                        iterator.remove();
                    }
                    else if(!item.getType().equals("old_todo")) {
                        iterator.remove();
                    }
                }
                hideProgress();
                // The view may have detached during the load; the filtered list is then dropped.
                if(mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
            }
        });
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        event.setTag(todo);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
        if(mView != null) {
            mView.openTodoDetail(todo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
        // Reloads with no exclusions, so the whole list is fetched and filtered afresh.
        reloadTodoList();
    }

    private void reloadTodoList() {
        loadTodoList(null, null);
    }

    @Override
    public boolean canWrite() {
        // This list always reports no write access.
        return false;
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // A null interactor means cleanup has run, so late events are dropped. This presenter also
        // receives the open and close events it posts itself, but only ACTION_TODO_DELETED is
        // acted on.
        if(interactor== null || event == null) return;
        int id = event.getId();
        if(id == ActionEvent.ACTION_TODO_DELETED){
            // ACTION_TODO_DELETED reloads this list excluding the item named by "ItemId" and "BinderId"; it
            // is skipped when the interactor is also a per-binder list interactor.
            if(interactor instanceof BinderTodoListInteractor) return;
            // A missing key yields null from Bundle.getString; then no item is excluded, because
            // exclusion needs both ids.
            Bundle args = event.getArguments();
            loadTodoList(args.getString("ItemId"),args.getString("BinderId"));
        }
    }

}
