/*
 * Links the transaction details screen and its presenter. The presenter sends two kinds of events
 * to the view. Transaction updates are filtered down to the transaction being shown, while step
 * creations, deletions and updates are passed on as they arrive. It owns a
 * BinderTransactionInteractor that initialize creates and cleanup releases, so subscribeStepList
 * only works between those two calls. subscribeTransList instead goes through the base class's
 * mBinderInteractor.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractor;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.List;

public interface TransactionContract {
    interface View extends FlowDetailsView {
        void notifyTransactionUpdated();

        void notifyStepsCreated(List<BinderTransaction.Step> list);

        void notifyStepsDeleted(List<BinderTransaction.Step> list);

        void notifyStepsUpdated(List<BinderTransaction.Step> list);
    }

    class PresenterImpl extends AbsFlowDetailsPresenter<View, BinderTransaction> implements BinderInteractor.OnTransactionCallback, BinderTransactionInteractor.OnBinderTransactionCallback {
        private static final String logTag = "PresenterImpl";

        /**
         * Non-null only between initialize and cleanup.
         */
        private BinderTransactionInteractor transactionInteractor;

        @Override
        public void initialize(BinderFlow flow) {
            super.initialize(flow);
            // Each initialize creates a new interactor, replacing any earlier reference without
            // cleaning it up.
            transactionInteractor = new BinderTransactionInteractorImpl();
        }

        @Override
        public void cleanup() {
            super.cleanup();
            if (transactionInteractor != null) {
                transactionInteractor.cleanup();
                // Clearing the field lets a second cleanup pass through the null check without
                // touching the interactor again.
                transactionInteractor = null;
            }
        }

        @Override
        public void onBinderTransactionsCreated(List<BinderTransaction> list) {
        }

        @Override
        public void onBinderTransactionsUpdated(List<BinderTransaction> list) {
            // A null list is ignored. Each entry equal to the shown transaction triggers its own
            // notify, so a list naming it twice notifies twice.
            if (list != null) {
                for (BinderTransaction trans : list) {
                    if (mBaseObject != null && mBaseObject.equals(trans) && mView != null) {
                        mView.notifyTransactionUpdated();
                    }
                }
            }
        }



        @Override
        public void onBinderTransactionsDeleted(List<BinderTransaction> list) {
        }

        @Override
        public void onTransStepsCreated(List<BinderTransaction.Step> list) {
            // Step lists are forwarded unfiltered. Once mView is null, events are dropped.
            if (mView != null) {
                mView.notifyStepsCreated(list);
            }
        }

        @Override
        public void onTransStepsDeleted(List<BinderTransaction.Step> list) {

            if (mView != null) {
                mView.notifyStepsDeleted(list);
            }
        }

        @Override
        public void onTransStepsUpdated(List<BinderTransaction.Step> list) {
            if (mView != null) {
                mView.notifyStepsUpdated(list);
            }
        }

        public void subscribeStepList() {
                // init must come before subscribeSteps so the interactor has the current
                // mBaseObject and this callback. Calling this before initialize or after cleanup
                // throws, because the field is null.
                transactionInteractor.init(mBaseObject, this);
                transactionInteractor.subscribeSteps();
        }

        public void subscribeTransList() {
            if (mBinderInteractor != null) {
                // The callback is registered before subscribing. Without a binder interactor,
                // nothing is subscribed.
                mBinderInteractor.setOnTransactionCallback(this);
                mBinderInteractor.subscribeTransactions(null);
            }
        }
    }
}
