/*
 * Loads and creates binders for the chooser through a UserBindersInteractor and forwards the
 * results to the SelectBinderView. initialize registers with the event bus and creates the
 * interactor, so it must run before loadBinders or createBinder. cleanup releases the interactor
 * and unregisters from the bus. onViewCreate shows progress and starts the first load, and each
 * callback hides the progress again.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void> implements SelectBinderPresenter {
    private static final String TAG = "SelectBinderPresenterImpl";

    private UserBindersInteractor interactor;

    /**
     * The interactor is cleaned up and dropped, and the bus registration made in initialize is
     * undone.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The progress shown here is hidden on either outcome, before the view hears of success or
     * failure.
     */
    @Override
    public void createBinder(String name) {
        showProgress();
        interactor.createBinder(name, new Interactor.Callback() {

            @Override
            public void onCompleted(Object response) {
                onBinderCreated((UserBinder) response);
            }

            public void onBinderCreated(UserBinder binder) {
                Log.i(TAG, "onCompleted called with: response = {}", binder);
                hideProgress();
                mView.onNewBinderCreateSuccess(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                mView.onNewBinderCreateFailed(errorCode, message);
            }
        });
    }

    @Override
    public void loadBinders() {
        // Failures are only logged and end the progress, so the view's list keeps whatever it
        // showed before.
        interactor.retrieveBinders(true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                onBindersLoaded((Collection<UserBinder>) response);
            }

            public void onBindersLoaded(Collection<UserBinder> binders) {
                mView.hideProgress();
                mView.updateBinders(binders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);
                mView.hideProgress();
            }
        });
    }

    /**
     * Posts an ActionEvent carrying the binder and the "action_id" integer from args, with args
     * attached as the tag so subscribers can read the rest; args must not be null.
     */
    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        ActionEvent event = new ActionEvent(binder, args.getInt("action_id"));
        event.setTag(args);
        BusProvider.getInstance().post(event);
    }

    /**
     * Separate factory called from initialize; a subclass in this package can override it to
     * supply another interactor.
     */
    UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void initialize(Void args) {
        BusProvider.getInstance().register(this);
        interactor = createInteractor();
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);
        mView.showProgress();
        loadBinders();
    }
}
