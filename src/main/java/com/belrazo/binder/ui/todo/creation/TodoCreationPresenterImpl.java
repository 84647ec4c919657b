/*
 * Drives the to-do input bar. initialize stores the binder, sets up a to-do-list interactor on its
 * inner binder and creates a binder interactor; onViewCreate registers binder callbacks and then
 * loads the binder. After a successful load it subscribes to members, fetches bots for mention
 * candidates and asks the view to refresh its visibility, and member updates trigger the same
 * refresh. initialize must run before onViewCreate or addTodo, which use both interactors, and
 * cleanup releases them, after which canWrite returns false.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {
    private static final String TAG = "TodoCreationPresenterImpl";

    private UserBinder userBinder;
    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;

    @Override
    public void initialize(UserBinder data) {
        this.userBinder = data;
        todoListInteractor = createTodoListInteractor();
        todoListInteractor.init(userBinder.getInnerBinder(), null);
        binderInteractor = createBinderInteractor();
    }

    @Override
    public void onViewCreate(TodoCreationView view) {
        super.onViewCreate(view);
        // Most binder events are ignored; only a successful load and member updates reach the
        // view.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean changed) {
                // The field is checked because cleanup may have nulled it before this callback
                // runs.
                if (binderInteractor != null) {
                    binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                        @Override
                        public void onCompleted(List<BinderMember> data) {
                            onMembersLoaded(data);
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }

                        public void onMembersLoaded(List<BinderMember> members) {
                            // The view may be detached by the time results arrive, so each
                            // callback checks mView.
                            if (mView != null) {
                                mView.reloadBinderMembers(members);
                            }
                        }
                    });

                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> data) {
                            onBotsLoaded(data);
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }

                        public void onBotsLoaded(List<Bot> bots) {
                            if (mView != null) {
                                mView.reloadBots(bots);
                            }
                        }
                    });
                }
                // Runs even when the interactor was already released; canWrite then returns false
                // and the view hides its input.
                if (mView != null) {
                    mView.updateViews();
                }
            }

            @Override
            public void onBinderLoadError(int errorCode, String message) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            // A role change can alter write permission, so the view re-runs its visibility check.
            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long type) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {

            }
        });
        // The load starts only after the callback is registered in init, so the load-success event
        // reaches this listener.
        binderInteractor.load(userBinder, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Each interactor is cleaned up and nulled, so a second cleanup call does nothing.
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }

        if (null != binderInteractor) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void addTodo(String todoName, List<String> memberList) {
        Log.i(TAG, "addTodo called with: name = {}", todoName);
        // A successful creation is only logged; errors are logged and passed to showError with the
        // server message.
        todoListInteractor.createTodo(todoName, null, memberList, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo data) {
                onTodoCreated(data);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }

            public void onTodoCreated(BinderTodo todo) {
                Log.i(TAG, "onCompleted called with: response = {}", todo);
            }
        });
    }

    /**
     * Package-private factories used by initialize, so a subclass in this package can supply other
     * interactors.
     */
    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public boolean canWrite() {
        // A local copy keeps the null check and the call on the same reference even if cleanup
        // clears the field in between.
        BinderInteractor binderInteractor = this.binderInteractor;
        return binderInteractor != null && binderInteractor.canWrite();
    }
}
