/*
 * Presenter base that holds the attached view from onViewCreate until onViewDestroy or cleanup and
 * forwards progress and error display to it. Every helper checks for a null view, so calls after
 * detach do nothing.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

public abstract class MvpPresenterBase<T extends MvpView, V> implements MvpPresenter<T, V> {

    protected T mView;

    @Override
    public void onViewCreate(T view) {
        mView = view;
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
        mView = null;
    }

    protected void showProgress() {
        //TODO check will cause memory leak at MvpView T?
        if (mView != null) {
            mView.showProgress();
        }
    }

    protected void hideProgress() {
        //TODO check will cause memory leak at MvpView T?
        if (mView != null) {
            mView.hideProgress();
        }
    }

    protected void showError(String message) {
        //TODO check will cause memory leak at MvpView T?
        if (mView != null) {
            mView.showError(message);
        }
    }

    protected void showError(int errorRes) {
        //TODO check will cause memory leak at MvpView T?
        if (mView != null) {
            // The resource id is resolved through ApplicationDelegate.getString before being
            // shown.
            mView.showError(ApplicationDelegate.getString(errorRes));
        }
    }

    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz, final String tag) {
        return getCallbackWithHideProgressOnly(clazz, tag, true);
    }

    /**
     * The boolean only decides whether hideProgress runs on completion and on error; the error
     * message is shown in both cases. Example: with false, a failure shows the message but leaves
     * the progress indicator visible.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz, final String tag, boolean hideError) {
        final boolean hideProgress = hideError;
        return new Interactor.Callback<M>() {

            @Override
            public void onCompleted(M response) {
                Log.i(tag, "onCompleted called with: response = {}", response);
                if (hideProgress) {
                    hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if (hideProgress) {
                    hideProgress();
                }
                showError(errorMsg);
            }
        };
    }
}
