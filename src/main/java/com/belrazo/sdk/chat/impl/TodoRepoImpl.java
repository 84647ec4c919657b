package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {

    private static final String TAG = TodoRepoImpl.class.getSimpleName();

    private final Chat chat;

    /**
     * Set to true after a subscribe call, and back to false whenever setOnChangedListener cleans
     * up the interactor.
     */
    private boolean subscribed = false;

    private BinderTodoListInteractor interactor;

    /**
     * Event callbacks read this field when an event arrives, not when they are registered, so a
     * null here drops events.
     */
    private BaseRepo.OnRepoChangedListener<Todo> changedListener;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
        }
    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> apiCallback) {
        Log.i(TAG, "fetchTodos() called");
        // Created on first use; later fetches reuse the same interactor.
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }
        loadBinderAndSubscribe(new Interactor.Callback<List<AbsTodo>>() {

            public void handleTodos(List<AbsTodo> absTodos) {
                Log.i(TAG, "fetchTodos() onCompleted called.");
                apiCallback.onCompleted(toTodoList(absTodos));
            }

            @Override
            public void onCompleted(List<AbsTodo> todos) {
                handleTodos(todos);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchTodos() onError called with: errorCode = {}, message = {}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }

        });
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> eventListener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", eventListener);
        this.changedListener = eventListener;

        // Three cases follow. A null listener with an interactor present cleans it up and stops. A
        // null listener with no interactor does nothing. A non-null listener resets or creates the
        // interactor and then reloads and resubscribes without a fetch callback.
        if (eventListener == null && interactor != null) {
            interactor.cleanup();
            subscribed = false;
        } else if (eventListener != null) {
            if (interactor != null) {
                interactor.cleanup();
                subscribed = false;
            } else {
                interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }

            loadBinderAndSubscribe(null);
        }
    }

    private void loadBinderAndSubscribe(final Interactor.Callback<List<AbsTodo>> callback) {
        // Each successful load calls init again, which re-registers the event callback on the
        // interactor.
        UserBinderUtils.loadBinder(getBinderInteractor(), chat.getId(),
                new ApiCallback<BinderObject>() {

                    @Override
                    public void onCompleted(BinderObject binder) {

                        Log.e(TAG, "initBinderTodoListInteractor: loadBinder onComplete()");
                        interactor.init(binder, new BinderTodoListInteractor.OnBinderTodoCallback() {
                            @Override
                            public void onTodoListCreated(List<AbsTodo> absTodos) {
                                if (changedListener != null) {
                                    changedListener.onCreated(toTodoList(absTodos));
                                }
                            }

                            @Override
                            public void onTodoListDeleted(List<AbsTodo> absTodos) {
                                if (changedListener != null) {
                                    changedListener.onDeleted(toTodoList(absTodos));
                                }
                            }

                            @Override
                            public void onTodoListUpdated(List<AbsTodo> absTodos) {
                                if (changedListener != null) {
                                    changedListener.onUpdated(toTodoList(absTodos));
                                }
                            }
                        });

                        // Example: setting a listener subscribes with null and sets the flag. A
                        // later fetchTodos still subscribes, because its callback is non-null.
                        // Setting another listener resets the flag through cleanup, so it
                        // subscribes again.
                        if (callback != null || !subscribed) {
                            interactor.subscribe(callback);
                            subscribed = true;
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "initBinderTodoListInteractor: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        // When only a listener is being set, load errors are logged and go no
                        // further.
                        if (callback != null) {
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * Presized to the input and order is kept. A null input throws NullPointerException at size().
     */
    private List<Todo> toTodoList(List<AbsTodo> absTodos) {
        List<Todo> todos = new ArrayList<>(absTodos.size());

        for (AbsTodo todo : absTodos) {
            todos.add(new TodoImpl(todo));
        }

        return todos;
    }
}
