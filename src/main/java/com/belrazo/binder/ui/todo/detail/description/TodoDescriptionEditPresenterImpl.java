package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo> implements TodoDescriptionEditPresenter {
    private static final String TAG = "TodoDescriptionEditPresenterImpl";
    private BinderTodo binderTodo;
    private TodoProfileInteractor profileInteractor;

    @Override
    public void initialize(BinderTodo item) {
        binderTodo = item;
        profileInteractor = createProfileInteractor();
        profileInteractor.init(binderTodo, null);
    }

    /**
     * Package-private factory, so a subclass in this package can supply another interactor.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void updateNote(String newNote) {
        Log.i(TAG, "updateNote called with: note = {}", newNote);
        showProgress();
        profileInteractor.updateNote(newNote, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // The view may have detached while the update ran; in that case only the progress
                // is cleared.
                if (mView != null) {
                    mView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                // The view stays open on failure, so the user's text is kept for another press of
                // Done.
                showError(errorMsg);
            }
        });
    }
}
