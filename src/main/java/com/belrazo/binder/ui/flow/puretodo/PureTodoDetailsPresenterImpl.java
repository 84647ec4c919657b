/*
 * Carries out delete, copy and move of the shown to-do through the binder interactor, showing
 * progress while each request runs. copyOrMoveTo remembers whether a move was asked for and asks
 * the view to pick a target binder. The chosen binder then arrives as an event-bus ActionEvent in
 * processEvent, which copies the to-do there and, for a move, deletes the original afterwards.
 */
package com.belrazo.binder.ui.flow.puretodo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

public class PureTodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<PureTodoDetailsView, BinderTodo> {
    private static final String TAG = "PureTodoDetailsPresenterImpl";

    /**
     * Set by copyOrMoveTo and read only when the copy later completes. copyOrMoveTo must therefore
     * run before the chooser event arrives, and the value stays set until the next call.
     */
    private boolean isMove;

    public void deletePureTodo() {
        // Progress is hidden on both outcomes. A successful delete shows no message.
        if (mBinderInteractor != null) {
            showProgress();
            mBinderInteractor.deleteTodo(mBinderFlow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    public void copyOrMoveTo(boolean isMove) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMove);
        this.isMove = isMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // 192: copy or move the to-do to the selected binder
        if (event.getId() == 192) {
            // The event source is cast to UserBinder, so any event with this id must carry the
            // chosen binder as its source.
            showProgress();
            final UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_BINDER_PURE_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (mBinderInteractor != null) {
                mBinderInteractor.copyTodo(mBinderFlow, targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "copyTodo: success");
                        // A move is a copy followed by a delete of the original. If the delete
                        // fails, the copy in the target binder remains and only the error message
                        // is shown.
                        if (isMove) {
                            mBinderInteractor.deleteTodo(mBinderFlow, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "deletePureTodo onCompleted called with: response = {}", response);
                                    hideProgress();
                                    if (mView != null) {
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
            }
        }
    }
}
