/*
 * Drives the to-do list of one binder. It extends MyTodoListPresenterImpl with a binder-scoped
 * to-do interactor and a binder interactor. initialize must run before onViewCreate, because
 * onViewCreate and onTodoClicked read the binder's id. onViewCreate attaches the view, subscribes
 * to the binder's to-dos to fill the list, registers this object for create, delete and update
 * callbacks, and loads the binder so that write access reaches the view. cleanup clears the view
 * and both interactors, and every callback into the view first checks mView because asynchronous
 * results may arrive afterward.
 */
package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl implements TodoListPresenter, BinderTodoListInteractor.OnBinderTodoCallback {
    private static final String logTag = TodoListPresenterImpl.class.getSimpleName();

    private BinderTodoListInteractor todoListInteractor;

    private BinderInteractor binderInteractor;

    private UserBinder binder;

    @Override
    public boolean canWrite() {
        // Returns false before initialize or after cleanup, when no binder interactor exists.
        return binderInteractor != null ? binderInteractor.canWrite() : false;
    }

    @Override
    public void cleanup() {
        // Clearing mView first makes any late interactor callback skip the view.
        mView = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }
    @Override
    public void onTodoClicked(final AbsTodo todo) {
        // If a ChatControllerImpl is registered under this binder's id with an open-to-do
        // listener, that listener handles the click alone, and no event is posted and no detail is
        // opened here.
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binder.getBinderId(), "ChatController");
        if (controller != null && controller.getOpenTodoActionListener() != null) {
            controller.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
            return;
        }
        // 打开Todo
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        event.setTag(todo);
        Bundle bundle = new Bundle();
        // The close event in onTodoDetailClosed carries the same start tag.
        bundle.putInt("arg_start_from_tag", 2);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);

        // Only a BinderTodo, with a view attached and a binder interactor present, waits for its
        // flow. Any other to-do is opened at once.
        if (mView != null && todo instanceof BinderTodo && binderInteractor != null) {
            // A to-do's details (its checklist among them) are kept in its thread: the detail is
            // opened on the to-do's flow, or on the to-do alone when the server has none for it.
            binderInteractor.fetchFlow(todo, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    if (mView != null) {
                        mView.openTodoDetail(flow != null ? flow : todo);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On failure the detail still opens, on the to-do itself.
                    Log.e(logTag, "fetchFlow: errorCode = {}, message = {}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.openTodoDetail(todo);
                    }
                }
            });
        } else if (mView != null) {
            // 打开Todo
            mView.openTodoDetail(todo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        // 通知Binder，Board页面Todo Detail关闭
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle bundle = new Bundle();
        // Same start tag as the open event posted by onTodoClicked.
        bundle.putInt("arg_start_from_tag", 2);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);
    }

    /**
     * Each of these three callbacks only logs and forwards to the view if one is attached.
     */
    @Override
    public void onTodoListCreated(final List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListDeleted(final List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(final List<AbsTodo> todoList) {
        Log.i(logTag, "onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
    }

    @Override
    public void reorderTodo(AbsTodo curTodo, AbsTodo nextTodo) {
        Log.i(logTag, "reorderTodo called with: moveTodo = {}, nextTodo = {}", curTodo, nextTodo);
        // The outcome is only logged; the list keeps whatever order the adapter already shows.
        todoListInteractor.moveTodo(curTodo, nextTodo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Called once from initialize to create the to-do interactor; overriding it changes which
     * interactor this presenter uses.
     */
    BinderTodoListInteractor reloadTodoList() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        this.todoListInteractor = reloadTodoList();
        this.binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(final TodoListView view) {
        mView = view;
        // The interactor receives a BinderObject holding only the binder id, and this presenter is
        // registered for change callbacks before subscribing.
        final BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        todoListInteractor.init(binderObject, this);
        // The progress indicator stays until the subscription completes or fails.
        showProgress();
        todoListInteractor.subscribe(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(final List<AbsTodo> todoList) {
                Log.i(logTag, "onCompleted called with: response = {}", todoList);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(todoList);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
            }
        });

        // Success and member updates both push the current write access to the view, and success
        // also starts the member subscription. All other binder events are ignored.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean success) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
                binderInteractor.subscribeMembers(null);
            }

            @Override
            public void onBinderLoadFailed(int error, String msg) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
            }

            @Override
            public void onBinderLoadError(int errCode, String errMsg) {
            }

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderUpToDateFailed(int errCode, String errMsg) {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long time) {
            }
        });
        // Load is requested after init, so the callbacks above are already registered.
        binderInteractor.load(binder, null);
    }

    @Override
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }
}
