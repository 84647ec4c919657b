/*
 * Connects the transaction list view to a BinderInteractor for one binder. initialize must run
 * first: it stores the binder id, creates the interactor and registers this object for binder and
 * transaction callbacks. onViewCreate then stores the view and loads the binder. When the load
 * succeeds, it subscribes to transactions and hands setListItems only those assigned to the
 * current user. Later created, deleted and updated batches are forwarded unfiltered, and the view
 * filters them itself. onViewDestroy clears the view reference and cleanup releases the
 * interactor.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

public class TransListPresenterImpl implements BinderInteractor.OnBinderCallback,
        BinderInteractor.OnTransactionCallback, TransListContract.Presenter {

    /**
     * Null before onViewCreate and after onViewDestroy; every callback that reaches the view
     * checks it first.
     */
    private TransListContract.View view;
    private BinderInteractor interactor;
    private String binderId;

    @Override
    public void cleanup() {
        // After cleanup the interactor is null, so fetchFlow does nothing and its callback is
        // never called.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void fetchFlow(BinderTransaction trans, final Interactor.Callback<BinderFlow> callback) {
        if (interactor != null) {
            interactor.fetchFlow(trans, callback);
        }
    }

    @Override
    public void initialize(String param) {
        this.binderId = param;
        interactor = new BinderInteractorImpl();
        interactor.init(this);
        interactor.setOnTransactionCallback(this);
    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderLoadSuccess(boolean uptodate) {
        // The subscription starts only after the binder has loaded. Its errors are ignored, so the
        // list stays as it was.
        interactor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {

            @Override
            public void onCompleted(List<BinderTransaction> result) {
                notifyTransactionsLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            private void notifyTransactionsLoaded(List<BinderTransaction> txns) {
                // A null result gives an empty list, so the view is cleared rather than left
                // unchanged.
                List<BinderTransaction> assignedTxns = new ArrayList<BinderTransaction>();
                if (txns != null) {
                    for (BinderTransaction txn : txns) {
                        if (txn != null && txn.isAssignedToMe()) {
                            assignedTxns.add(txn);
                        }
                    }
                }

                if (view != null) {
                    view.setListItems(assignedTxns);
                }

            }
        });
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> memberList) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> memberList) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> memberList) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> txns) {
        // Batches are passed on as received; the view applies the assignment filter.
        if (view != null) {
            view.notifyTransactionsCreated(txns);
        }
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> txns) {
        if (view != null) {
            view.notifyTransactionsDeleted(txns);
        }
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> txns) {
        if (view != null) {
            view.notifyTransactionsUpdated(txns);
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    @Override
    public void onViewCreate(TransListContract.View view) {
        this.view = view;
        // Uses the interactor made in initialize, so initialize has to be called before this.
        interactor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

}
