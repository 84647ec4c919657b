package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserFlow;

import java.util.List;

/**
 * Lists the current user's flows and keeps them current through a subscription.
 */
public interface UserFlowsInteractor {

    interface OnUserFlowCallback {
        void onUserFlowsCreated(List<UserFlow> flows);

        void onUserFlowsUpdated(List<UserFlow> flows);

        void onUserFlowsDeleted(List<UserFlow> flows);
    }

    void init(OnUserFlowCallback userFlowCallback);

    void cleanup();

    void subscribe(Interactor.Callback<List<UserFlow>> callback);

    void subscribe(boolean isTodo, Interactor.Callback<List<UserFlow>> callback);

    void access(UserFlow flow, Interactor.Callback<Void> callback);

    void dismiss(UserFlow flow, Interactor.Callback<Void> callback);
}
