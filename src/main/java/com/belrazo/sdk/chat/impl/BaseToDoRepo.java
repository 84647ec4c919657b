package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo{
    /**
     * Log entries carry MyTodoRepoImpl's simple name as their tag, not this class's name.
     */
    private static final String TAG = MyTodoRepoImpl.class.getSimpleName();

    private BinderInteractor binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    /**
     * Every flow-based complete or flag call re-inits this shared interactor with its target flow,
     * so it holds whichever flow was set last.
     */
    protected BinderFlowInteractor binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();

    /**
     * Each interactor is cleaned up and then nulled. The null checks let cleanup() run more than
     * once without error.
     */
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (binderFlowInteractor != null) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }

    public void completeTodo(final Todo td, final boolean isCompleted, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isCompleted, apiCallback);
        final TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final AbsTodo absTodo = ((TodoImpl) td).getAbsTodo();
        // The change is issued only from onBinderLoaded, after the load succeeds. A load failure
        // goes straight to apiCallback.onError and nothing is changed.
        UserBinderUtils.loadBinder(binderInteractor, td.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                // The caller's message is derived from the converted code, so the raw errorMessage
                // only reaches the log.
                int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                apiCallback.onError(newCode, newMessage);
            }

            public void onBinderLoaded(BinderObject binder) {
                Interactor.Callback callback = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "completeTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                        apiCallback.onError(newCode, newMessage);
                    }
                };
                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.markCompleted(isCompleted, callback);
                } else {
                    BinderFlow binderFlow = (BinderFlow) absTodo;
                    // Re-targets the shared interactor at this flow before setCompleted, passing
                    // null for its four other arguments.
                    binderFlowInteractor.init(binderFlow, null, null, null, null);
                    binderFlowInteractor.setCompleted(isCompleted, callback);
                }
            }
        });
    }

    public void deleteTodo(final Todo td, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteTodo() called with apiCallback = {}", apiCallback);
        final TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final AbsTodo absTodo = ((TodoImpl) td).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, td.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                Log.e(TAG, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                apiCallback.onError(newCode, newMessage);
            }

            public void onBinderLoaded(BinderObject infoChat) {

                Interactor.Callback callback = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "deleteTodo success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                        apiCallback.onError(newCode, newMessage);
                    }
                };

                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.deleteTodo(callback);
                } else {
                    if (binderInteractor != null) {
                        binderInteractor.deleteTodo((BinderFlow) absTodo, callback);
                    }
                }
            }
        });
    }

    /**
     * Sets or clears td's flag, following the same load-then-dispatch pattern as completeTodo.
     */
    public void flagTodo(final Todo td, final boolean isFlagged, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, apiCallback);
        final TodoProfileInteractor todoProfileInteractor = InteractorFactory.getInstance().makeTodoProfileInteractor();
        final AbsTodo absTodo = ((TodoImpl) td).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, td.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                apiCallback.onError(newCode, newMessage);
            }

            public void onBinderLoaded(BinderObject binder) {
                Interactor.Callback callback = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "flagTodo: success");
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, message);
                        int newCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String newMessage = ErrorCodeUtils.convertToSDKErrorMessage(newCode);
                        apiCallback.onError(newCode, newMessage);
                    }
                };
                if (absTodo instanceof BinderTodo) {
                    todoProfileInteractor.init((BinderTodo) absTodo, null);
                    todoProfileInteractor.markFlagged(isFlagged, callback);
                } else {
                    BinderFlow binderFlow = (BinderFlow) absTodo;
                    binderFlowInteractor.init(binderFlow, null, null, null, null);
                    // Flows have no separate flag call here, so update resends the flow's current
                    // name and note unchanged, with isFlagged as the new flag and null for the
                    // remaining argument.
                    binderFlowInteractor.update(binderFlow.getName(), null, binderFlow.getNote(), isFlagged, callback);
                }
            }
        });
    }

    /**
     * Package-private access to the shared binder interactor. It returns null after cleanup().
     */
    BinderInteractor getBinderInteractor() {
        return binderInteractor;
    }
}
