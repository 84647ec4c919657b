/*
 * Contract for watching one transaction's steps: init supplies the transaction and callback,
 * subscribeSteps starts listening, cleanup stops it, and the callback receives batches of created,
 * updated and deleted steps.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

public interface BinderTransactionInteractor extends Interactor {
    void cleanup();
    void init(BinderTransaction transaction, OnBinderTransactionCallback callback);
    void subscribeSteps();

    public interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> stepList);
        void onTransStepsUpdated(List<BinderTransaction.Step> stepList);
        void onTransStepsDeleted(List<BinderTransaction.Step> stepList);
    }
}
